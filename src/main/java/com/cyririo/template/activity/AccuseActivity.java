/*
 * Lets a signed-in user submit a free-text report about the post whose id arrives in the launching
 * intent's "tid" extra. Pressing send either opens LoginActivity, when
 * HomeFragmentActivity.hasLogin is false, or posts the message, the shared token and the tid to
 * the report endpoint while a progress dialog covers the request. CommonJsonUtil parses the reply
 * into a message, which is toasted, and an error code, and only code "0" closes the screen. The
 * resume and pause hooks bracket the page for MobclickAgent analytics.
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

public class AccuseActivity extends BaseActivity {

	private FrameLayout head_back_btn;
	private TextView head_title;
	private EditText et_message;
	private Button action_dosend;
	private UProgressDialog progressDialog;
	/**
	 * Replaced in onCreate by the intent's "tid" extra, so it is null when the caller supplies
	 * none; it is sent unchanged as the report target.
	 */
	private String tid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new UProgressDialog(AccuseActivity.this, "正在举报..");
		tid = getIntent().getStringExtra("tid");
		setContentView(R.layout.activity_accuse_layout);

		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("举报");

		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		et_message = (EditText) findViewById(R.id.et_message);
		et_message.setTypeface(Typeface.MONOSPACE);

		action_dosend = (Button) findViewById(R.id.action_dosend);
		action_dosend.setTypeface(Typeface.MONOSPACE);
		action_dosend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (HomeFragmentActivity.hasLogin) {
					// Shown before the request and dismissed at the end of both onSuccess and
					// onFailure; the isShowing checks skip the dismiss when the dialog is already
					// closed.
					progressDialog.show();
					AsyncHttpClient httpClient = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("message", et_message.getText().toString());
					params.put("token", HomeFragmentActivity.token);
					params.put("tid", tid);
					httpClient.post("https://api.forum.example/index.php?m=misc&c=miscReport&a=report&rtype=post", params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									System.out.println("statusCode" + statusCode);
									// Only exactly 200 is parsed; any other code that reaches
									// onSuccess gets the generic failure toast instead.
									if (statusCode == 200) {
										try {
											String response = new String(responseBody,
													"UTF-8");
											// strip a leading UTF-8 byte order mark
											if (response.startsWith("\ufeff")) {
												response = response.substring(1);
											}
											// The message is toasted whatever the code turns out
											// to be, so the user sees the server's own wording for
											// both acceptance and rejection.
											String msg = CommonJsonUtil
													.getMsg(response);
											String erron = CommonJsonUtil
													.getErron(response);
											Toast.makeText(AccuseActivity.this,
													msg, Toast.LENGTH_SHORT)
													.show();
											// Only "0" counts as success and finishes the screen;
											// for any other code the form stays open with the
											// typed text for another attempt.
											if (erron.equals("0")) {
												finish();
											}
										} catch (Exception e) {
											// Reached when decoding or parsing the reply throws;
											// the dialog is still dismissed after this block.
											Toast.makeText(AccuseActivity.this,
													"举报失败，请重试",
													Toast.LENGTH_SHORT).show();
											e.printStackTrace();
										}
									} else {
										Toast.makeText(AccuseActivity.this,
												"举报失败，请重试",
												Toast.LENGTH_SHORT).show();
									}
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									Toast.makeText(AccuseActivity.this,
											"举报失败，请重试", Toast.LENGTH_SHORT)
											.show();
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							});
				} else {
					// Not logged in: open the login screen instead; the typed message stays in the
					// field, and nothing here resends the report after login.
					Intent intent = new Intent();
					intent.setClass(AccuseActivity.this, LoginActivity.class);
					startActivity(intent);
				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name passed here must match the one ended in onPause so the analytics SDK pairs
		// the start and end of this page.
		MobclickAgent.onPageStart("AccuseActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AccuseActivity");
		MobclickAgent.onPause(this);
	}
}
