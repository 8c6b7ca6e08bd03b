/*
 * Shows the signed-in user's list of private-message conversations. onCreate wires the header and
 * list, attaches an empty adapter, then calls getSecretMsg, which posts a pm_list request with the
 * shared HomeFragmentActivity token and fills the adapter from the response's data array. Tapping
 * a row opens SecretMsgDetailActivity with that row's touid and tousername.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyririo.fgo.R;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.adapter.SecretMsgAdapter;
import com.cyririo.template.modules.SecretMsgBean;
import com.cyririo.template.service.NotificationService;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.UProgressDialog;

import java.util.List;

import org.apache.http.Header;

public class SecretMsgActivity extends BaseActivity {
	ListView list;
	FrameLayout head_back_btn;
	TextView head_title;
	UProgressDialog progressDialog;

	/**
	 * mList is the same list handed to mAdapter, so a row's position in the ListView is also its
	 * index in mList.
	 */
	SecretMsgAdapter mAdapter;
	List<SecretMsgBean> mList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_secretmsg_layout);

		progressDialog=new UProgressDialog(this, "正在加载..");
		list=(ListView)findViewById(R.id.list);
		head_title=(TextView)findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("我的私信");
		head_back_btn=(FrameLayout)findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}

		});

		// The item handler indexes mList by position, relying on the adapter showing mList in
		// order.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				Intent intent=new Intent();
				intent.putExtra("touid", mList.get(position).getTouid());
				intent.putExtra("tousername", mList.get(position).getTousername());
				intent.setClass(SecretMsgActivity.this, SecretMsgDetailActivity.class);
				startActivity(intent);
			}

		});
		// The adapter is attached empty before the request, so the list exists while the data
		// loads.
		mAdapter=new SecretMsgAdapter(this);
		list.setAdapter(mAdapter);
		getSecretMsg();
	}


	/**
	 * Shows the dialog unless it is already up and asks for page 1 with at most 50 entries. Both
	 * callbacks close the dialog.
	 */
	private void getSecretMsg(){
		if(!progressDialog.isShowing())
			progressDialog.show();
		AsyncHttpClient httpClient=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("command", "pm_list");
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "1");
		params.put("size", "50");

		httpClient.post("https://api.bbs.forum.example/index.php?m=user&c=userMsg&a=pmall", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				// Only status 200 is parsed; any other success code just closes the dialog.
				if (statusCode==200){
					try{
						String data=CommonUtils.getResponse(responseBody);
						JSONObject jb=JSONObject.parseObject(data);
						System.out.println("-->"+jb);
						// The data field is parsed as an array of SecretMsgBean. A parse error is
						// caught below and leaves the previous rows on screen.
						mList=JSONArray.parseArray(jb.getString("data"), SecretMsgBean.class);
						mAdapter.setData(mList);
						mAdapter.notifyDataSetChanged();
						// Sets the static secret field of NotificationService to 0, but only once
						// a list has been parsed and shown.
						NotificationService.secret=0;
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// Runs whatever the status or parse outcome, so the dialog never stays open after
				// a reply.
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
}
