/*
 * Lets the logged-in user change their password by posting the old and new passwords, with the
 * shared username and token from HomeFragmentActivity, to the user-info update endpoint. Both
 * fields must be non-empty before a request is sent, and a progress dialog covers it.
 * CommonJsonUtil parses the reply into a message and an error code: "0" sets result code 1 and
 * finishes, any other code toasts the server message, and parse or network failures toast a
 * generic retry message. The resume and pause hooks report the page to MobclickAgent.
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
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.UProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ChangePasswordActivity extends BaseActivity {

	private FrameLayout head_back_btn;
	private TextView head_title;
	private EditText old_password;
	private EditText new_password;
	private Button action_change;
	/**
	 * Written by the response callback on each reply and read only there; each new reply
	 * overwrites all three.
	 */
	private String response;
	private String msg;
	private String erron;
	private UProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new UProgressDialog(ChangePasswordActivity.this,
				"密码修改中..");
		setContentView(R.layout.activity_changepassword_layout);

		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("修改密码");

		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		old_password = (EditText) findViewById(R.id.old_password);
		old_password.setTypeface(Typeface.MONOSPACE);
		new_password = (EditText) findViewById(R.id.new_password);
		new_password.setTypeface(Typeface.MONOSPACE);

		action_change = (Button) findViewById(R.id.action_change);
		action_change.setTypeface(Typeface.MONOSPACE);
		action_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks compare exact text, so a field of spaces passes; the old password is
				// checked first, so only one hint shows per tap.
				if (old_password.getText().toString().equals("")) {
					Toast.makeText(ChangePasswordActivity.this, "请输入旧密码",
							Toast.LENGTH_SHORT).show();
				} else if (new_password.getText().toString().equals("")) {
					Toast.makeText(ChangePasswordActivity.this, "请输入新密码",
							Toast.LENGTH_SHORT).show();
				} else {
					progressDialog.show();
					AsyncHttpClient httpClient = new AsyncHttpClient();
					// The map becomes form parameters; emailnew is always sent as an empty string
					// alongside the two passwords.
					Map<String, String> map = new HashMap<String, String>();
					map.put("username", HomeFragmentActivity.username);
					map.put("oldpassword", old_password.getText().toString());
					map.put("newpassword", new_password.getText().toString());
					map.put("emailnew", "");
					map.put("token", HomeFragmentActivity.token);
					RequestParams params = new RequestParams(map);
					httpClient.post("https://api.forum.example/index.php?m=user&c=userInfo&a=userInfoUpdate", params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									System.out.println("changepassword-->"
											+ statusCode);
									// Only exactly 200 is parsed; any other code that reaches
									// onSuccess gets the generic failure toast.
									if (statusCode == 200) {
										try {
											response = new String(responseBody, "UTF-8");
											// strip a leading UTF-8 byte order mark
											if (response.startsWith("\ufeff")) {
												response = response
														.substring(1);
											}
											msg = CommonJsonUtil
													.getMsg(response);
											erron = CommonJsonUtil
													.getErron(response);
											// Only "0" counts as success; for any other code the
											// server message is toasted and both fields keep their
											// text for another try.
											if (erron.equals("0")) {
												Toast.makeText(
														ChangePasswordActivity.this,
														"密码修改成功，请重新登录",
														Toast.LENGTH_SHORT)
														.show();
												// Result code 1 is the success signal a caller must
												// check for; it is not RESULT_OK, which is -1.
												setResult(1);
												finish();
											} else {
												Toast.makeText(
														ChangePasswordActivity.this,
														msg, Toast.LENGTH_SHORT)
														.show();
											}
										} catch (Exception e) {
											// Reached when decoding or parsing the reply throws;
											// the dialog is still dismissed after this block.
											Toast.makeText(
													ChangePasswordActivity.this,
													"修改失败，请稍候重试",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(
												ChangePasswordActivity.this,
												"修改失败，请稍候重试",
												Toast.LENGTH_SHORT).show();
									}
									// Runs after every branch, including the one that called
									// finish(), so the dialog is closed whichever outcome
									// occurred.
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									Toast.makeText(ChangePasswordActivity.this,
											"修改失败，请稍候重试", Toast.LENGTH_SHORT)
											.show();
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
		// The page name must match the one ended in onPause so the analytics SDK pairs this page's
		// start and end.
		MobclickAgent.onPageStart("ChangePasswordActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePasswordActivity");
		MobclickAgent.onPause(this);
	}
}
