package com.cyririo.template.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.cyririo.template.modules.RootUrl;
import com.cyririo.template.utils.AppTypeConfig;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.utils.MD5Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DownLoadSourceService extends Service {
	String localFile = AppTypeConfig.webviewCachePath;
	List<RootUrl> rootUrls;
	RootUrl rootUrlBean;
	List<String> resourceUrls;
	List<String> mList;
	WebView webView;
	String rootUrl;
	int currentPosition;
	public static final String MFILTER = "broadcast.intent.action.down";
	int iInThread,jInThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		rootUrls = new ArrayList<RootUrl>();
		mList = intent.getStringArrayListExtra("urls");
		for(int i=0;i < mList.size();i++){
			if(mList.get(i).equals("http://wiki.example/guidemobile")){
				mList.set(i, "https://wiki.example/guidemobile?offline=1");
			}else if(mList.get(i).equals("http://wiki.example/equipguide")){
				mList.set(i, "https://wiki.example/equipguide?offline=1");
			}else if(mList.get(i).equals("http://wiki.example/materialguide")){
				mList.set(i, "https://wiki.example/materialguide?offline=1");
			}
		}
		currentPosition = 0;
		if (webView != null) webView.destroy();
		webView= new WebView(this);
		//--------------------------------------------设置js生效
		webView.getSettings().setJavaScriptEnabled(true);
		//--------------------------------------------js本地交互
		webView.addJavascriptInterface(new InJavaScriptLocalObj(),"local_obj");
		//--------------------------------------------设置ua
		String ua = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(ua+" cyririo/fgo");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebChromeClient(
			new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					int i[] = {0,(currentPosition+1),mList.size(),newProgress,100};
					mSendBroadCast("downmsg", i);
				}
		});
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				view.loadUrl("javascript:window.local_obj.showSource(location.href,document.getElementsByTagName('html')[0].innerHTML);");
				rootUrlBean.setResourceUrls(resourceUrls);
				rootUrls.add(rootUrlBean);
				currentPosition++;
				if (currentPosition < mList.size()) {
					view.loadUrl(mList.get(currentPosition));
				}else {
					cacheAllData(rootUrls);
					Toast.makeText(getApplicationContext(), "页面资源下载完成，开始下载资源文件!", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				rootUrl = url;
				resourceUrls = new ArrayList<String>();
				rootUrlBean = new RootUrl();
				rootUrlBean.setRootUrl(rootUrl);
			}
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				if (!rootUrl.equals(url)) {
					resourceUrls.add(url);
				}
			}
		});
		webView.loadUrl(mList.get(currentPosition));
		return START_NOT_STICKY;
	}
	//下载整个资源
	private void cacheAllData(final List<RootUrl> rootUrls){
		new Thread(){
			public void run() {
				super.run();
				for(iInThread = 0;iInThread < rootUrls.size();iInThread ++){
					List<String> resourceUrls = rootUrls.get(iInThread).getResourceUrls();
					for(jInThread = 0;jInThread < resourceUrls.size();jInThread++){
						int i[] = {1,(iInThread+1),mList.size(),(jInThread+1),(resourceUrls.size())};
						mSendBroadCast("downmsg", i);
						final String url = resourceUrls.get(jInThread);
						if (!url.contains(".mp4")) {//需要过滤mp4视频
							SyncHttpClient client = new SyncHttpClient();
							client.get(resourceUrls.get(jInThread), new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									if (url.contains(".png") || url.contains(".jpg") || url.contains(".gif") || url.contains(".ico") || url.contains(".bmp")) {
										saveData(responseBody, localFile+"image/", MD5Util.string2MD5(url));
									}else if (url.contains(".css")) {
										saveData(responseBody, localFile+"css/",  MD5Util.string2MD5(url));
									}else if (url.contains(".js")) {
										saveData(responseBody, localFile+"js/",  MD5Util.string2MD5(url));
									}else {
										saveData(responseBody, localFile+"unknown/", MD5Util.string2MD5(url));
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
								}
							});
						}
					}
				}
				mSendBroadCast("downmsg", new int[]{2,0,0,0,0});
			};
		}.start();
	}

	public boolean saveData(byte[] binaryData, String filePath, String fileName){
		File f = new File(filePath);
		if(!f.exists()){
			f.mkdirs();
		}
		try (FileOutputStream fos = new FileOutputStream(filePath+fileName))
		{           
			BufferedOutputStream bufOutputStream = new BufferedOutputStream(fos);
			bufOutputStream.write(binaryData);
			bufOutputStream.flush();
			bufOutputStream.close();
			return true;
		}
		catch(FileNotFoundException e1)
		{
			Log.i("datasaver", "--------------------------------------------------------"+e1);
		}
		catch(IOException e)
		{
			Log.i("datasaver", "--------------------------------------------------------"+e);
		}
		return false;
	}
	//离线页面中屏蔽loadpicchoose调用，并去掉init()和showchart()的自动执行
	private String changeHtmlTest(String html){
		String newHtml = html;
		if (newHtml.contains("loadpicchoose")) {
			newHtml = newHtml.replace("loadpicchoose", "//");
		}
		if (newHtml.contains("function //(command){")) {
			newHtml = newHtml.replace("function //(command){", "function loadpicchoose(command){");
		}
		if (newHtml.contains("init();")) {
			newHtml = newHtml.replace("init();", "");
		}
		if (newHtml.contains("showchart();")) {
			newHtml = newHtml.replace("showchart();", "");
		}
		return newHtml;
	}
	private void mSendBroadCast(String key,int[] ints){
		Intent intent=new Intent(MFILTER);
		intent.putExtra(key, ints);
		sendBroadcast(intent);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mList = new ArrayList<String>();
		if (webView != null) webView.destroy();
	}
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String pageUrl, String html) {
			CommonUtils.saveData(localFile+MD5Util.string2MD5(pageUrl)+"/","index.html",changeHtmlTest(html));
		}
	}	
}
