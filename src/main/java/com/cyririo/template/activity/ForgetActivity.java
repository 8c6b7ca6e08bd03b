/*
 * Collects a username and an email, requires both to be non-empty, and posts them while a progress
 * dialog shows. The reply is read through CommonJsonUtil: its message is toasted, and an erron of
 * "0" closes the screen, while any other erron leaves the form open for another try. Network
 * failures and parse errors both end in the same busy toast.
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.fgo.R;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.UProgressDialog;

import org.apache.http.Header;

/** Forgotten password: sends username and email; closes when the server answers erron "0". */
public class ForgetActivity extends BaseActivity {
	private FrameLayout head_back_btn;
	private TextView head_title;
	private EditText username, email;
	private Button btn_send;
	private UProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made before setContentView and reused for every submit, so repeated taps show and
		// dismiss the same dialog.
		progressDialog = new UProgressDialog(ForgetActivity.this, "正在提交..");
		setContentView(R.layout.activity_forget_layout);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("找回密码");

		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		username = (EditText) findViewById(R.id.username);
		username.setTypeface(Typeface.MONOSPACE);
		email = (EditText) findViewById(R.id.email);
		email.setTypeface(Typeface.MONOSPACE);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order, so with both fields empty only the username prompt appears;
				// a field of spaces is not equal to "" and passes.
				if (username.getText().toString().equals("")) {
					Toast.makeText(ForgetActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
				} else if (email.getText().toString().equals("")) {
					Toast.makeText(ForgetActivity.this, "请输入Email邮箱", Toast.LENGTH_SHORT).show();
				} else {
					progressDialog.show();
					RequestParams params = new RequestParams();
					params.put("username", username.getText().toString());
					params.put("email", email.getText().toString());
					new AsyncHttpClient().post("https://api.forum.example/lostpasswd.php", params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									try {
										// Bytes are decoded as UTF-8, and the mark is removed so
										// CommonJsonUtil sees the JSON starting at its first
										// character.
										String response = new String(responseBody, "UTF-8");
										// strip a leading byte order mark
										if (response.startsWith("\ufeff")) {
											response = response.substring(1);
										}
										// The "" prefix turns whatever getMsg returns into a
										// String for the toast.
										Toast.makeText(ForgetActivity.this, "" + CommonJsonUtil.getMsg(response),
												Toast.LENGTH_SHORT).show();
										// Only erron "0" counts as success; if getErron returns
										// null, equals throws and the catch below shows the busy
										// toast instead.
										if (CommonJsonUtil.getErron(response).equals("0")) {
											finish();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(ForgetActivity.this, "网络繁忙，请稍后再试哟~",
												Toast.LENGTH_SHORT).show();
									}
									// Reached after both the handled reply and the parse error, so
									// the dialog closes either way; the isShowing check skips a
									// dialog that is already gone.
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										Throwable error) {
									Toast.makeText(ForgetActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							});
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ForgetActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ForgetActivity");
		MobclickAgent.onPause(this);
	}
}
