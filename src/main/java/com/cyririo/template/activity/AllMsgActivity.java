/*
 * Lists a user's threads or replies, chosen by the intent's "type" extra ("thread" or "reply") for
 * the user in its "uid" extra. Each fetch requests only page 1 from one of two forum endpoints,
 * parses the "data" array into ThreadsBean objects kept in mList, and hands them to a new
 * PersonalThreadAdapter. Five views act as a small state machine: a loading bar while a request
 * runs, the list on success, a no-data icon when the reply is not 200, lacks a list or cannot be
 * parsed, and a no-network icon when the request fails. Tapping the no-data icon repeats the
 * fetch, and tapping a row opens FornumActivity for that thread.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyririo.fgo.R;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.adapter.PersonalThreadAdapter;
import com.cyririo.template.modules.ThreadsBean;
import com.cyririo.template.utils.CommonUtils;

import java.util.List;

import org.apache.http.Header;

public class AllMsgActivity extends BaseActivity {

	private FrameLayout head_back_btn;
	private TextView head_title;
	/**
	 * Time in milliseconds of the previous row tap, used to drop rapid repeat taps; it starts at
	 * 0, so the first tap always passes.
	 */
	long last_time;
	private ListView list_view;
	private RelativeLayout load_layout;
	private LinearLayout loadingbar;
	private ImageView nodataico;
	private ImageView nonetico;
	/**
	 * Both are replaced in onCreate by intent extras; type must be present because onCreate calls
	 * equals on it, and a value other than "thread" or "reply" fetches nothing and leaves every
	 * view hidden.
	 */
	private String uid = "";
	private String type = "";
	/**
	 * Rows from the latest parse, read by position in the row-click handler; each fetch replaces
	 * it rather than appending.
	 */
	private List<ThreadsBean> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = getIntent().getStringExtra("uid");
		type = getIntent().getStringExtra("type");
		setContentView(R.layout.activity_allmsg_layout);
		list_view = (ListView) findViewById(R.id.list_view);
		load_layout = (RelativeLayout) findViewById(R.id.load_layout);
		loadingbar = (LinearLayout) findViewById(R.id.loadingbar);
		nodataico = (ImageView) findViewById(R.id.nodataico);
		nonetico = (ImageView) findViewById(R.id.nonetico);

		// Everything starts hidden; the fetch started below switches to the loading state.
		list_view.setVisibility(View.GONE);
		load_layout.setVisibility(View.GONE);
		loadingbar.setVisibility(View.GONE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);

		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		if (type.equals("thread")) {
			getThreadData();
			head_title.setText("发帖");
		} else if (type.equals("reply")) {
			getReplyData();
			head_title.setText("回复");
		}

		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Retry entry point, reachable only while the no-data icon is visible; it repeats
		// whichever fetch matches type.
		nodataico.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equals("thread")) {
					getThreadData();
				} else if (type.equals("reply")) {
					getReplyData();
				}
			}
		});

		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;

				System.out.println(d_time);
				// ignore taps that follow the previous one within 500 ms
				if (d_time < 500) {
					// Both branches update last_time, so a burst is dropped until a 500 ms pause.
					// Example: taps at 0, 300 and 700 ms; the 300 ms tap is dropped and resets the
					// clock, and 700 is only 400 ms after it, so it is dropped too.
					last_time = current_time;
				} else {
					last_time = current_time;
					Intent intent = new Intent();
					// The title extra falls back to a fixed label when the row's forum name is
					// empty; subject and tid are passed for FornumActivity to load the thread.
					if (mList.get(position).getForumname().equals("")) {
						intent.putExtra("title", "我的帖子");
					} else {
						intent.putExtra("title", mList.get(position).getForumname());
					}
					intent.putExtra("subject", mList.get(position).getSubject());
					intent.putExtra("tid", mList.get(position).getTid());
					intent.setClass(AllMsgActivity.this, FornumActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Shows only the loading bar, then posts page 1 for uid to the other-thread endpoint; every
	 * later view state is set in the response callbacks.
	 */
	private void getThreadData() {
		load_layout.setVisibility(View.VISIBLE);
		loadingbar.setVisibility(View.VISIBLE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);
		list_view.setVisibility(View.GONE);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("page", "1");
		params.put("uid", uid);
		httpClient.post("http://api.forum.example/index.php?m=forum&c=forumOtherThread&a=otherThread", params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					try {
						// CommonUtils.getResponse converts the body to text before fastjson parses
						// it; an unparsable reply throws into the catch below.
						String response = CommonUtils.getResponse(responseBody);
						JSONObject jb = JSONObject.parseObject(response);
						System.out.println("-->" + jb.toString());
						mList = JSONArray.parseArray(jb.getString("data"),
								ThreadsBean.class);
						// A null list, as when "data" is absent, shows the no-data icon so the
						// user can tap it to retry.
						if (mList == null) {
							load_layout.setVisibility(View.VISIBLE);
							loadingbar.setVisibility(View.GONE);
							nodataico.setVisibility(View.VISIBLE);
							nonetico.setVisibility(View.GONE);
							list_view.setVisibility(View.GONE);
						} else {
							// A fresh adapter per fetch wraps the same list the click handler
							// reads, so row positions map straight to mList entries.
							PersonalThreadAdapter personalThreadAdapter = new PersonalThreadAdapter(
									AllMsgActivity.this, mList);
							list_view.setAdapter(personalThreadAdapter);
							load_layout.setVisibility(View.GONE);
							loadingbar.setVisibility(View.GONE);
							nodataico.setVisibility(View.GONE);
							nonetico.setVisibility(View.GONE);
							list_view.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						load_layout.setVisibility(View.VISIBLE);
						loadingbar.setVisibility(View.GONE);
						nodataico.setVisibility(View.VISIBLE);
						nonetico.setVisibility(View.GONE);
						list_view.setVisibility(View.GONE);
					}
				} else {
					load_layout.setVisibility(View.VISIBLE);
					loadingbar.setVisibility(View.GONE);
					nodataico.setVisibility(View.VISIBLE);
					nonetico.setVisibility(View.GONE);
					list_view.setVisibility(View.GONE);
				}

			}

			// The library calls this for failed requests; it shows the no-network icon, which has
			// no tap listener here.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				load_layout.setVisibility(View.VISIBLE);
				nonetico.setVisibility(View.VISIBLE);
				nodataico.setVisibility(View.GONE);
				loadingbar.setVisibility(View.GONE);
				list_view.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Same flow and view states as getThreadData, but against the reply-notice endpoint with an
	 * added type=post parameter; rows use the same ThreadsBean type and adapter, so tapping one
	 * opens FornumActivity the same way.
	 */
	private void getReplyData() {
		load_layout.setVisibility(View.VISIBLE);
		loadingbar.setVisibility(View.VISIBLE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);
		list_view.setVisibility(View.GONE);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("page", "1");
		params.put("type", "post");
		httpClient.post("http://api.forum.example/index.php?m=user&c=userMsg&a=othernoticereply", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (statusCode == 200) {
							try {
								String response = CommonUtils.getResponse(responseBody);
								JSONObject jb = JSONObject.parseObject(response);
								System.out.println("-->" + jb.toString());
								mList = JSONArray.parseArray(
										jb.getString("data"), ThreadsBean.class);
								if (mList == null) {
									load_layout.setVisibility(View.VISIBLE);
									loadingbar.setVisibility(View.GONE);
									nodataico.setVisibility(View.VISIBLE);
									nonetico.setVisibility(View.GONE);
									list_view.setVisibility(View.GONE);
								} else {
									PersonalThreadAdapter personalThreadAdapter = new PersonalThreadAdapter(
											AllMsgActivity.this, mList);
									list_view.setAdapter(personalThreadAdapter);
									load_layout.setVisibility(View.GONE);
									loadingbar.setVisibility(View.GONE);
									nodataico.setVisibility(View.GONE);
									nonetico.setVisibility(View.GONE);
									list_view.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								e.printStackTrace();
								load_layout.setVisibility(View.VISIBLE);
								loadingbar.setVisibility(View.GONE);
								nodataico.setVisibility(View.VISIBLE);
								nonetico.setVisibility(View.GONE);
								list_view.setVisibility(View.GONE);
							}
						} else {
							load_layout.setVisibility(View.VISIBLE);
							loadingbar.setVisibility(View.GONE);
							nodataico.setVisibility(View.VISIBLE);
							nonetico.setVisibility(View.GONE);
							list_view.setVisibility(View.GONE);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						load_layout.setVisibility(View.VISIBLE);
						nonetico.setVisibility(View.VISIBLE);
						nodataico.setVisibility(View.GONE);
						loadingbar.setVisibility(View.GONE);
						list_view.setVisibility(View.GONE);
					}
				});
	}

}
