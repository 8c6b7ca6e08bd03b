/*
 * Posts a token and a fixed game id to a forum endpoint, turns the returned "data" array into one
 * string map per thread, and shows them in a pull-to-refresh list. The layout moves between four
 * states: loading bar, list, no-data icon, and no-network icon. loadData drives every state change
 * from its HTTP callbacks, and tapping either icon calls it again to retry. Tapping a row starts
 * FornumActivity with that row's title, subject and tid. Analytics page start and end calls are
 * paired with onResume and onPause.
 */
package com.cyririo.template.personalfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.adapter.MyThreadAdapter;
import com.cyririo.template.utils.CommonJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MyThreadFragment extends Fragment {
	
	private String response;
	private String erron;
	private String msg;
	private Context context;
	
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private MyThreadAdapter mAdapter;
	/**
	 * Replaced by a new list on each HTTP 200 response, and read by the row click listener by
	 * position.
	 */
	private List<HashMap<String, String>> mList;
	private RelativeLayout load_layout;
	private LinearLayout loadingbar;
	private ImageView nodataico;
	private ImageView nonetico;
	/**
	 * Time in milliseconds of the previous row click, accepted or not; it starts at 0, so the
	 * first click always passes.
	 */
	long last_time;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The application context serves the adapter, the toast and the Intent target, so none of
		// them hold this fragment's activity.
		context = MyApplication.getInstance();
		
		View view = inflater.inflate(R.layout.fragment_mythread_layout,
				container, false);
		
		
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		actualListView=mPullRefreshListView.getRefreshableView();		
		load_layout = (RelativeLayout) view
				.findViewById(R.id.load_layout);
		loadingbar = (LinearLayout) view
				.findViewById(R.id.loadingbar);
		nodataico=(ImageView) view.findViewById(R.id.nodataico);
		nonetico=(ImageView) view.findViewById(R.id.nonetico);

		// Every view starts hidden until loadData shows the loading state, and pull gestures are
		// turned off, so a refresh can only come from tapping an icon.
		mPullRefreshListView.setVisibility(View.GONE);
		actualListView.setVisibility(View.GONE);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		load_layout.setVisibility(View.GONE);
		loadingbar.setVisibility(View.GONE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);

		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs here because the views found in onCreateView already exist.
		loadData();
		
		// The no-data and no-network icons both call loadData again as a retry.
		nodataico.setOnClickListener(new MyThreadOnclickListener());
		nonetico.setOnClickListener(new MyThreadOnclickListener());
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// ignore clicks that follow the previous one within 500 ms
				long currentTime = System.currentTimeMillis();
		        // Clicks at 1000 and 1300 ms give 300, so the second is ignored, but last_time
		        // still moves to 1300, so a third at 1700 (400) is ignored too.
		        long d_time=currentTime - last_time;
		        System.out.println(d_time);
		        if (d_time < 500) 
		        { 
		        	last_time=currentTime;
		        	return; 
		        } 
		        else 
		        { last_time=currentTime; }
				
				Intent intent = new Intent();
				// Positions run one ahead of mList, so position 1 reads index 0. A blank forum
				// name falls back to a fixed title.
				if(mList.get(position - 1).get("forumname").equals("")){
					intent.putExtra("title", "我的帖子");
				}else {
					intent.putExtra("title", mList.get(position - 1).get("forumname"));
				}
				
				intent.putExtra("subject", mList.get(position - 1).get("subject"));
				intent.putExtra("tid", mList.get(position - 1).get("tid"));
				intent.setClass(context, FornumActivity.class);
				startActivity(intent);
				
				
			}

		});
		
	}
	
	private void loadData() {
		
		System.out.println("loadData");
		
		// Loading state: the container and loading bar show, while the list and both icons hide
		// until a callback replaces them.
		load_layout.setVisibility(View.VISIBLE);
		loadingbar.setVisibility(View.VISIBLE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);
		mPullRefreshListView.setVisibility(View.GONE);
		actualListView.setVisibility(View.GONE);

		AsyncHttpClient httpClient = new AsyncHttpClient();
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("token", HomeFragmentActivity.token);
		// The page value is always empty and nothing else calls with a page, so only this single
		// request is made.
		map.put("page","");
		
		map.put("gameid", "fgo");
		
		RequestParams params = new RequestParams(map);
		String url = "https://api.bbs.forum.example/index.php?m=forum&c=forumMyThread&a=myThread";

		httpClient.post(url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println("collectcommunity-->" + statusCode);

						if (statusCode == 200) {
							mList = new ArrayList<HashMap<String, String>>();
							try {
								response = new String(responseBody,
										"UTF-8");
								// Drops a leading byte-order mark so the text starts with the JSON
								// itself.
								if (response.startsWith("\ufeff")) {
									response = response.substring(1);

								}
								System.out.println("response-->"
										+ response);
								erron = CommonJsonUtil.getErron(response);
								msg = CommonJsonUtil.getMsg(response);

								JSONObject jb = JSONObject
										.parseObject(response);
								JSONArray dataArray = jb
										.getJSONArray("data");

								// Only "0" fills the list. Any other value shows the server's msg
								// in a toast and falls back to the no-data icon.
								if (erron.equals("0")) {
									HashMap<String, String> data = new HashMap<String, String>();
									for (int i = 0; i < dataArray.size(); i++) {
										// A new map for each row, so the list entries don't share
										// one map.
										data=new HashMap<String, String>();
										JSONObject obj = dataArray
												.getJSONObject(i);
										data.put("tid", obj.getString("tid"));
										data.put("fid", obj.getString("fid"));
										data.put("author", obj.getString("author"));	
										data.put("dateline",obj.getString("dateline"));
										data.put("views",obj.getString("views"));
										data.put("replies",obj.getString("replies"));
										data.put("subject",obj.getString("subject"));
										data.put("forumname",obj.getString("forumname"));

										mList.add(data);
									}

									// An empty data array lands in the else branch and shows the
									// no-data icon rather than an empty list.
									if (mList != null && mList.size() != 0) {

										load_layout.setVisibility(View.GONE);
										loadingbar.setVisibility(View.GONE);
										nodataico.setVisibility(View.GONE);
										nonetico.setVisibility(View.GONE);
										mPullRefreshListView
												.setVisibility(View.VISIBLE);
										actualListView.setVisibility(View.VISIBLE);
										mAdapter = new MyThreadAdapter(
												context, mList);
										actualListView.setAdapter(mAdapter);

									} else {
										
										load_layout.setVisibility(View.VISIBLE);
										loadingbar.setVisibility(View.GONE);
										nodataico.setVisibility(View.VISIBLE);
										mPullRefreshListView.setVisibility(View.GONE);
										actualListView.setVisibility(View.GONE);
										nonetico.setVisibility(View.GONE);

									}

								}else {
									
									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
									load_layout.setVisibility(View.VISIBLE);
									nonetico.setVisibility(View.GONE);
									nodataico.setVisibility(View.VISIBLE);
									loadingbar.setVisibility(View.GONE);
									mPullRefreshListView.setVisibility(View.GONE);
									actualListView.setVisibility(View.GONE);
								}
								
							} catch (Exception e) {

								// Any exception while decoding or parsing shows the same no-data
								// state as a non-200 status.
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
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {

						// A failed request shows the no-network icon, which sets it apart from the
						// no-data cases.
						load_layout.setVisibility(View.VISIBLE);
						nonetico.setVisibility(View.VISIBLE);
						nodataico.setVisibility(View.GONE);
						loadingbar.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.GONE);
						actualListView.setVisibility(View.GONE);
					}
				});
		
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyThreadFragment");
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyThreadFragment");
	}
	
	private class MyThreadOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			loadData();
		
		}

	}
	
}
