package com.cyririo.template.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyririo.fgo.R;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.activity.SecretMsgActivity;
import com.cyririo.template.activity.SystemMsgActivity;
import com.cyririo.template.activity.ThreadMsgActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("token", HomeFragmentActivity.token);
				params.put("gameid", "fgo");
				client.post("https://api.forum.example/index.php?m=user&c=userMsg&a=msgNume", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									org.apache.http.Header[] headers,
									byte[] responseBody) {
								System.out.println(statusCode);
								if (statusCode == 200) {
									try {
										String response = new String(
												responseBody, "UTF-8");
										if (response
												.startsWith("\ufeff")) {
											response = response
													.substring(1);
										}
										System.out
												.println("service-->"
														+ response);
										if (CommonJsonUtil.getErron(response)
												.equals("0")) {
											JSONObject jb = JSONObject
													.parseObject(response);
											String mypost = jb.getJSONObject(
													"data")
													.getString("mypost");
											String pm = jb.getJSONObject(
													"data")
													.getString("pm");
											if (mypost != null && !mypost.equals("0")) {
												NotificationService.mypost = Integer.parseInt(mypost);
												createNotification(0, "您收到了新消息");
											}
											if (pm != null && !pm.equals("0")) {
												NotificationService.pm = Integer.parseInt(pm);
												createNotification(1, "您收到了新消息");
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}

							@Override
							public void onFailure(int statusCode,
									org.apache.http.Header[] headers,
									byte[] responseBody, Throwable error) {
							}
						});
				
				AsyncHttpClient client2 = new AsyncHttpClient();
				RequestParams params2 = new RequestParams();
				params2.put("command", "check_new");
				params2.put("token", HomeFragmentActivity.token);
				client2.post("https://api.forum.example/index.php?m=user&c=userMsg&a=pmall", params2,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									org.apache.http.Header[] headers,
									byte[] responseBody) {
								
								if (statusCode == 200) {
									try {
										String response = CommonUtils
												.getResponse(responseBody);
										JSONObject jb = JSONObject
												.parseObject(response);
										System.out.println("--secret "+jb);
										secret = jb.getInteger("private_news");
										if(secret>0){
										createNotification(2, "您收到了一条私信");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}

							@Override
							public void onFailure(int statusCode,
									org.apache.http.Header[] headers,
									byte[] responseBody, Throwable error) {
							}
						});
				
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		if (timer != null) timer.cancel();
		timer = new Timer();
		timer.schedule(task, 0, 20000);
		return super.onStartCommand(intent, flags, startId);
	}

	private Timer timer;
	public static int mypost, pm;
	public static int secret;
	@SuppressLint("NewApi")
	private void createNotification(int type, String text) {
		NotificationManager nmManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		PendingIntent pi;
		// 如果当前版本号小于16，我们只能用以前的方式，否则报错。
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Intent intent = null;
			if (type == 0) {
				intent = new Intent(this, ThreadMsgActivity.class);
			} else if(type == 1) {
				intent = new Intent(this, SystemMsgActivity.class);
			}else if(type == 2){
				intent = new Intent(this, SecretMsgActivity.class);
			}
			pi = PendingIntent.getActivity(this, 0, intent, 0);
			Notification.Builder builder = new Notification.Builder(this)
					.setAutoCancel(true).setVibrate(new long[] { 0, 300, 500, 700 })
					.setDefaults(Notification.DEFAULT_SOUND)
					.setContentTitle("FGO手册").setContentText(text)
					.setTicker(text).setContentIntent(pi)
					.setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis())
					.setOngoing(true);
			Notification notification = builder.getNotification();
			nmManager.notify(type, notification);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Intent intent = null;
			if (type == 0) {
				intent = new Intent(this, ThreadMsgActivity.class);
			} else if(type == 1){
				intent = new Intent(this, SystemMsgActivity.class);
			}else if(type == 2){
				intent = new Intent(this, SecretMsgActivity.class);
			}
			pi = PendingIntent.getActivity(this, 0, intent, 0);
			Notification notification = new Notification.Builder(this)
					.setAutoCancel(true).setVibrate(new long[] { 0, 300, 500, 700 })
					.setDefaults(Notification.DEFAULT_SOUND)
					.setContentTitle("FGO手册").setTicker(text)
					.setContentText(text).setContentIntent(pi)
					.setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis()).build();
			nmManager.notify(type, notification);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) timer.cancel();
		System.out.println("-->Service Destroy!");
	}
}
