/*
 * Shows one conversation with the user named by the touid and tousername extras, and lets the user
 * reply. onCreate reads the extras, titles the header with the other user's name, wires the send
 * button, attaches an empty adapter and calls getDetail, which loads page 1 with at most 500
 * messages into mList. sendSecret posts a send command. When the server's reply text contains the
 * success word, it appends a locally built bean to mList and does not reload, then scrolls to the
 * end and clears the input. All three requests go to the same endpoint and are told apart by the
 * command parameter.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyririo.fgo.R;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.adapter.SecretDetailAdapter;
import com.cyririo.template.modules.SecretDetailBean;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.UProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SecretMsgDetailActivity extends BaseActivity {

	/**
	 * These start empty and are overwritten in onCreate by the intent extras; getStringExtra gives
	 * null for an extra that was not passed.
	 */
	String touid="",tousername="";
	ListView list;
	FrameLayout head_back_btn;
	TextView head_title;
	UProgressDialog progressDialog;

	EditText postmessage;
	ImageView postbtn;
	SecretDetailAdapter mAdapter;
	/**
	 * getDetail replaces mList and sendSecret appends to it. Because the adapter holds the same
	 * reference, an append followed by notifyDataSetChanged is enough to show a new message.
	 */
	List<SecretDetailBean> mList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent=getIntent();
		touid=intent.getStringExtra("touid");
		tousername=intent.getStringExtra("tousername");

		setContentView(R.layout.activity_secretdetail_layout);

		progressDialog=new UProgressDialog(this, "正在加载..");
		list=(ListView)findViewById(R.id.list);
		head_title=(TextView)findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText(tousername );
		head_back_btn=(FrameLayout)findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}

		});

		postmessage=(EditText)findViewById(R.id.postmessage);
		postmessage.setTypeface(Typeface.MONOSPACE);
		postbtn=(ImageView)findViewById(R.id.postbtn);
		postbtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only an exactly empty string is rejected; text made only of spaces is still
				// sent.
				if(postmessage.getText().toString().equals("")){
					Toast.makeText(SecretMsgDetailActivity.this, "请输入私信内容", Toast.LENGTH_SHORT).show();
				}else{
					sendSecret(postmessage.getText().toString());
				}

			}

		});
		mAdapter=new SecretDetailAdapter(this);
		list.setAdapter(mAdapter);
		getDetail();
	}


	/**
	 * Unlike sendSecret, this method does not show the dialog; its callbacks only dismiss it if
	 * something else has shown it.
	 */
	private void getDetail(){
		AsyncHttpClient httpClient=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("command", "pm_view");
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "1");
		params.put("size", "500");
		params.put("touid", touid);

		httpClient.post("https://api.bbs.forum.example/index.php?m=user&c=userMsg&a=pmall", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				if (statusCode==200){
					try{
						String data=CommonUtils.getResponse(responseBody);
						JSONObject jb=JSONObject.parseObject(data);
						System.out.println("-->"+jb);
						// A parse failure is caught below and leaves the list as it was.
						mList=JSONArray.parseArray(jb.getString("data"), SecretDetailBean.class);
						mAdapter.setData(mList);
						mAdapter.notifyDataSetChanged();
						// Scrolls to the last row of the freshly loaded list.
						list.smoothScrollToPosition(list.getCount()-1); 
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if (progressDialog.isShowing())
					progressDialog.dismiss();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error)
			{
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}

		});
	}

	/**
	 * message is final so the callback can put the same text into the locally built bean. The
	 * subject is fixed, and msgtoid is the touid this screen was opened with.
	 */
	private void sendSecret(final String message){
		if(!progressDialog.isShowing())
			progressDialog.show();
		AsyncHttpClient httpClient=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("command", "send");
		params.put("token", HomeFragmentActivity.token);
		params.put("subject", "私信");
		params.put("message", message);
		params.put("msgtoid", touid);
		httpClient.post("https://api.bbs.forum.example/index.php?m=user&c=userMsg&a=pmall", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				if (statusCode==200){
					try{
						String data=CommonUtils.getResponse(responseBody);
						JSONObject jb=JSONObject.parseObject(data);
						// Reads data.msg. If the data object is missing, this throws, and the
						// catch below shows the failure toast.
						String msg=jb.getJSONObject("data").getString("msg");
						System.out.println("msg-->"+msg);
						// Success is decided by a substring of the server's text, not by the HTTP
						// status.
						if(msg.contains("成功")){
							// The local bean carries only the text, the sender id and the avatar
							// from HomeFragmentActivity statics; other fields keep their defaults.
							SecretDetailBean secretDetailBean=new SecretDetailBean();
							secretDetailBean.setMessage(message);
							secretDetailBean.setMsgfromid(HomeFragmentActivity.uid);
							secretDetailBean.setMsgfromavatar(HomeFragmentActivity.avtUrl);
							// If getDetail has not filled mList yet, because it failed or is still
							// pending, a new list is created and given to the adapter so the
							// append shows. A later getDetail reply would replace it.
							if(mList==null){
								mList=new ArrayList<SecretDetailBean>();
								mAdapter.setData(mList);
							}
							mList.add(secretDetailBean);
							mAdapter.notifyDataSetChanged();
							list.smoothScrollToPosition(list.getCount()-1); 
							// The input is cleared only on success, so rejected text stays in
							// place for another try.
							postmessage.setText("");
						}else{
							Toast.makeText(SecretMsgDetailActivity.this, "发送失败，请重试..", Toast.LENGTH_SHORT).show();
						}
					}catch(Exception e){
						Toast.makeText(SecretMsgDetailActivity.this, "发送失败，请重试..", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}else{
					Toast.makeText(SecretMsgDetailActivity.this, "发送失败，请重试..", Toast.LENGTH_SHORT).show();
				}
				if (progressDialog.isShowing())
					progressDialog.dismiss();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error){
				// A network failure shows the same toast as a rejection from the server.
				Toast.makeText(SecretMsgDetailActivity.this, "发送失败，请重试..", Toast.LENGTH_SHORT).show();
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			};

		});

	}
}
