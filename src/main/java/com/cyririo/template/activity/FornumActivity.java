/*
 * Loads one forum thread page into a JavaScript-enabled WebView and titles the head with the
 * caller's "title" extra. The address is built from the "tid" extra, and a "msgpid" extra, when
 * present, adds a fragment so the page opens at that reply.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyririo.fgo.R;
import com.cyririo.template.BaseActivity;

/**
 * One forum thread: the thread page of extra "tid" in a WebView, under the head titled with
 * extra "title". With "msgpid" (from ThreadMsgActivity) the page opens at that reply.
 */
public class FornumActivity extends BaseActivity {
	private FrameLayout head_back_btn;
	private TextView head_title;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fornum_layout);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText(getIntent().getStringExtra("title"));
		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Example: tid "123" with msgpid "456" gives an address ending "tid=123#pid456"; with no
		// msgpid the "#pid" part is left off.
		String url = "http://api.bbs.example/index.php?m=forum&c=forumThread&a=viewThread&tid="
				+ getIntent().getStringExtra("tid");
		String msgpid = getIntent().getStringExtra("msgpid");
		if (msgpid != null) {
			url += "#pid" + msgpid;
		}
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
		// browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FornumActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FornumActivity");
		MobclickAgent.onPause(this);
	}
}
