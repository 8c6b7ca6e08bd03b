/*
 * Lets the user write a subject and a message and post them as a new thread to the forum in the
 * "fid" extra, with the login token from HomeFragmentActivity. When HomeFragmentActivity.hasLogin
 * is false, the send button opens the login screen instead. A reply with erron "0" ends the screen
 * with a result; any other reply leaves the text in place for another attempt.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.fgo.R;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.UProgressDialog;

import org.apache.http.Header;

/**
 * Posts a new thread to forum "fid". On erron "0" the result is RESULT_OK, so the caller's list
 * reloads with the new thread.
 */
public class NewPostActivity extends BaseActivity {

	private FrameLayout head_back_btn;
	private TextView head_title;
	private EditText et_subject, et_message;
	private Button btn_send;
	private UProgressDialog progressDialog;
	/**
	 * Holds the target forum id; onCreate replaces it with the caller's "fid" extra, and sendPost
	 * sends it unchanged.
	 */
	private String fid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One dialog for the screen, shown by sendPost and dismissed by either response callback.
		progressDialog = new UProgressDialog(NewPostActivity.this, "正在发帖..");
		fid = getIntent().getStringExtra("fid");
		setContentView(R.layout.activity_newpost_layout);

		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("发帖");

		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		et_subject = (EditText) findViewById(R.id.et_subject);
		et_subject.setTypeface(Typeface.MONOSPACE);
		et_message = (EditText) findViewById(R.id.et_message);
		et_message.setTypeface(Typeface.MONOSPACE);

		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read at each tap, so a tap made after returning from LoginActivity
				// sees its current value.
				if (HomeFragmentActivity.hasLogin) {
					sendPost();
				} else {
					Intent intent = new Intent();
					intent.setClass(NewPostActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Shows the dialog, then sends the token, forum id, subject and message as form fields of one
	 * POST; the outcome arrives on the handler's callbacks, which toast it and close the dialog.
	 */
	private void sendPost() {
		progressDialog.show();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("fid", fid);
		params.put("subject", et_subject.getText().toString());
		params.put("message", et_message.getText().toString());
		httpClient.post("https://api.bbs.example/index.php?m=forum&c=forumPost&a=newThread", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String response = new String(responseBody, "UTF-8");
							// strip a leading UTF-8 byte order mark
							if (response.startsWith("\ufeff")) {
								response = response.substring(1);
							}
							Toast.makeText(NewPostActivity.this, CommonJsonUtil.getMsg(response),
									Toast.LENGTH_SHORT).show();
							if (CommonJsonUtil.getErron(response).equals("0")) {
								// setResult must come before finish, because the result is
								// delivered when the activity finishes; every other outcome leaves
								// the default RESULT_CANCELED.
								setResult(RESULT_OK);
								finish();
							}
						} catch (Exception e) {
							// A decoding or JSON error lands here and shows the same failure toast
							// as a network error.
							Toast.makeText(NewPostActivity.this, "发帖失败，请重试", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						// Runs after either branch, so the dialog closes on success, on a non-zero
						// erron and on a parse error.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Toast.makeText(NewPostActivity.this, "发帖失败，请重试", Toast.LENGTH_SHORT).show();
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewPostActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewPostActivity");
		MobclickAgent.onPause(this);
	}
}
