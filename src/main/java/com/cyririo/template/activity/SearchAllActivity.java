/*
 * Searches forum threads by keyword, lists them, and loads further result pages as the user
 * scrolls to the end. A tap on the search button posts the query for page 1. A good response
 * records totalPage, resets page, stores the query in keyword, and builds a fresh list and
 * adapter. When the last row becomes visible, loadMoreData asks for the next page with the stored
 * keyword and appends its rows to the same list; loadsuccess lets only one such request run at a
 * time. page, totalpage, keyword and searchnewList are shared by the search click, the scroll
 * listener, loadMoreData and the item click, which opens the chosen thread in FornumActivity.
 */
package com.cyririo.template.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.cyririo.template.adapter.CommunityAdapter;
import com.cyririo.template.adapter.CommunityInfoAdapter;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.UProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class SearchAllActivity extends BaseActivity {
	private FrameLayout head_back_btn;// 头部返回按钮
	private TextView head_title;// 标题

	private PullToRefreshListView all_list;
	private ListView main_list;
	private View footerview;
	private LinearLayout list_layout;
	private CommunityAdapter communityAdapter;
	private List<HashMap<String, String>> communityList;
	private EditText search_view;
	private ImageView ico_clear;
	private FrameLayout search_btn;
	private TextView search_text;
	/**
	 * Time of the last tap, whether accepted or ignored, shared by the search button and the list
	 * item clicks. Example: a row tapped within 500 ms of a search tap is ignored too.
	 */
	private long last_time;
	/**
	 * The page last loaded. It starts at 1 and each successful new search sets it back to 1.
	 * loadMoreData raises it before sending and lowers it again when that request fails.
	 */
	private int page = 1;
	private UProgressDialog progressDialog;
	/**
	 * False while a load-more request is out, so further last-item events do not start another
	 * one.
	 */
	private boolean loadsuccess = true;
	/**
	 * searchList is rebuilt by every response. searchnewList is the list the adapter shows. After
	 * a new search both refer to the same list; a later page builds its own searchList and appends
	 * it into searchnewList.
	 */
	private List<HashMap<String, String>> searchList;
	private List<HashMap<String, String>> searchnewList;
	private CommunityInfoAdapter mAdapter;
	/**
	 * Page count from the last successful first-page search, compared with page to decide whether
	 * more can be loaded. It stays 0 until a search succeeds, so scrolling loads nothing before
	 * then.
	 */
	private int totalpage;
	/**
	 * The query of the search now shown. Later pages are asked for it, whatever the field holds.
	 */
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_layout);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("搜索");

		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SearchAllActivity.this.finish();
			}

		});

		search_view = (EditText) findViewById(R.id.search_view);
		search_view.setTypeface(Typeface.MONOSPACE);
		ico_clear = (ImageView) findViewById(R.id.ico_clear);
		// The clear icon starts hidden; the text watcher shows it only while the field holds text.
		ico_clear.setVisibility(View.GONE);
		ico_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_view.setText("");
			}
		});

		search_view.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!search_view.getText().toString().equals("")) {
					ico_clear.setVisibility(View.VISIBLE);
				} else
					ico_clear.setVisibility(View.GONE);
			};

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			};

			public void afterTextChanged(Editable s) {
			};
		});

		search_btn = (FrameLayout) findViewById(R.id.search_btn);
		search_text = (TextView) findViewById(R.id.search_text);
		search_text.setTypeface(Typeface.MONOSPACE);
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The list is made visible on every tap, even when the tap is ignored or the field
				// is empty.
				all_list.setVisibility(View.VISIBLE);
				list_layout.setVisibility(View.VISIBLE);
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				// ignore repeated taps within 300 ms
				if (d_time < 300) {
					last_time = current_time;
				} else {
					last_time = current_time;
					if (search_view.getText().toString().equals("")) {
						Toast.makeText(SearchAllActivity.this, "请输入搜索内容",
								Toast.LENGTH_SHORT).show();
					} else {
						progressDialog = new UProgressDialog(
								SearchAllActivity.this, "魔王正在努力搜索中..");
						progressDialog.show();
						// The query is captured in a final local so the handler stores the text
						// that was actually sent, not whatever the field holds when the response
						// arrives.
						final String kw = search_view.getText().toString();
						AsyncHttpClient httpClient = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						params.put("token", HomeFragmentActivity.token);
						params.put("kw", kw);
						params.put("gameid", "fgo");
						// A new search always asks for page 1; later pages come only from
						// loadMoreData.
						params.put("page", "1");
						httpClient
								.post("https://api.forum.example/index.php?m=search&c=search&a=searchForum",
										params, new AsyncHttpResponseHandler() {

											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers,
													byte[] responseBody) {
												System.out.println(statusCode);
												if (statusCode == 200) {
													String response;
													try {
														response = new String(
																responseBody,
																"UTF-8");
														// strip a leading byte order mark
														if (response
																.startsWith("\ufeff")) {
															response = response
																	.substring(1);
														}
														System.out
																.println(response);
														String erron = CommonJsonUtil
																.getErron(response);
														String msg = CommonJsonUtil
																.getMsg(response);
														// A fresh list for each response, so a new search
														// replaces the earlier results rather than adding to
														// them.
														searchList = new ArrayList<HashMap<String, String>>();
														if (erron.equals("0")) {
															JSONObject jb = JSONObject
																	.parseObject(response);
															JSONArray dataArray = jb
																	.getJSONArray("data");
															// A missing or non-numeric totalPage makes parseInt
															// throw, which lands in the catch and shows the
															// failure toast. Example: "3" sets totalpage to 3,
															// so scrolling can then load pages 2 and 3.
															totalpage=Integer.parseInt(jb.getString("totalPage"));
															// page and keyword are reset only after a successful
															// response, so a failed new search leaves the
															// earlier paging state in place.
															page = 1;
															keyword = kw;
															// Each data entry is copied into a map of strings
															// under the same keys that loadMoreData uses. A key
															// missing from the JSON is stored with a null value.
															for (int i = 0; i < dataArray
																	.size(); i++) {
																HashMap<String, String> dataMap = new HashMap<String, String>();
																dataMap.put(
																		"tid",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"tid"));
																dataMap.put(
																		"fid",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"fid"));
																dataMap.put(
																		"groupname",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"groupname"));
																dataMap.put(
																		"author",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"author"));
																dataMap.put(
																		"authorid",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"authorid"));
																dataMap.put(
																		"authoravatar",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"authoravatar"));
																dataMap.put(
																		"subject",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"subject"));
																dataMap.put(
																		"dateline",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"dateline"));
																dataMap.put(
																		"lastpost",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"lastpost"));
																dataMap.put(
																		"lastposter",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"lastposter"));
																dataMap.put(
																		"views",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"views"));
																dataMap.put(
																		"replies",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"replies"));
																dataMap.put(
																		"forumname",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"forumname"));
																dataMap.put(
																		"displayorder",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"displayorder"));
																dataMap.put(
																		"typeid",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"typeid"));
																dataMap.put(
																		"digest",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"digest"));
																dataMap.put(
																		"attachment",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"attachment"));
																dataMap.put(
																		"timage",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"timage"));
																dataMap.put(
																		"sharetimes",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"sharetimes"));
																dataMap.put(
																		"message",
																		dataArray
																				.getJSONObject(
																						i)
																				.getString(
																						"message"));
																searchList
																		.add(dataMap);
															}

															// searchnewList now refers to this search's list,
															// and a new adapter is set, so only this search's
															// rows are shown.
															searchnewList = searchList;
															mAdapter = new CommunityInfoAdapter(
																	SearchAllActivity.this,
																	searchnewList);
															main_list
																	.setAdapter(mAdapter);

														} else {
															// The server reported an error code other than "0":
															// its message is shown and the previous results stay
															// on screen.
															Toast.makeText(
																	SearchAllActivity.this,
																	msg,
																	Toast.LENGTH_SHORT)
																	.show();
														}

													} catch (Exception e) {
														// Decoding or JSON parsing failures, including a bad
														// totalPage, end here.
														Toast.makeText(
																SearchAllActivity.this,
																"搜索失败，请重试",
																Toast.LENGTH_SHORT)
																.show();
													}
												} else {
													Toast.makeText(
															SearchAllActivity.this,
															"搜索失败，请重试",
															Toast.LENGTH_SHORT)
															.show();
												}

												// Reached after every onSuccess path, so the dialog
												// is dismissed whatever the outcome.
												if (progressDialog.isShowing()) {
													progressDialog.dismiss();
												}
											}

											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													byte[] responseBody,
													Throwable error) {
												Toast.makeText(
														SearchAllActivity.this,
														"搜索失败，请重试",
														Toast.LENGTH_SHORT)
														.show();
												if (progressDialog.isShowing()) {
													progressDialog.dismiss();
												}
											}
										});
					}
				}

			}
		});

		list_layout = (LinearLayout) findViewById(R.id.list_layout);
		all_list = (PullToRefreshListView) findViewById(R.id.all_list);
		// Pull-to-refresh is switched off; the widget is used for its last-item-visible callback.
		all_list.setMode(PullToRefreshBase.Mode.DISABLED);
		main_list = all_list.getRefreshableView();
		all_list.setVisibility(View.GONE);
		list_layout.setVisibility(View.GONE);
		LayoutInflater inflaterheader = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The load-more footer is added here in onCreate. The scroll listener and loadMoreData
		// remove it once page reaches totalpage.
		footerview = inflaterheader.inflate(R.layout.load_more, null);
		main_list.addFooterView(footerview);

		all_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Example: with totalpage 3, reaching the end at page 1 or 2 starts a load. At
				// page 3 the footer is removed instead.
				if (page < totalpage) {
					if (loadsuccess) {
						loadsuccess = false;
						loadMoreData();
					}
				} else {
					main_list.removeFooterView(footerview);
				}

			}
		});

		main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				// A 500 ms window, measured against the last_time that the search button also
				// updates.
				if (d_time < 500) {
					last_time = current_time;
				} else {
					last_time = current_time;
					Intent intent = new Intent();
					// Item positions run one ahead of list indices: position 1 reads searchnewList
					// index 0. The load-more footer, one past the last row, opens nothing.
					if (searchnewList == null || position > searchnewList.size()) return;
					intent.putExtra("title", searchnewList.get(position - 1)
							.get("forumname"));
					intent.putExtra("tid", searchnewList.get(position - 1).get(
							"tid"));
					intent.setClass(SearchAllActivity.this, FornumActivity.class);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Raises page before sending, so the request asks for the next page with the stored keyword,
	 * not the field text. Every failure path lowers page again, so the same page is asked for on
	 * the next scroll: a non-"0" code, an exception, a non-200 status or onFailure. Both handlers
	 * set loadsuccess back to true at the end, which allows the next request.
	 */
	private void loadMoreData() {
		page++;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("kw", keyword);
		params.put("gameid", "fgo");
		params.put("page", page + "");
		httpClient.post("https://api.forum.example/index.php?m=search&c=search&a=searchForum", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println(statusCode);
						if (statusCode == 200) {
							String response;
							try {
								response = new String(responseBody, "UTF-8");
								// strip a leading byte order mark
								if (response.startsWith("\ufeff")) {
									response = response.substring(1);
								}
								System.out.println(response);
								String erron = CommonJsonUtil.getErron(response);
								// A list holding only this page's rows, appended below once it is
								// built.
								searchList = new ArrayList<HashMap<String, String>>();
								if (erron.equals("0")) {
									JSONObject jb = JSONObject
											.parseObject(response);
									JSONArray dataArray = jb
											.getJSONArray("data");
									for (int i = 0; i < dataArray.size(); i++) {
										HashMap<String, String> dataMap = new HashMap<String, String>();
										dataMap.put("tid",
												dataArray.getJSONObject(i)
														.getString("tid"));
										dataMap.put("fid",
												dataArray.getJSONObject(i)
														.getString("fid"));
										dataMap.put("groupname", dataArray
												.getJSONObject(i).getString(
														"groupname"));
										dataMap.put("author",
												dataArray.getJSONObject(i)
														.getString("author"));
										dataMap.put("authorid",
												dataArray.getJSONObject(i)
														.getString("authorid"));
										dataMap.put("authoravatar", dataArray
												.getJSONObject(i).getString(
														"authoravatar"));
										dataMap.put("subject",
												dataArray.getJSONObject(i)
														.getString("subject"));
										dataMap.put("dateline",
												dataArray.getJSONObject(i)
												.getString("dateline"));
										dataMap.put("lastpost",
												dataArray.getJSONObject(i)
														.getString("lastpost"));
										dataMap.put("lastposter",
												dataArray.getJSONObject(i)
														.getString("lastposter"));
										dataMap.put("views",
												dataArray.getJSONObject(i)
														.getString("views"));
										dataMap.put("replies",
												dataArray.getJSONObject(i)
														.getString("replies"));
										dataMap.put("forumname",
												dataArray.getJSONObject(i)
														.getString("forumname"));
										dataMap.put("displayorder", dataArray
												.getJSONObject(i).getString(
														"displayorder"));
										dataMap.put("typeid",
												dataArray.getJSONObject(i)
														.getString("typeid"));
										dataMap.put("digest",
												dataArray.getJSONObject(i)
														.getString("digest"));
										dataMap.put("attachment",
												dataArray.getJSONObject(i)
														.getString("attachment"));
										dataMap.put("timage",
												dataArray.getJSONObject(i)
														.getString("timage"));
										dataMap.put("sharetimes", dataArray
												.getJSONObject(i).getString(
														"sharetimes"));
										dataMap.put("message",
												dataArray.getJSONObject(i)
														.getString("message"));
										searchList.add(dataMap);
									}
									// Appends to the list the adapter already holds, then notifies
									// it, so the earlier rows stay and the new ones follow them.
									searchnewList.addAll(searchList);
									mAdapter.notifyDataSetChanged();
								} else {
									page--;
								}

							} catch (Exception e) {
								page--;
							}
						} else {
							page--;
						}

						// Checked after every onSuccess outcome. Example: with totalpage 2, once
						// page 2 has loaded, 2 >= 2 removes the footer and shows the no-more-data
						// toast.
						if (page>=totalpage) {
							main_list.removeFooterView(footerview);
							Toast.makeText(SearchAllActivity.this, "没有更多数据了",
									Toast.LENGTH_SHORT).show();
						}
						loadsuccess = true;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Rolls page back, shows the busy message and unlocks loading; the footer
						// is left in place, so the next scroll retries the same page.
						page--;
						Toast.makeText(SearchAllActivity.this, "网络繁忙，请稍后再试哟~",
								Toast.LENGTH_SHORT).show();
						loadsuccess = true;
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start and resume here pair with the page end and pause in onPause, so each
		// visit is timed.
		MobclickAgent.onPageStart("SearchAllActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchAllActivity");
		MobclickAgent.onPause(this);
	}
}
