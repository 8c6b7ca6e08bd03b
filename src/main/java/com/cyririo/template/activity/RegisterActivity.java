/*
 * Shows a sign-up form and posts the entered username, email and password to a register endpoint.
 * onCreate sets the back button to close the screen. It sets the submit image to check the three
 * fields in order and to report the first problem with a toast. On valid input a progress dialog
 * opens and the request runs asynchronously. The response handler shows the server's message,
 * closes the screen when the error code is "0", and dismisses the dialog on every outcome.
 * onResume and onPause pair analytics page and session timing calls.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class RegisterActivity extends BaseActivity{
	private FrameLayout head_back_btn;// 头部返回按钮
	private TextView head_title;// 标题
	
	private ImageView action_doreg;
	private AsyncHttpClient httpClient;
	private RequestParams params;
	/**
	 * response, erron and msg hold the last response text, its error code and its message; they
	 * are written only inside the success handler.
	 */
	private String response;
	private String erron;
	private String msg;
    private UProgressDialog progressDialog;
	
	private EditText username,email,password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newregister_layout);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("帐号注册");
		
		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		
		action_doreg = (ImageView) findViewById(R.id.action_doreg);
		username = (EditText) findViewById(R.id.username);
		username.setTypeface(Typeface.MONOSPACE);
		email = (EditText) findViewById(R.id.email);
		email.setTypeface(Typeface.MONOSPACE);
		password = (EditText) findViewById(R.id.password);
		password.setTypeface(Typeface.MONOSPACE);
		
		action_doreg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: username, email, empty password, then password length. Only
				// the first failing check is reported, so a blank password never gets the length
				// message. Empty means exactly "", so a field holding only spaces passes. Example:
				// the five-character password "abcde" passes the first three checks and fails the
				// length check.
				if (username.getText().toString().equals("")) {
					Toast.makeText(RegisterActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
				}else if (email.getText().toString().equals("")) {
					Toast.makeText(RegisterActivity.this, "请输入Email邮箱", Toast.LENGTH_SHORT).show();
				}else if (password.getText().toString().equals("")) {
					Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				}else if (password.getText().toString().length()<6) {
					Toast.makeText(RegisterActivity.this, "密码长度不小于6位", Toast.LENGTH_SHORT).show();
				}else{
					// Each valid tap makes a new dialog and client; the field keeps only the
					// latest dialog, which is the one the handlers dismiss.
					progressDialog = new UProgressDialog(RegisterActivity.this, "正在注册..");progressDialog.show();
					httpClient = new AsyncHttpClient();
					Map<String, String> map = new HashMap<String, String>();
		        	map.put("email", email.getText().toString());
		        	map.put("username", username.getText().toString());
		        	map.put("password", password.getText().toString());
		        	// The form has no confirm field, so the same password text is sent under both
		        	// password and password2.
		        	map.put("password2", password.getText().toString());
		        	params = new RequestParams(map);
	                httpClient.post("https://api.forum.example/register.php", params,
	                        new AsyncHttpResponseHandler() {
	                    @Override
	                    public void onSuccess(int statusCode, Header[] headers,
	                                          byte[] responseBody) {
	                    	System.out.println("onSuccess-->"+statusCode);
	                        // Only status 200 has its body decoded; any other status that reaches
	                        // onSuccess gets the generic busy toast.
	                        if (statusCode == 200) {
	                            try {
	                                response = new String(
	                                        responseBody, "UTF-8");
	                                // strip a leading byte order mark
	                                if (response.startsWith("\ufeff")) {
	                                    response = response.substring(1);
	                                }
	                                System.out.println("response-->"+response);
	                                erron=CommonJsonUtil.getErron(response);
	                                msg=CommonJsonUtil.getMsg(response);
	                                // The server's message is shown whether or not registration
	                                // worked. The screen closes only for error code "0"; otherwise
	                                // the form stays filled so the user can retry.
	                                Toast.makeText(RegisterActivity.this, ""+msg, Toast.LENGTH_SHORT).show();
	                                if (erron.equals("0")) {
										RegisterActivity.this.finish();
									}
	                            } catch (Exception e) {
	                                // Decoding or parsing failures end here. The dialog is
	                                // dismissed, and the isShowing check below then skips a second
	                                // dismiss.
	                                e.printStackTrace();
	                                Toast.makeText(RegisterActivity.this,
	                                        "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
	                                if (progressDialog.isShowing()) {
	                                	progressDialog.dismiss();
									}
	                            }
	                        } else {
	                			Toast.makeText(RegisterActivity.this,
	                					"网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
	        				}
	                    	// Runs after every onSuccess path, including after finish() was
	                    	// called, so the dialog is closed on each outcome.
	                    	if (progressDialog.isShowing()) {
	                    		progressDialog.dismiss();
							}
	                    }

	                    @Override
	                    public void onFailure(int statusCode,
	                                          Header[] headers, byte[] responseBody,
	                                          Throwable error) {
	                    	// The library calls this instead of onSuccess when the request fails;
	                    	// the user gets the same busy message as for a non-200 status.
	                    	System.out.println("onFailure-->"+statusCode);
	                        Toast.makeText(RegisterActivity.this,
	            					"网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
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
		// The page start and resume here pair with the page end and pause in onPause, so each
		// visit is timed.
		MobclickAgent.onPageStart("RegisterActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterActivity");
		MobclickAgent.onPause(this);
	}
}
