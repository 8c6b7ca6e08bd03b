/*
 * Shows one page of messages filtered by "announcepm" from the forum's user message endpoint, and
 * opens a tapped message in SystemMsgInfoActivity. onCreate binds the views, hides them all and
 * calls loadData. loadData shows the spinner, posts the token with page 1, and in its callback
 * rebuilds mList and switches the screen to one of four states: spinner, list, no-data icon or
 * no-network icon. Tapping either icon runs loadData again, and the item listener reads the row it
 * opens from the same mList.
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
import com.cyririo.template.adapter.SystemMsgAdapter;
import com.cyririo.template.service.NotificationService;
import com.cyririo.template.utils.CommonJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class SystemMsgActivity extends BaseActivity {

	private TextView head_title;

	private FrameLayout head_back_btn;

	private PullToRefreshListView mPullRefreshListView;

	private ListView actualListView;

	private RelativeLayout load_layout;
	private LinearLayout loadingbar;
	private ImageView nodataico, nonetico;

	/**
	 * Replaced with a new list on every 200 reply, so it stays null until the first such reply
	 * arrives. The item listener reads it by position - 1.
	 */
	private List<HashMap<String, String>> mList;
	private SystemMsgAdapter mAdapter;

	/**
	 * The raw body, error code and message text of the latest reply. They are overwritten each
	 * time the success callback runs and are only read inside it.
	 */
	private String response;
	private String erron;
	private String msg;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the static pmInt on HomeFragmentActivity to zero as soon as the screen opens,
		// before any data has arrived.
		HomeFragmentActivity.pmInt = 0;
		setContentView(R.layout.activity_systemmsg_layout);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("系统消息");
		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemMsgActivity.this.finish();
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		actualListView = mPullRefreshListView.getRefreshableView();

		load_layout = (RelativeLayout) findViewById(R.id.load_layout);
		loadingbar = (LinearLayout) findViewById(R.id.loadingbar);
		nodataico = (ImageView) findViewById(R.id.nodataico);
		nonetico = (ImageView) findViewById(R.id.nonetico);

		// Everything starts hidden and pull gestures are disabled, so loadData is the only way the
		// list gets filled and it decides which view becomes visible.
		mPullRefreshListView.setVisibility(View.GONE);
		actualListView.setVisibility(View.GONE);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		load_layout.setVisibility(View.GONE);
		loadingbar.setVisibility(View.GONE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);

		// Starts the first request. The two icons wired up next repeat the same request when
		// tapped.
		loadData();
		nodataico.setOnClickListener(new SystemMsgOnclickListener());
		nonetico.setOnClickListener(new SystemMsgOnclickListener());
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Double-tap guard: a tap within 500 ms of the previous one is dropped but still
				// moves last_time. With taps at 1000, 1300 and 1700 ms, the second (300 ms gap)
				// and the third (400 ms after 1300) are both ignored.
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				if (d_time < 500) {
					last_time = current_time;
				} else {
					last_time = current_time;

					Intent intent = new Intent();
					// Subtracting one assumes a single header row before the first message, so
					// list position 1 maps to mList index 0.
					intent.putExtra("authoravatar", mList.get(position - 1).get("authoravatar"));
					intent.putExtra("author", mList.get(position - 1).get("author"));
					intent.putExtra("message", mList.get(position - 1).get("message"));
					intent.putExtra("dateline", mList.get(position - 1).get("dateline"));

					intent.setClass(SystemMsgActivity.this, SystemMsgInfoActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Time of the last item tap in milliseconds. It starts at 0, so the first tap always passes
	 * the 500 ms check.
	 */
	private long last_time;

	/**
	 * Puts the screen into its loading state, then sends the request. Every callback branch below
	 * ends by hiding the spinner and showing the list or one of the icons.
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
		// Only page 1 is requested and pulling is disabled, so at most one page of messages is
		// ever shown.
		map.put("page", "1");
		map.put("filter", "announcepm");
		map.put("gameid", "fgo");
		RequestParams params = new RequestParams(map);
		// The handler is created on the UI thread, so the library delivers these callbacks on that
		// thread and they can change views directly.
		httpClient.post("https://api.bbs.forum.example/index.php?m=user&c=userMsg&a=pm", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("collectcommunity-->" + statusCode);
				if (statusCode == 200) {
					mList = new ArrayList<HashMap<String, String>>();
					try {
						response = new String(responseBody, "UTF-8");
						// Drops a leading byte-order mark so that the error-code helpers and the
						// JSON parser see the body starting at its first real character.
						if (response.startsWith("\ufeff"))
							response = response.substring(1);
						System.out.println("response-->" + response);
						erron = CommonJsonUtil.getErron(response);
						msg = CommonJsonUtil.getMsg(response);
						JSONObject jsonmsg = JSONObject.parseObject(response);
						JSONArray dataArray = jsonmsg.getJSONArray("data");
						// Rows are built only for error code "0". Any other code shows the
						// server's msg in a toast and falls back to the no-data icon.
						if (erron.equals("0")) {
							HashMap<String, String> dataMap = new HashMap<String, String>();
							for (int i = 0; i < dataArray.size(); i++) {
								dataMap = new HashMap<String, String>();

								JSONObject obj = dataArray.getJSONObject(i);
								dataMap.put("id", obj.getString("id"));
								// Splits the raw message on "&nbsp; ". For "Admin&nbsp; Hello" the
								// author is "Admin" and the message is "Hello". Without the
								// separator the author is "" and the message is the whole text.
								// With three parts, only the first and last are kept.
								String[] message = obj.getString("message").split("&nbsp; ");
								dataMap.put("author", message.length > 1 ? message[0] : "");
								dataMap.put("authorid", obj.getString("authorid"));
								dataMap.put("authoravatar", obj.getString("authoravatar"));
								dataMap.put("message", message[message.length - 1]);
								dataMap.put("dateline", obj.getString("dateline"));

								mList.add(dataMap);
							}
							// An empty data array leaves mList empty, which shows the no-data icon
							// instead of an empty list.
							if (mList != null && mList.size() != 0) {
								load_layout.setVisibility(View.GONE);
								loadingbar.setVisibility(View.GONE);
								nodataico.setVisibility(View.GONE);
								nonetico.setVisibility(View.GONE);
								mPullRefreshListView.setVisibility(View.VISIBLE);
								actualListView.setVisibility(View.VISIBLE);

								mAdapter = new SystemMsgAdapter(SystemMsgActivity.this, mList);
								actualListView.setAdapter(mAdapter);

								// Clears the static pm field on NotificationService only after
								// messages have actually been shown.
								NotificationService.pm = 0;
							} else {
								load_layout.setVisibility(View.VISIBLE);
								loadingbar.setVisibility(View.GONE);
								nodataico.setVisibility(View.VISIBLE);
								mPullRefreshListView.setVisibility(View.GONE);
								actualListView.setVisibility(View.GONE);
								nonetico.setVisibility(View.GONE);
							}

						} else {
							Toast.makeText(SystemMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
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
		// Page start and end calls, here and in onPause, must stay paired under the same page name
		// so the analytics library can time each visit.
		MobclickAgent.onPageStart("SystemMsgActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SystemMsgActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Shared by both status icons, so tapping either one resends the whole request.
	 */
	private class SystemMsgOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			loadData();
		}

	}

}
