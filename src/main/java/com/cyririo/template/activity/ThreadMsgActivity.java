/*
 * Shows one page of the user's thread notices from the forum's notice endpoint, and opens the
 * tapped thread in FornumActivity. onCreate binds the views, hides them all and calls loadData.
 * loadData shows the spinner, posts the token with page 1, and its callback rebuilds mList from
 * the data array, then switches to the list, the no-data icon or the no-network icon. Both icons
 * call loadData again, and the item listener takes tid and pid from the mList entry behind the
 * tapped row.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.fgo.R;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.adapter.ThreadMsgAdapter;
import com.cyririo.template.service.NotificationService;
import com.cyririo.template.utils.CommonJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ThreadMsgActivity extends BaseActivity {

	private TextView head_title;

	private FrameLayout head_back_btn;

	private PullToRefreshListView mPullRefreshListView;

	private ListView actualListView;

	private RelativeLayout load_layout;
	private LinearLayout loadingbar;
	private ImageView nodataico, nonetico;

	/**
	 * Replaced on each 200 reply and null before the first one. Each map holds tid, author,
	 * authorid, authoravatar, note, dateline, pid and news as strings.
	 */
	private List<HashMap<String, String>> mList;
	private ThreadMsgAdapter mAdapter;

	/**
	 * Latest reply body, error code and message text. They are rewritten on every success callback
	 * and used only there.
	 */
	private String response;
	private String erron;
	private String msg;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the static mypostInt on HomeFragmentActivity to zero as soon as this screen is
		// created.
		HomeFragmentActivity.mypostInt = 0;
		setContentView(R.layout.activity_threadmsg_layout);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("帖子消息");
		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ThreadMsgActivity.this.finish();
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		actualListView = mPullRefreshListView.getRefreshableView();

		load_layout = (RelativeLayout) findViewById(R.id.load_layout);
		loadingbar = (LinearLayout) findViewById(R.id.loadingbar);
		nodataico = (ImageView) findViewById(R.id.nodataico);
		nonetico = (ImageView) findViewById(R.id.nonetico);

		// Starts fully hidden with pull gestures off. Only loadData changes what is visible from
		// here on.
		mPullRefreshListView.setVisibility(View.GONE);
		actualListView.setVisibility(View.GONE);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		load_layout.setVisibility(View.GONE);
		loadingbar.setVisibility(View.GONE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);

		loadData();
		nodataico.setOnClickListener(new ThreadMsgOnclickListener());
		nonetico.setOnClickListener(new ThreadMsgOnclickListener());
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps closer than 500 ms to the previous one are ignored and still reset the
				// timer. Taps at 2000 and 2450 ms open only the first, while a third at 3000 ms
				// (550 ms later) opens again.
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				if (d_time < 500) {
					last_time = current_time;
				} else {
					last_time = current_time;

					Intent intent = new Intent();
					// FornumActivity receives a fixed title, the thread id, a literal "msg" flag
					// and the notice's pid as msgpid. The position - 1 index assumes one header
					// row above the first notice.
					intent.putExtra("title", "我的帖子");
					intent.putExtra("tid", mList.get(position - 1).get("tid"));
					intent.putExtra("msg", "msg");
					intent.putExtra("msgpid", mList.get(position - 1).get("pid"));

					intent.setClass(ThreadMsgActivity.this, FornumActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Last accepted or ignored tap time. Starting at 0 lets the first tap through.
	 */
	long last_time;

	/**
	 * Shows the spinner and hides the list and both icons before posting, so a retry from an icon
	 * looks the same as the first load.
	 */
	private void loadData() {
		System.out.println("loadData");
		load_layout.setVisibility(View.VISIBLE);
		loadingbar.setVisibility(View.VISIBLE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);
		mPullRefreshListView.setVisibility(View.GONE);
		actualListView.setVisibility(View.GONE);

		AsyncHttpClient httpClient = new AsyncHttpClient();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", HomeFragmentActivity.token);
		// This request has no filter field and always asks for page 1. With pulling disabled, that
		// is all the screen ever shows.
		map.put("page", "1");
		map.put("gameid", "fgo");
		RequestParams params = new RequestParams(map);
		// Created on the UI thread, so these callbacks run there and can touch views.
		httpClient.post("https://api.bbs.forum.example/index.php?m=user&c=userMsg&a=notice", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("collectcommunity-->" + statusCode);
				if (statusCode == 200) {
					mList = new ArrayList<HashMap<String, String>>();
					try {
						response = new String(responseBody, "UTF-8");
						// Strips a leading byte-order mark before the body is parsed as JSON.
						if (response.startsWith("\ufeff"))
							response = response.substring(1);
						System.out.println("response-->" + response);
						erron = CommonJsonUtil.getErron(response);
						msg = CommonJsonUtil.getMsg(response);
						JSONObject jsonmsg = JSONObject.parseObject(response);
						JSONArray dataArray = jsonmsg.getJSONArray("data");
						// A non-zero error code skips row building, toasts the server message and
						// shows the no-data icon.
						if (erron.equals("0")) {
							HashMap<String, String> dataMap = new HashMap<String, String>();
							for (int i = 0; i < dataArray.size(); i++) {
								dataMap = new HashMap<String, String>();

								JSONObject obj = dataArray.getJSONObject(i);
								// Each field is copied as a string. A missing key stores null in
								// the map rather than failing here.
								dataMap.put("tid", obj.getString("tid"));
								dataMap.put("author", obj.getString("author"));
								dataMap.put("authorid", obj.getString("authorid"));
								dataMap.put("authoravatar", obj.getString("authoravatar"));
								dataMap.put("note", obj.getString("note"));
								dataMap.put("dateline", obj.getString("dateline"));
								dataMap.put("pid", obj.getString("pid"));
								dataMap.put("news", obj.getString("news"));

								mList.add(dataMap);
							}
							// Zero notices leave mList empty and show the no-data icon.
							if (mList != null && mList.size() != 0) {
								load_layout.setVisibility(View.GONE);
								loadingbar.setVisibility(View.GONE);
								nodataico.setVisibility(View.GONE);
								nonetico.setVisibility(View.GONE);
								mPullRefreshListView.setVisibility(View.VISIBLE);
								actualListView.setVisibility(View.VISIBLE);

								mAdapter = new ThreadMsgAdapter(ThreadMsgActivity.this, mList);
								actualListView.setAdapter(mAdapter);
								// The static mypost field on NotificationService is cleared only
								// when at least one notice is displayed.
								NotificationService.mypost = 0;
							} else {
								load_layout.setVisibility(View.VISIBLE);
								loadingbar.setVisibility(View.GONE);
								nodataico.setVisibility(View.VISIBLE);
								mPullRefreshListView.setVisibility(View.GONE);
								actualListView.setVisibility(View.GONE);
								nonetico.setVisibility(View.GONE);
							}

						} else {
							Toast.makeText(ThreadMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
							load_layout.setVisibility(View.VISIBLE);
							nonetico.setVisibility(View.GONE);
							nodataico.setVisibility(View.VISIBLE);
							loadingbar.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.GONE);
							actualListView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						load_layout.setVisibility(View.VISIBLE);
						nonetico.setVisibility(View.GONE);
						nodataico.setVisibility(View.VISIBLE);
						loadingbar.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.GONE);
						actualListView.setVisibility(View.GONE);
						e.printStackTrace();
					}

				} else {
					load_layout.setVisibility(View.VISIBLE);
					nodataico.setVisibility(View.VISIBLE);
					loadingbar.setVisibility(View.GONE);
					nonetico.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.GONE);
					actualListView.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				load_layout.setVisibility(View.VISIBLE);
				nonetico.setVisibility(View.VISIBLE);
				nodataico.setVisibility(View.GONE);
				loadingbar.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.GONE);
				actualListView.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Must stay paired with the onPageEnd and onPause calls below under the same page name.
		MobclickAgent.onPageStart("ThreadMsgActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ThreadMsgActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Attached to both status icons, so either one simply reruns loadData.
	 */
	private class ThreadMsgOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			loadData();
		}

	}

}
