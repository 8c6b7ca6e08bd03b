package com.cyririo.template.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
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

public class LoginActivity extends BaseActivity {

	private FrameLayout head_back_btn;
	private FrameLayout head_action_btn;
	private TextView head_text_action;
	private TextView head_title;
	private EditText username, password;
	private ImageView action_dologin;
	private ImageView action_forget;
	private SharedPreferences sp;
	// 请求服务器
	private AsyncHttpClient httpClient;
	private RequestParams params;
	private String response;
	private String erron;
	private String msg;
	private UProgressDialog progressDialog;
	private String token;

	/**
	 * 弹出登录界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_newlogin_layout);
		sp = getSharedPreferences("APP_CYRIRIO", MODE_PRIVATE);

		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_action_btn = (FrameLayout) findViewById(R.id.head_action_btn);
		head_text_action = (TextView) findViewById(R.id.head_text_action);
		head_text_action.setTypeface(Typeface.MONOSPACE);

		// Head
		head_title.setText(getString(R.string.app_name));
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_action_btn.setVisibility(View.VISIBLE);
		head_action_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		head_text_action.setText("注册");

		username = (EditText) findViewById(R.id.username);
		username.setTypeface(Typeface.MONOSPACE);
		password = (EditText) findViewById(R.id.password);
		password.setTypeface(Typeface.MONOSPACE);
		username.setText(sp.getString("username", ""));
		password.setText(sp.getString("password", ""));
		action_dologin = (ImageView) findViewById(R.id.action_dologin);
		action_forget = (ImageView) findViewById(R.id.action_forget);

		action_dologin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (username.getText().toString().equals("")) {
					Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT)
							.show();
				} else if (password.getText().toString().equals("")) {
					Toast.makeText(LoginActivity.this, "请输入密码",
							Toast.LENGTH_SHORT).show();
				} else {
					progressDialog = new UProgressDialog(LoginActivity.this,
							"正在登录..");
					progressDialog.show();
					httpClient = new AsyncHttpClient();
					Map<String, String> map = new HashMap<String, String>();
					map.put("username", username.getText().toString());
					map.put("password", password.getText().toString());
					System.out.println("-->username"+username.getText().toString());
					params = new RequestParams(map);
					httpClient.post("https://api.bbs.example/login.php", params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									 System.out.println("onSuccess-->" + statusCode);
									if (statusCode == 200) {
										try {
											response = new String(responseBody,
													"UTF-8");
											// 去掉开头的 BOM
											if(response.startsWith("\uFEFF"))
											{
												response = response.substring(1);
											}
											System.out.println("response-->" + response);
											erron = CommonJsonUtil
													.getErron(response);
											msg = CommonJsonUtil
													.getMsg(response);
											Toast.makeText(LoginActivity.this,
													"" + msg, Toast.LENGTH_SHORT)
													.show();
											JSONObject jb = JSONObject
													.parseObject(response);
											if (erron.equals("0")) {

												token = CommonJsonUtil
														.getToken(response);
												HomeFragmentActivity.token=token;
												HomeFragmentActivity.uid = jb
														.getJSONObject("data")
														.getString("uid");
												HomeFragmentActivity.avtUrl = jb
														.getJSONObject("data")
														.getString("avtUrl");
												HomeFragmentActivity.username = jb
														.getJSONObject("data")
														.getString("username");

												SharedPreferences.Editor editor = sp.edit();
												editor.putString("username",
														username.getText()
																.toString());
												editor.putString("password",
														password.getText()
																.toString());
												editor.putString("token", token);
												editor.commit();
												HomeFragmentActivity.hasLogin=true;
												setResult(RESULT_OK);
												finish();
											}
										} catch (Exception e) {
											e.printStackTrace();
											Toast.makeText(LoginActivity.this,
													"网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
													.show();
											if (progressDialog.isShowing()) {
												progressDialog.dismiss();
											}
										}
									} else {
										Toast.makeText(LoginActivity.this,
												"网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
												.show();
									}
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									 System.out.println("onFailure-->" + statusCode);
									Toast.makeText(LoginActivity.this,
											"网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
											.show();
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							});
				}
			}
		});
		action_forget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ForgetActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计应用启动数据、统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}
}
