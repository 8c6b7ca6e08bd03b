/*
 * Shows the user's favorited forum sections in a grid, loaded by a POST that carries
 * HomeFragmentActivity's token. onCreateView hides every view, and onActivityCreated wires the
 * listeners and then calls loadData. The response handler switches between four states: loading,
 * grid, no-data icon and no-network icon. Tapping either icon reruns loadData. A long press opens
 * a dialog whose delete button posts a removal request and, on success, removes the row from mList
 * and refreshes mAdapter, so that list and adapter must be the pair built by the last load.
 */
package com.cyririo.template.personalfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.fgo.R;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.adapter.CommunityAdapter;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.OperDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CollectCommunityFragment extends Fragment {

	/**
	 * Set in onCreateView from MyApplication, and used for every toast and for building the
	 * adapter.
	 */
	private Context context;

	// 加载动画
	private RelativeLayout load_layout;

	private LinearLayout loadingbar;

	// 网络状况的图标
	private ImageView nodataico;

	private ImageView nonetico;

	/**
	 * response, erron and msg hold parts of the last list response. The delete handler also shows
	 * msg when its status is not 200.
	 */
	private String response;

	private String erron;

	private String msg;

	/**
	 * One map per favorite. A 200 response replaces the list, and a successful delete shrinks it
	 * in place.
	 */
	private CommunityAdapter mAdapter;
	private List<HashMap<String, String>> mList;
	private GridView community_grid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = MyApplication.getInstance();
		View view = inflater.inflate(
				R.layout.fragment_collectcommunity_layout, container, false);

		// 加载动画
		load_layout = (RelativeLayout) view.findViewById(R.id.load_layout);

		loadingbar = (LinearLayout) view.findViewById(R.id.loadingbar);

		// 网络状况的图标
		nodataico = (ImageView) view.findViewById(R.id.nodataico);

		nonetico = (ImageView) view.findViewById(R.id.nonetico);

		community_grid = (GridView) view.findViewById(R.id.community_grid);

		// Everything starts hidden; loadData, called from onActivityCreated, then shows the
		// loading views.
		load_layout.setVisibility(View.GONE);
		loadingbar.setVisibility(View.GONE);

		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);

		community_grid.setVisibility(View.GONE);
		System.out.println("loadData");

		return view;
	}

	/**
	 * Milliseconds of the previous grid tap. It is 0 until the first tap.
	 */
	long last_time;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 无数据点击事件
		nodataico.setOnClickListener(new CollectOnclickListener());

		// 无网络点击事件
		nonetico.setOnClickListener(new CollectOnclickListener());

		community_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Gap since the previous tap: taps at 10000 and 10300 give 300, which is under 500
				// and returns early. Either way, last_time moves to this tap.
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				if (d_time < 500) {
					last_time = current_time;
					return;
				}

				last_time = current_time;
				return;
			}
		});

		community_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// A new dialog opens for each long press. Only a btn_delete click acts; other ids
				// fall to default.
				final OperDialog dialog = new OperDialog(getActivity(), 0);
				dialog.show();
				dialog.setListener(new OperDialog.OperDialogListener() {

					@Override
					public void onDismiss() {
					}

					@Override
					public void onClick(View v) {

						switch (v.getId()) {

						case R.id.btn_delete:
							// 删除收藏的版块
							AsyncHttpClient httpClient = new AsyncHttpClient();
							// checkall is sent as 1, and favorite carries the favid of the row at
							// the position captured by the long press.
							RequestParams params = new RequestParams();
							params.put("token", HomeFragmentActivity.token);
							params.put("checkall", "1");
							params.put("favorite", mList.get(position)
									.get("favid"));
							httpClient
									.post("https://api.forum.example//index.php?m=home&c=favorite&a=favoriteDel",
											params,
											new AsyncHttpResponseHandler() {
												@Override
												public void onSuccess(
														int statusCode, Header[] headers,
														byte[] responseBody) {
													// Only status 200 parses the body. Any other status
													// shows the msg field, which holds the text from the
													// last list load.
													if (statusCode == 200) {

														try {
															String response = new String(
																	responseBody,
																	"UTF-8");

															String erron = CommonJsonUtil
																	.getErron(response);
															String msg = CommonJsonUtil
																	.getMsg(response);
															Toast.makeText(
																	context,
																	msg,
																	Toast.LENGTH_SHORT)
																	.show();
															// The toast shows in every case, but the row is
															// removed only when erron is 0. position comes from
															// the long press, so mList must not have been
															// reloaded in between.
															if (erron
																	.equals("0")) {
																mList.remove(position);
																mAdapter.notifyDataSetChanged();
															}

														} catch (Exception e) {
															Toast.makeText(
																	context,
																	"删除失败，请稍后重试",
																	Toast.LENGTH_SHORT)
																	.show();
															e.printStackTrace();
														}
													} else {
														Toast.makeText(
																context,
																msg,
																Toast.LENGTH_SHORT)
																.show();
													}
												}

												@Override
												public void onFailure(
														int statusCode, Header[] headers,
														byte[] responseBody,
														Throwable error) {

													Toast.makeText(context,
															"删除失败，请稍后重试",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
							// Dismissed as soon as the request is queued; the response arrives
							// later without needing the dialog.
							dialog.dismiss();

							break;

						default:
							break;
						}
					}

				});
				// Returning true marks the long press as handled.
				return true;
			}
		});

		// Runs after the listeners are set, so the icons can retry if this first load fails.
		loadData();
	}

	private class CollectOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			loadData();
		}
	}

	/**
	 * 初始化数据信息
	 */
	private void loadData() {
		// Enters the loading state, then posts token, an empty page and pagesize, and gameid. Each
		// path of the handler leaves exactly one of the grid, the no-data icon or the no-network
		// icon visible, with load_layout kept up behind the icons. Each call makes a new client,
		// so calls can overlap.
		System.out.println("loadData");
		load_layout.setVisibility(View.VISIBLE);
		loadingbar.setVisibility(View.VISIBLE);

		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);

		community_grid.setVisibility(View.GONE);

		AsyncHttpClient httpClient = new AsyncHttpClient();
		Map<String, String> map = new HashMap<String, String>();

		map.put("token", HomeFragmentActivity.token);
		map.put("page", "");
		map.put("pagesize", "");
		map.put("gameid", "fgo");

		RequestParams params = new RequestParams(map);

		httpClient
				.post("https://api.forum.example/index.php?m=home&c=favorite&a=favoriteList&type=forum",
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {

								System.out.println("collectcommunity-->" + statusCode);
								if (statusCode == 200) {

									// A fresh list replaces the old one before parsing. The old
									// adapter keeps the previous list until a new one is bound.
									mList = new ArrayList<HashMap<String, String>>();

									try {
										response = new String(responseBody, "UTF-8");

										// UTF-8格式可能会补0xFEFF导致ERROR
										// ,必须进行转码操作
										if (response.startsWith("\ufeff")) {
											response = response
													.substring(1);
										}

										System.out
												.println("response-->" + response);

										erron = CommonJsonUtil
												.getErron(response);
										msg = CommonJsonUtil.getMsg(response);

										// data.favoriteList is read before erron is checked. A
										// body without data makes the next line fail, and the
										// catch shows the no-data icon instead of the server
										// message.
										JSONObject response_obj = JSONObject
												.parseObject(response);

										JSONObject data_obj = response_obj.getJSONObject("data");
										JSONArray favoriteList = data_obj.getJSONArray("favoriteList");

										if (erron.equals("0")) {

											HashMap<String, String> dataMap = new HashMap<String, String>();
											// Each entry becomes a map keyed imgurl, title, favid,
											// fid, threads, todayposts, yesterdayposts and gameid.
											// A key missing from the entry is stored as null.
											for (int i = 0; i < favoriteList
													.size(); i++) {
												dataMap = new HashMap<String, String>();
												JSONObject obj = favoriteList
														.getJSONObject(i);

												dataMap.put("imgurl",
														obj.getString("icon"));
												dataMap.put("title",
														obj.getString("forumname"));

												dataMap.put("favid",
														obj.getString("favid"));
												dataMap.put("fid",
														obj.getString("fid"));
												// 帖子总数
												dataMap.put("threads",
														obj.getString("threads"));

												dataMap.put("todayposts",
														obj.getString("todayposts"));
												dataMap.put(
														"yesterdayposts",
														obj.getString(
																"yesterdayposts"));

												dataMap.put("gameid",
														obj.getString("gameid"));
												mList.add(dataMap);

											}

											// An empty favorite list counts as no data, and
											// tapping the icon reloads.
											if (mList != null
													&& mList.size() != 0) {
												load_layout
														.setVisibility(View.GONE);
												loadingbar
														.setVisibility(View.GONE);

												nodataico
														.setVisibility(View.GONE);
												nonetico.setVisibility(View.GONE);

												community_grid
														.setVisibility(View.VISIBLE);

												// A new adapter is built on each load, bound to this
												// mList, which the delete path edits in place.
												mAdapter = new CommunityAdapter(
														context, mList);
												community_grid
														.setAdapter(mAdapter);

											} else {
												load_layout
														.setVisibility(View.VISIBLE);
												loadingbar
														.setVisibility(View.GONE);

												nodataico
														.setVisibility(View.VISIBLE);
												community_grid
														.setVisibility(View.GONE);
												nonetico.setVisibility(View.GONE);
											}
										} else {

											// A nonzero erron toasts the server message and shows
											// the same state as an empty list.
											Toast.makeText(context, msg,
													Toast.LENGTH_SHORT).show();

											load_layout
													.setVisibility(View.VISIBLE);

											nonetico.setVisibility(View.GONE);
											nodataico
													.setVisibility(View.VISIBLE);

											loadingbar
													.setVisibility(View.GONE);
											community_grid
													.setVisibility(View.GONE);
										}

									} catch (Exception e) {
										load_layout.setVisibility(View.VISIBLE);

										nonetico.setVisibility(View.GONE);
										nodataico.setVisibility(View.VISIBLE);

										loadingbar.setVisibility(View.GONE);
										community_grid
												.setVisibility(View.GONE);

										e.printStackTrace();
									}
								} else {

									// A non-200 status in the success callback is treated as no
									// data, not as a network failure.
									load_layout.setVisibility(View.VISIBLE);

									nodataico.setVisibility(View.VISIBLE);
									loadingbar.setVisibility(View.GONE);
									nonetico.setVisibility(View.GONE);
									community_grid.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {

								// Only a failed request shows the no-network icon.
								load_layout.setVisibility(View.VISIBLE);

								nonetico.setVisibility(View.VISIBLE);
								nodataico.setVisibility(View.GONE);

								loadingbar.setVisibility(View.GONE);
								community_grid.setVisibility(View.GONE);
							}
						});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the same page name as the onPageEnd call in onPause, so each start is paired with
		// an end.
		MobclickAgent.onPageStart("CollectCommunityFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CollectCommunityFragment");
	}

}
