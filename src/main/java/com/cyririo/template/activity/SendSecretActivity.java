/*
 * Composes a private message to one user, whose username and uid arrive as intent extras. The hint
 * names the recipient. The send button posts a send command with the shared token. If the reply's
 * msg contains the success word, the screen shows a toast and closes; otherwise it stays open with
 * the text kept so the user can retry. Each failure path has its own toast: the server's own msg,
 * a parse failure, a non-200 status, or a network failure.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyririo.fgo.R;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.UProgressDialog;

import org.apache.http.Header;

public class SendSecretActivity extends BaseActivity {
	FrameLayout head_back_btn;
	TextView head_title;
	EditText et_secretmsg;
	Button btn_send;
	/**
	 * Both are read once in onCreate; uid is sent as msgtoid, and username appears only in the
	 * hint.
	 */
	String username,uid;
	UProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		username=getIntent().getStringExtra("username");
		uid=getIntent().getStringExtra("uid");

		progressDialog=new UProgressDialog(this, "正在发送..");
		setContentView(R.layout.activity_sendsecret_layout);

		head_title=(TextView)findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("发送私信");
		head_back_btn=(FrameLayout)findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}

		});

		et_secretmsg=(EditText)findViewById(R.id.et_secretmsg);
		et_secretmsg.setTypeface(Typeface.MONOSPACE);
		et_secretmsg.setHint("有什么话要对"+username+"说：");
		btn_send=(Button)findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only an exactly empty string is rejected; spaces alone still go to sendMsg.
				if(et_secretmsg.getText().toString().equals("")){
					Toast.makeText(SendSecretActivity.this, "请输入私信内容", Toast.LENGTH_SHORT).show();
				}else{
					sendMsg(et_secretmsg.getText().toString());
				}
			}

		});

	}


	/**
	 * Shows the dialog unless it is already up, then posts the message with a fixed subject to the
	 * uid from the intent.
	 */
	private void sendMsg(String msg){
		if(!progressDialog.isShowing())
			progressDialog.show();
		AsyncHttpClient httpClient=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("command", "send");
		params.put("token", HomeFragmentActivity.token);
		params.put("subject", "私信");
		params.put("message", msg);
		params.put("msgtoid", uid);
		httpClient.post("https://api.bbs.forum.example/index.php?m=user&c=userMsg&a=pmall", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				if(statusCode==200){
					try{
						String data=CommonUtils.getResponse(responseBody);
						JSONObject jb=JSONObject.parseObject(data);
						// Reads data.msg. A missing data object or an unparsable body throws and
						// lands in the catch below.
						String msg=jb.getJSONObject("data").getString("msg");
						System.out.println("msg-->"+msg);
						if(msg.contains("成功")){
							Toast.makeText(SendSecretActivity.this, "私信发送成功!", Toast.LENGTH_SHORT).show();
							// Closes the screen only after a reply the server reports as a
							// success.
							finish();
						}else{
							// When the text lacks the success word, the server's msg is shown
							// verbatim and the input is kept.
							Toast.makeText(SendSecretActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}catch(Exception e){
						Toast.makeText(SendSecretActivity.this, "私信发送失败，请重试..", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}else{
					// A success callback with a status other than 200 gets its own server-error
					// toast.
					Toast.makeText(SendSecretActivity.this, "服务器异常，请重试..", Toast.LENGTH_SHORT).show();
				}
				if (progressDialog.isShowing())
					progressDialog.dismiss();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error)
			{
				// Reached on a transport or HTTP error; the dialog is still closed so the user can
				// retry.
				Toast.makeText(SendSecretActivity.this, "网络连接异常，请重试..", Toast.LENGTH_SHORT).show();
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}

		});
	}
}
