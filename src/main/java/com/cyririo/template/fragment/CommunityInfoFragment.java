/*
 * Builds a forum screen as a fragment: a list header with an image carousel and up to three pinned
 * posts, then a paged, pull-to-refresh list of posts, plus a title-bar button that opens the
 * new-post screen. Loading starts in getHeaderData, which takes the forum id and title from a
 * cached or fetched menu response and then runs the carousel, pinned-post and post-list loaders.
 * Each loader shows its cached JSON file when one exists and fetches from the network when none
 * exists or the device is online, rewriting the cache from good responses. Shared fields carry
 * state between the asynchronous callbacks: fid and title feed every forum request and intent,
 * perm from the post-list response decides what a long press offers, and page, totalpage and
 * loadsuccess drive paging. Pin, unpin and delete requests reload the carousel, pinned posts and
 * first page when the server reports success.
 */
package com.cyririo.template.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.fgo.R;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.AccuseActivity;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.NewPostActivity;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.adapter.CommunityInfoAdapter;
import com.cyririo.template.modules.CommunityHeaderBean;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.modules.CommunitySubMenuBean;
import com.cyririo.template.modules.IndexHeaderBean;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.OperDialog;
import com.cyririo.template.views.UProgressDialog;
import com.cyririo.template.views.viewpager.Animations.DescriptionAnimation;
import com.cyririo.template.views.viewpager.Indicators.PagerIndicator;
import com.cyririo.template.views.viewpager.SliderLayout;
import com.cyririo.template.views.viewpager.SliderTypes.BaseSliderView;
import com.cyririo.template.views.viewpager.SliderTypes.DefaultSliderView;
import com.cyririo.template.views.viewpager.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CommunityInfoFragment extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    private List<CommunitySubMenuBean> submenudataList;
    private List<CommunityMenuBean> menudataList;
    /**
     * Directory for cached JSON responses on external storage. Each loader writes one file here,
     * named with a fixed prefix plus gameid, and reads it back on the next start so content
     * appears before the network answers.
     */
    private String localFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FgoWiki/temp_data/";
    private String type = "";
    private List<IndexHeaderBean> activityList;
    private String fid = "";
    private String title = "";
    private CommunityHeaderBean communityHeaderBean;
    /**
     * Posts shown in the list, and the same list object handed to mAdapter. A first-page load
     * replaces it and loadMoreData appends to it; the click handlers index it with position - 2.
     */
    private List<HashMap<String, String>> newList;
    private List<HashMap<String,String>> mList;
    /**
     * Pinned posts from the most recent pinned-post response; the top1, top2 and top3 rows read
     * entries 0, 1 and 2 of it when tapped or long-pressed.
     */
    private List<HashMap<String,String>> headerList;
    private CommunityInfoAdapter mAdapter;
    /**
     * Number of the last page of posts loaded, starting at 1. refreshData resets it to 1 and
     * loadMoreData advances it, rolling it back on failure. totalpage holds the page count from
     * the last first-page response and stays 0 until one is parsed.
     */
    private int page =1;
    private String pagesize = "10";
    private int totalpage;
    /**
     * False while a load-more request is in flight, so the last-item handler starts at most one
     * such request at a time; both loadMoreData callbacks set it back to true.
     */
    private boolean loadsuccess = true;
    /**
     * Flag from the latest post-list response, read by the long-press handlers. "0" or null leaves
     * the pinned strip's long press inactive and gives post rows OperDialog mode 1 or 5; any other
     * value enables unpinning and mode 3. A response without the key sets it to null.
     */
    private String perm = "0";
    public static ArrayList<HashMap<String, String>> postList;
    private View footerview;
    private FrameLayout head_action_btn;
    private FrameLayout head_back_btn;
    private TextView head_text_action;
    private TextView head_title;
    private ListView actualListView;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Used in the menu request path and in every cache file name, so each value gets its own set
     * of cache files.
     */
    private String gameid = "fgo";
    private LinearLayout top1;
    private LinearLayout top2;
    private LinearLayout top3;
    private TextView top1_title;
    private TextView top2_title;
    private TextView top3_title;
    private LinearLayout top_layout;
    /**
     * Inflates the layout and sets up the title bar: the back button is hidden and the action
     * button is shown with a monospace label. Only view lookups happen here; listeners, the list's
     * header and footer, and all loading are set up in onActivityCreated, which runs after this
     * view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.communityinfo_layout, container, false);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        head_title = (TextView)view.findViewById(R.id.head_title);
        head_title.setText("魔术协会");
        head_back_btn = (FrameLayout)view.findViewById(R.id.head_back_btn);
        head_back_btn.setVisibility(View.GONE);
        head_action_btn = (FrameLayout)view.findViewById(R.id.head_action_btn);
        head_action_btn.setVisibility(View.VISIBLE);
        head_text_action = (TextView)view.findViewById(R.id.head_text_action);
        head_text_action.setTypeface(Typeface.MONOSPACE);
        head_text_action.setText("发帖");
        return view;
    }
    /**
     * Time in milliseconds of the last tap seen by any tap handler in this fragment. It starts at
     * 0, so the first tap always passes the 500 ms check. Because every handler shares it, a tap
     * on a pinned post and a tap on a list row less than 500 ms apart count as one burst and the
     * second is dropped.
     */
    long last_time;
    /**
     * Wires every listener and adds the list's header and footer, then starts loading through
     * getHeaderData. Header and footer are added before any adapter is set, which ListView
     * requires on older platform versions; the click handlers below treat list positions 0 and 1
     * as header rows, so the first post is at position 2.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        head_action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tap guard repeated in each tap handler: a tap less than 500 ms after the
                // previous one is dropped, and last_time moves forward in both branches. Example:
                // taps at 10000, 10300 and 10700 ms open the screen once, because each later tap
                // is measured against the tap just before it (300 and 400 ms), not against the one
                // that opened the screen.
                long current_time = System.currentTimeMillis();
                long d_time = current_time - last_time;
                System.out.println(d_time);
                if(d_time<500){
                    last_time = current_time;
                }else{
                    last_time = current_time;
                    Intent intent = new Intent();
                    intent.putExtra("title",title);
                    intent.putExtra("fid",fid);
                    intent.setClass(getActivity(), NewPostActivity.class);
                    // Request code 1 is what onActivityResult matches to reload the screen when
                    // the new-post screen returns RESULT_OK. The current title and fid go with it,
                    // so the post targets the forum taken from the menu data; before that data
                    // arrives both are still empty strings.
                    startActivityForResult(intent,1);
                }
            }
        });
        //加载header，footer
        actualListView = mPullRefreshListView.getRefreshableView();
        // The load-more footer is attached from the start. It is removed once the last page is
        // reached or known, and refreshData puts it back when the last known totalpage is above 1.
        footerview = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.load_more, null);
        actualListView.addFooterView(footerview);
        View headerView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.community_header_item_wa, null);
        mSlider = (SliderLayout) headerView.findViewById(R.id.slider);
        // The carousel spans the full screen width at an 8:3 width-to-height ratio, computed in
        // integer arithmetic: a width of 1080 gives a height of 1080 * 3 / 8 = 405 pixels.
        RelativeLayout.LayoutParams rsParams = new RelativeLayout.LayoutParams(MyApplication.getWidth(), MyApplication.getWidth()*3/8);
        mSlider.setLayoutParams(rsParams);
        PagerIndicator pagerIndicator = (PagerIndicator) headerView.findViewById(R.id.custom_indicator);
        mSlider.setCustomIndicator(pagerIndicator);
        mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mSlider.setCustomAnimation(new DescriptionAnimation());
        mSlider.setDuration(3500);
        // Page changes are reported to this fragment, whose three page-change callbacks are empty.
        // Indicator, transformer, description animation and the 3500 ms duration are set while the
        // slider is still empty; slides are added later by the carousel loaders.
        mSlider.addOnPageChangeListener(this);
        top_layout = (LinearLayout)headerView.findViewById(R.id.top_layout);
        top1 = (LinearLayout)headerView.findViewById(R.id.top1);
        top2 = (LinearLayout)headerView.findViewById(R.id.top2);
        top3 = (LinearLayout)headerView.findViewById(R.id.top3);
        top1_title = (TextView)headerView.findViewById(R.id.top1_title);
        top1_title.setTypeface(Typeface.MONOSPACE);
        top2_title = (TextView)headerView.findViewById(R.id.top2_title);
        top2_title.setTypeface(Typeface.MONOSPACE);
        top3_title = (TextView)headerView.findViewById(R.id.top3_title);
        top3_title.setTypeface(Typeface.MONOSPACE);
        // Added with selectable set to false, so taps on the carousel or the pinned strip never
        // reach the list's item click handler; those views have their own listeners.
        actualListView.addHeaderView(headerView, null, false);
        // Called only after every header view has been found, because the cached path runs the
        // carousel and pinned-post loaders synchronously and they write straight into mSlider,
        // top_layout and the pinned title views.
        getHeaderData();
        // Opens the first pinned post with the forum title. headerList is filled by the
        // pinned-post loaders, which make top1 visible only when at least one entry exists, so
        // index 0 is present whenever the loaders have shown this row.
        top1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long current_time = System.currentTimeMillis();
                long d_time = current_time - last_time;
                System.out.println(d_time);
                if(d_time<500){
                    last_time = current_time;
                }else{
                    last_time = current_time;
                    Intent intent = new Intent();
                    intent.putExtra("title", title);
                    intent.putExtra("tid", headerList.get(0).get("tid"));
                    intent.setClass(getActivity(), FornumActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Long press on a pinned post offers unpinning only when perm is non-null and not "0".
        // Returning true consumes the press so no click follows; returning false for everyone else
        // lets the press fall through to normal click handling.
        top1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(perm != null && !perm.equals("0")){
                    final OperDialog dialog = new OperDialog(
                            getActivity(), 4);
                    dialog.show();
                    dialog.setListener(new OperDialog.OperDialogListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.btn_top:
                                    // Only btn_top is handled; its tid comes from headerList at
                                    // this row's index, so the post unpinned is the one whose
                                    // subject top1 shows.
                                    cancelTopThread(headerList.get(0).get("tid"));
                                    dialog.dismiss();
                                    break;
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                    return true;
                }

                return false;
            }
        });
        // Same tap and long-press handling as top1, using the second pinned entry; top3 below does
        // the same with the third.
        top2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long current_time = System.currentTimeMillis();
                long d_time = current_time - last_time;
                System.out.println(d_time);
                if(d_time<500){
                    last_time = current_time;
                }else{
                    last_time = current_time;
                    Intent intent = new Intent();
                    intent.putExtra("title", title);
                    intent.putExtra("tid", headerList.get(1).get("tid"));
                    intent.setClass(getActivity(), FornumActivity.class);
                    startActivity(intent);
                }
            }
        });
        top2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(perm != null && !perm.equals("0")){
                    final OperDialog dialog = new OperDialog(
                            getActivity(), 4);
                    dialog.show();
                    dialog.setListener(new OperDialog.OperDialogListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.btn_top:
                                    cancelTopThread(headerList.get(1).get("tid"));
                                    dialog.dismiss();
                                    break;
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                    return true;
                }

                return false;
            }
        });
        top3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long current_time = System.currentTimeMillis();
                long d_time = current_time - last_time;
                System.out.println(d_time);
                if(d_time<500){
                    last_time = current_time;
                }else{
                    last_time = current_time;
                    Intent intent = new Intent();
                    intent.putExtra("title", title);
                    intent.putExtra("tid", headerList.get(2).get("tid"));
                    intent.setClass(getActivity(), FornumActivity.class);
                    startActivity(intent);
                }
            }
        });
        top3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(perm != null && !perm.equals("0")){
                    final OperDialog dialog = new OperDialog(
                            getActivity(), 4);
                    dialog.show();
                    dialog.setListener(new OperDialog.OperDialogListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.btn_top:
                                    cancelTopThread(headerList.get(2).get("tid"));
                                    dialog.dismiss();
                                    break;
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                    return true;
                }

                return false;
            }
        });
        mPullRefreshListView.getLoadingLayoutProxy(true, true).setTextTypeface(Typeface.MONOSPACE);
        // A pull refresh reloads every section: it stamps the last-updated label with the current
        // date and time, then fires the menu, carousel, pinned-post and first-page requests
        // together. They run concurrently, so the pinned-post and list requests send fid as it
        // stands now; a forum id changed by the new menu response is used from the next request
        // on.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = getResources().getString(R.string.timelabel)+ DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getHeaderDataFromUrl(false);
                getTopImageViewFromNet();
                getTopDataFromNet();
                // Only refreshData ends the refreshing state here, calling onRefreshComplete in
                // its success and failure callbacks alike.
                refreshData();
            }
        });
        // Paging trigger. When the last row becomes visible and more pages remain, one load
        // starts; loadsuccess is cleared first so further last-item events during the request
        // start nothing. Otherwise the footer is removed. Example: page 1 of 3 loads page 2, while
        // page 3 of 3 removes the footer. totalpage is 0 until a list response is parsed, so an
        // event before then also removes the footer.
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(page < totalpage){
                    if(loadsuccess){
                        loadsuccess = false;
                        loadMoreData();
                    }
                }else{
                    actualListView.removeFooterView(footerview);
                }
            }
        });
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long current_time = System.currentTimeMillis();
                long d_time = current_time - last_time;
                System.out.println(d_time);
                if(d_time<500){
                    last_time = current_time;
                }else{
                    last_time = current_time;
                    // Rows map to posts by subtracting 2 for the two header rows. The range check
                    // accepts positions 2 through newList.size() + 1 only: with 10 posts loaded,
                    // positions 2 to 11 open posts 0 to 9, while position 12, the load-more
                    // footer, and the header rows do nothing. perm is forwarded with the post id
                    // and subject.
                    if(position > 1 && newList != null && position < newList.size() + 2){
                        Intent intent = new Intent();
                        intent.putExtra("title",title);
                        intent.putExtra("tid",newList.get(position - 2).get("tid"));
                        intent.putExtra("subject", newList.get(position - 2).get("subject"));
                        intent.putExtra("perm", perm);
                        intent.setClass(getActivity(), FornumActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // Long press on a post row opens an OperDialog whose mode depends on the user: a non-null
        // perm other than "0" gives mode 3, otherwise the author's own post, with authorid equal
        // to HomeFragmentActivity.uid, gives mode 5, and anyone else gets mode 1. The listener
        // reacts to btn_accuse, btn_top and btn_delete. The handler returns true for every
        // position, header and footer included, so no long press on this list falls through.
        actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // only rows that belong to posts, not the footer
                if(position > 1 && newList != null && position < newList.size() + 2){
                    final OperDialog dialog;
                    System.out.println("-->" + perm);
                    if(perm != null && !perm.equals("0")){
                        dialog = new OperDialog(getActivity(), 3);
                    }else if(newList.get(position - 2).get("authorid").equals(HomeFragmentActivity.uid)){
                        dialog = new OperDialog(getActivity(), 5);
                    }else{
                        dialog = new OperDialog(getActivity(), 1);
                    }
                    dialog.show();
                    dialog.setListener(new OperDialog.OperDialogListener() {

                        @Override
                        public void onClick(View view) {
                            switch(view.getId()){
                                case R.id.btn_accuse:
                                    Intent intent = new Intent();
                                    // The post id is read from newList when the button is pressed,
                                    // using the position captured when the dialog opened.
                                    intent.putExtra("tid", newList.get(position - 2).get("tid"));
                                    System.out.println(newList.get(position - 2).get("tid"));
                                    intent.setClass(getActivity(), AccuseActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                    break;
                                case R.id.btn_top:
                                    topThread(newList.get(position - 2).get("tid"));
                                    dialog.dismiss();
                                    break;
                                case R.id.btn_delete:
                                    dialog.dismiss();
                                    // Deletion asks twice: the options dialog is closed first,
                                    // then a confirmation alert appears; only its positive button
                                    // calls deleteThread, and the negative button just closes the
                                    // alert.
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage("确定删除该帖吗？")
                                            .setTitle("警告")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    deleteThread(newList.get(position-2).get("tid"));
                                                }
                                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                    break;
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }
                return true;
            }
        });
    }
    /**
     * Asks the server to remove a post, with a progress dialog shown for the duration of the
     * request. The request carries the session token from HomeFragmentActivity, the post id and an
     * empty pid. The delete counts as done only when the response parses and its erron field is
     * "0"; then the carousel, pinned posts and first page are reloaded, so the post disappears
     * from both the pinned strip and the list.
     */
    private void deleteThread(String tid){
        final UProgressDialog progressDialog = new UProgressDialog(getActivity(), "正在删除帖子..");
        progressDialog.show();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("token", HomeFragmentActivity.token);
        params.put("tid", tid);
        params.put("pid", "");
        httpClient.post("https://api.bbs.example/index.php?m=manage&c=thread&a=remove", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A 200 whose body fails to parse, or has no erron so that getString returns null
                // and equals throws, lands in the catch and is reported the same way as a refusal.
                if (statusCode == 200) {
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        System.out.println("-->" + jb.toString());
                        if (jb.getString("erron").equals("0")) {
                            Toast.makeText(getActivity(), "删帖成功!", Toast.LENGTH_SHORT).show();
                            // The three reloads run concurrently and leave the menu data alone, so
                            // fid stays as it is.
                            getTopImageViewFromNet();
                            getTopDataFromNet();
                            refreshData();
                        }else{
                            Toast.makeText(getActivity(), "删帖失败，请稍后重试..", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "删帖失败，请稍后重试..", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "网络连接出错，请稍后重试..", Toast.LENGTH_SHORT).show();
                }
                // Each callback dismisses the progress dialog at its end, whatever branch ran
                // before it.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getActivity(), "网络连接出错，请稍后重试..", Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
    /**
     * Unpins a post: same request fields, progress handling and reload on success as deleteThread,
     * differing only in the endpoint action and the messages. Called from the pinned strip's long
     * press with the tid of the pressed row.
     */
    private void cancelTopThread(String tid){
        final UProgressDialog progressDialog = new UProgressDialog(getActivity(), "取消置顶中..");
        progressDialog.show();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("token", HomeFragmentActivity.token);
        params.put("tid", tid);
        params.put("pid", "");
        httpClient.post("https://api.bbs.example/index.php?m=manage&c=thread&a=stickCancel", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        if (jb.getString("erron").equals("0")) {
                            Toast.makeText(getActivity(), "取消置顶成功!", Toast.LENGTH_SHORT).show();
                            getTopImageViewFromNet();
                            getTopDataFromNet();
                            refreshData();
                        }else{
                            Toast.makeText(getActivity(), "取消置顶失败，请稍候重试..", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "取消置顶失败，请稍候重试..", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "网络连接出错，请稍候重试..", Toast.LENGTH_SHORT).show();
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getActivity(), "网络连接出错，请稍候重试..", Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
    /**
     * Pins a post from the list's long-press menu, with the same request fields and handling as
     * cancelTopThread. On success the pinned strip is reloaded, so it shows whatever pinned list
     * the server now returns.
     */
    private void topThread(String tid){
        final UProgressDialog progressDialog = new UProgressDialog(getActivity(), "置顶中..");
        progressDialog.show();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("token", HomeFragmentActivity.token);
        params.put("tid", tid);
        params.put("pid", "");
        httpClient.post("https://api.bbs.example/index.php?m=manage&c=thread&a=stick", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        if (jb.getString("erron").equals("0")) {
                            Toast.makeText(getActivity(), "置顶成功!", Toast.LENGTH_SHORT).show();
                            getTopImageViewFromNet();
                            getTopDataFromNet();
                            refreshData();
                        }else{
                            Toast.makeText(getActivity(), "置顶失败，请稍候重试..", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "置顶失败，请稍候重试..", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "网络连接出错，请稍候重试..", Toast.LENGTH_SHORT).show();
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getActivity(), "网络连接出错，请稍候重试..", Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
    /**
     * Entry point for loading. With no cached menu response it fetches the menu and lets that
     * callback start the other loaders once fid is known. With a cache it parses the data member
     * into a CommunityHeaderBean and takes fid, title and the menu list from it, then runs the
     * carousel, pinned-post and post-list loaders; the last two send fid, so it must be set before
     * they run. This path never fetches the menu itself; pull refresh and a returning new-post
     * screen do.
     */
    private void getHeaderData(){
        String fileStr = CommonUtils.readFile(localFile, "community_header_data_"+gameid);
        if (fileStr == null){
            getHeaderDataFromUrl(true);
        }else{
            try {
                String response = fileStr;
                // A leading byte order mark is stripped so the text starts with the JSON itself;
                // every loader in this class repeats this step before parsing.
                if (response.startsWith("\ufeff")) {
                    response = response.substring(1);
                }
                String data = JSONObject.parseObject(response).getString("data");
                communityHeaderBean = JSON.parseObject(data,CommunityHeaderBean.class);
                // A null bean is replaced with an empty CommunityHeaderBean, and a null menu with
                // an empty list, so the getters below and later readers of menudataList do not
                // meet null.
                if(communityHeaderBean == null){
                    communityHeaderBean = new CommunityHeaderBean();
                }
                fid = communityHeaderBean.getFid();
                title = communityHeaderBean.getTitle();
                menudataList = communityHeaderBean.getMenu();
                if(menudataList == null){
                    menudataList = new ArrayList<>();
                }
                getTopImageView();
                getTopData();
                getFidData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Fetches the menu for gameid, sets communityHeaderBean, fid, title and menudataList from it,
     * and caches the raw response. isFirst is true only from getHeaderData's no-cache path; calls
     * from pull refresh and onActivityResult pass false and start their own loaders. onFailure
     * only logs, so on a first launch without a cache the other sections load only after a
     * successful menu response.
     */
    private void getHeaderDataFromUrl(final boolean isFirst){
        System.out.println("-->aaa");
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get("http://api.example/" + gameid + "/menu", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("headerdata_response-->fail1");
                System.out.println("-->bbb");
                if(statusCode==200){
                    System.out.println("-->ccc");
                    System.out.println("headerdata_response-->success");
                    try {
                        String response = new String(responseBody, "UTF-8");
                        if (response.startsWith("\ufeff")) {
                            response = response.substring(1);
                        }
                        System.out.println("headerdata_response-->"+response);
                        String data = JSONObject.parseObject(response).getString("data");
                        communityHeaderBean = JSON.parseObject(data,CommunityHeaderBean.class);
                        System.out.println("-->" + String.valueOf(communityHeaderBean));
                        if(communityHeaderBean == null){
                            communityHeaderBean = new CommunityHeaderBean();
                        }
                        fid = communityHeaderBean.getFid();
                        title = communityHeaderBean.getTitle();
                        menudataList = communityHeaderBean.getMenu();
                        if(menudataList == null){
                            menudataList = new ArrayList<>();
                        }
                        // Unlike the other loaders, this cache write does not check erron; any
                        // response that parsed this far is saved.
                        CommonUtils.saveData(localFile, "community_header_data_" + gameid, response);
                        // Only the first, uncached load chains the other loaders from here, after
                        // fid has been set from this response.
                        if(isFirst){
                            getTopImageView();
                            getTopData();
                            getFidData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                System.out.println("headerdata_response-->fail");
            }
        });
    }
    /**
     * Carousel in the list header, found in onActivityCreated. Every carousel loader calls
     * removeAllSliders before adding slides, so a reload replaces the slides instead of appending
     * to them.
     */
    SliderLayout mSlider;
    /**
     * Network-only carousel reload, used by pull refresh and after moderation actions. The request
     * asks for three activity entries and no recommendation entries. On a 200 with erron "0" each
     * entry of activitylist becomes a DefaultSliderView showing its picture, and the response
     * replaces the carousel cache. Any other outcome leaves the current slides in place, because
     * removeAllSliders runs only after the error code check and the read of activitylist.
     */
    private void getTopImageViewFromNet(){
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("blockid","fgo");
        params.put("activity_size","3");
        params.put("recommendpage","1");
        params.put("recommendpagesize","0");
        httpClient.post("http://api.bbs.example/index.php?m=index&c=activityandrecommend&a=actandrecList", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("IndexFragment-->" + statusCode);
                if(statusCode == 200){
                    activityList = new ArrayList<IndexHeaderBean>();
                    try {
                        String response = new String(responseBody, "UTF-8");
                        if (response.startsWith("\ufeff")) {
                            response = response.substring(1);
                        }
                        String erron = CommonJsonUtil.getErron(response);
                        if (erron.equals("0")) {
                            JSONObject jb = JSONObject.parseObject(response);
                            activityList = JSON.parseArray(jb.getJSONObject("data").getString("activitylist"), IndexHeaderBean.class);
                            mSlider.removeAllSliders();
                            for(int i = 0; i < activityList.size(); i++) {
                                String url = activityList.get(i).getUrl();
                                DefaultSliderView defaultSliderView = new DefaultSliderView(getActivity());
                                defaultSliderView
                                        .image(activityList.get(i).getPic())
                                        .setOnSliderClickListener(CommunityInfoFragment.this);
                                // The entry's link travels with the slide in its bundle;
                                // onSliderClick reads it back under the same "url" key.
                                defaultSliderView.bundle(new Bundle());
                                defaultSliderView.getBundle()
                                        .putString("url", url);
                                mSlider.addSlider(defaultSliderView);
                            }
                            CommonUtils.saveData(localFile, "index_topimage_" + gameid, response);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
    /**
     * Network-only reload of the pinned strip for the current fid, asking for pinned order with
     * empty page and pagesize. headerList is reset to an empty list at the start of every
     * callback, then filled by getHeaderJson when the response is a 200 with erron "0"; the strip
     * is then shown or hidden to match, and the response replaces the pinned-post cache.
     */
    private void getTopDataFromNet(){
        AsyncHttpClient headClient = new AsyncHttpClient();
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("pagesize", "");
        headMap.put("page", "");
        headMap.put("order", "top");
        headMap.put("fid", fid);
        RequestParams headParams = new RequestParams(headMap);
        headClient.post("http://api.bbs.example/index.php?m=forum&c=forumThreadList&a=focusThreadList", headParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("onSuccess-->" + statusCode);
                headerList = new ArrayList<HashMap<String, String>>();
                try {
                    if (statusCode == 200) {
                        String response = new String(responseBody, "UTF-8");
                        if (response.startsWith("\ufeff")) {
                            response = response.substring(1);
                        }
                        System.out.println("responseHeader-->" + response);
                        String erron = CommonJsonUtil.getErron(response);
                        JSONObject jb = JSONObject.parseObject(response);
                        if (erron.equals("0")) {
                            // data must be a JSON object for this cast; any other shape throws, is
                            // caught below, and leaves headerList empty and the strip as it was.
                            JSONArray forumlist = ((JSONObject) jb.get("data")).getJSONArray("forumlist");
                            System.out.println(forumlist.toString());
                            headerList = getHeaderJson(forumlist);
                            // Shows one row per entry, up to three: 0 entries hide the whole
                            // strip, 1 shows only top1, 2 show top1 and top2, and 3 or more show
                            // all three with the first three subjects, so entries past the third
                            // are not displayed. The other pinned-post loaders apply the same
                            // rule.
                            if(headerList.size() == 0){
                                top_layout.setVisibility(View.GONE);
                            }else if(headerList.size() == 1){
                                top_layout.setVisibility(View.VISIBLE);
                                top1.setVisibility(View.VISIBLE);
                                top1_title.setText( headerList.get(0).get("subject").toString());

                                top2.setVisibility(View.GONE);
                                top3.setVisibility(View.GONE);
                            }else if(headerList.size() == 2){
                                top_layout.setVisibility(View.VISIBLE);
                                top1.setVisibility(View.VISIBLE);
                                top1_title.setText( headerList.get(0).get("subject").toString());
                                top2.setVisibility(View.VISIBLE);
                                top2_title.setText( headerList.get(1).get("subject").toString());

                                top3.setVisibility(View.GONE);
                            }else if(headerList.size() >= 3){
                                top_layout.setVisibility(View.VISIBLE);
                                top1.setVisibility(View.VISIBLE);
                                top1_title.setText( headerList.get(0).get("subject").toString());
                                top2.setVisibility(View.VISIBLE);
                                top2_title.setText( headerList.get(1).get("subject").toString());
                                top3.setVisibility(View.VISIBLE);
                                top3_title.setText( headerList.get(2).get("subject").toString());

                            }
                            CommonUtils.saveData(localFile, "communityinfo_topdata_" + gameid, response);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
    /**
     * Cache-first carousel load, used at start-up and after a new post. With nothing cached it
     * fetches and caches exactly as getTopImageViewFromNet does. With a cache it builds the slides
     * from it at once, then, if CommonUtils.isConnectNet reports a connection, fetches again and
     * rebuilds the slides from the fresh response. The cache is written only from a network
     * response with erron "0".
     */
    private void getTopImageView(){
        String fileStr = CommonUtils.readFile(localFile, "index_topimage_" + gameid);
        if (fileStr == null) {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("blockid","fgo");
            params.put("activity_size","3");
            params.put("recommendpage","1");
            params.put("recommendpagesize","0");
            httpClient.post("http://api.bbs.example/index.php?m=index&c=activityandrecommend&a=actandrecList", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println("IndexFragment-->" + statusCode);
                if(statusCode == 200){
                        activityList = new ArrayList<IndexHeaderBean>();
                        try {
                            String response = new String(responseBody, "UTF-8");
                            if (response.startsWith("\ufeff")) {
                                response = response.substring(1);
                            }
                            String erron = CommonJsonUtil.getErron(response);
                            if (erron.equals("0")) {
                                JSONObject jb = JSONObject.parseObject(response);
                                System.out.println("-->" + jb.toString());
                                activityList = JSON.parseArray(jb.getJSONObject("data").getString("activitylist"), IndexHeaderBean.class);
                                mSlider.removeAllSliders();
                                for (int i = 0; i < activityList.size(); i++) {
                                    String url = activityList.get(i).getUrl();
                                    DefaultSliderView defaultSliderView = new DefaultSliderView(getActivity());
                                    defaultSliderView
                                            .image(activityList.get(i).getPic())
                                            .setOnSliderClickListener(CommunityInfoFragment.this);
                                    defaultSliderView.bundle(new Bundle());
                                    defaultSliderView.getBundle()
                                            .putString("url", url);
                                    mSlider.addSlider(defaultSliderView);
                                }
                                CommonUtils.saveData(localFile, "index_topimage_" + gameid, response);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }else{
            // Cached path: slides appear without waiting for the network. The saved text came from
            // an erron "0" response, and erron is checked again here before the slides are
            // rebuilt.
            activityList = new ArrayList<IndexHeaderBean>();
            try {
                String response = fileStr;
                if (response.startsWith("\ufeff")) {
                    response = response.substring(1);
                }
                String erron = CommonJsonUtil.getErron(response);
                if (erron.equals("0")) {
                    JSONObject jb = JSONObject.parseObject(response);
                    activityList = JSON.parseArray(jb.getJSONObject("data").getString("activitylist"), IndexHeaderBean.class);
                    mSlider.removeAllSliders();
                    for (int i = 0; i < activityList.size(); i++) {
                        String url = activityList.get(i).getUrl();
                        DefaultSliderView defaultSliderView = new DefaultSliderView(getActivity());
                        defaultSliderView
                                .image(activityList.get(i).getPic())
                                .setOnSliderClickListener(CommunityInfoFragment.this);
                        defaultSliderView.bundle(new Bundle());
                        defaultSliderView.getBundle()
                                .putString("url", url);
                        mSlider.addSlider(defaultSliderView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The refresh runs only when online; offline, the slides built from the cache stay as
            // they are.
            if(CommonUtils.isConnectNet(getActivity())){
                AsyncHttpClient httpClient = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("blockid","fgo");
                params.put("activity_size","3");
                params.put("recommendpage","1");
                params.put("recommendpagesize","0");
                httpClient.post("http://api.bbs.example/index.php?m=index&c=activityandrecommend&a=actandrecList", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        System.out.println("IndexFragment-->" + statusCode);
                        if (statusCode == 200) {
                            activityList = new ArrayList<IndexHeaderBean>();
                            try {
                                String response = new String(responseBody, "UTF-8");
                                if (response.startsWith("\ufeff")) {
                                    response = response.substring(1);
                                }
                                String erron = CommonJsonUtil.getErron(response);
                                if (erron.equals("0")) {
                                    JSONObject jb = JSONObject.parseObject(response);
                                    System.out.println("-->" + jb.toString());
                                    activityList = JSON.parseArray(jb.getJSONObject("data").getString("activitylist"), IndexHeaderBean.class);
                                    mSlider.removeAllSliders();
                                    for (int i = 0; i < activityList.size(); i++) {
                                        String url = activityList.get(i).getUrl();
                                        DefaultSliderView defaultSliderView = new DefaultSliderView(getActivity());
                                        defaultSliderView
                                                .image(activityList.get(i).getPic())
                                                .setOnSliderClickListener(CommunityInfoFragment.this);
                                        defaultSliderView.bundle(new Bundle());
                                        defaultSliderView.getBundle()
                                                .putString("url", url);
                                        mSlider.addSlider(defaultSliderView);
                                    }
                                    CommonUtils.saveData(localFile, "index_topimage_" + gameid, response);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                });
            }
        }
    }
    /**
     * Cache-first pinned-strip load, called once fid is set. It has the same two paths as
     * getTopImageView: fetch and cache when nothing is cached; otherwise show the cached pinned
     * posts at once and, when online, fetch again, rebuild headerList and the strip, and rewrite
     * the cache. The request and the display rule match getTopDataFromNet.
     */
    private void getTopData(){
        String fileStr = CommonUtils.readFile(localFile, "communityinfo_topdata_" + gameid);
        if (fileStr == null) {
            AsyncHttpClient headClient = new AsyncHttpClient();
            Map<String, String> headMap = new HashMap<String, String>();
            headMap.put("pagesize", "");
            headMap.put("page", "");
            headMap.put("order", "top");
            headMap.put("fid", fid);
            RequestParams headParams = new RequestParams(headMap);
            headClient.post("http://api.bbs.example/index.php?m=forum&c=forumThreadList&a=focusThreadList", headParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println("onSuccess-->" + statusCode);
                    headerList = new ArrayList<HashMap<String, String>>();
                    try {
                        if(statusCode==200){
                            String response = new String(responseBody, "UTF-8");
                            if (response.startsWith("\ufeff")) {
                                response = response.substring(1);
                            }
                            System.out.println("responseHeader-->" + response);
                            String erron = CommonJsonUtil.getErron(response);
                            JSONObject jb = JSONObject.parseObject(response);
                            if(erron.equals("0")){
                                JSONArray forumlist = ((JSONObject) jb.get("data")).getJSONArray("forumlist");
                                System.out.println(forumlist.toString());
                                headerList = getHeaderJson(forumlist);
                                if(headerList.size() == 0){
                                    top_layout.setVisibility(View.GONE);
                                }else if(headerList.size() == 1){
                                    top_layout.setVisibility(View.VISIBLE);
                                    top1.setVisibility(View.VISIBLE);
                                    top1_title.setText( headerList.get(0).get("subject").toString());
                                    top2.setVisibility(View.GONE);
                                    top3.setVisibility(View.GONE);
                                }else if(headerList.size() == 2){
                                    top_layout.setVisibility(View.VISIBLE);
                                    top1.setVisibility(View.VISIBLE);
                                    top1_title.setText( headerList.get(0).get("subject").toString());
                                    top2.setVisibility(View.VISIBLE);
                                    top2_title.setText( headerList.get(1).get("subject").toString());
                                    top3.setVisibility(View.GONE);
                                }else if(headerList.size() >= 3){
                                    top_layout.setVisibility(View.VISIBLE);
                                    top1.setVisibility(View.VISIBLE);
                                    top1_title.setText( headerList.get(0).get("subject").toString());
                                    top2.setVisibility(View.VISIBLE);
                                    top2_title.setText( headerList.get(1).get("subject").toString());
                                    top3.setVisibility(View.VISIBLE);
                                    top3_title.setText( headerList.get(2).get("subject").toString());
                                }
                                CommonUtils.saveData(localFile, "communityinfo_topdata_" + gameid, response);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }else{
            // Cached path: headerList and the strip are set from the saved response only when its
            // erron is "0"; otherwise both keep their current state.
            try {
                String response = fileStr;
                if (response.startsWith("\ufeff")) {
                    response = response.substring(1);
                }
                System.out.println("responseHeader-->" + response);
                String erron = CommonJsonUtil.getErron(response);
                JSONObject jb = JSONObject.parseObject(response);
                if(erron.equals("0")){
                    JSONArray forumlist = ((JSONObject) jb.get("data")).getJSONArray("forumlist");
                    System.out.println(forumlist.toString());
                    headerList = getHeaderJson(forumlist);
                    if(headerList.size() == 0){
                        top_layout.setVisibility(View.GONE);
                    }else if(headerList.size() == 1){
                        top_layout.setVisibility(View.VISIBLE);
                        top1.setVisibility(View.VISIBLE);
                        top1_title.setText( headerList.get(0).get("subject").toString());
                        top2.setVisibility(View.GONE);
                        top3.setVisibility(View.GONE);
                    }else if(headerList.size() == 2){
                        top_layout.setVisibility(View.VISIBLE);
                        top1.setVisibility(View.VISIBLE);
                        top1_title.setText( headerList.get(0).get("subject").toString());
                        top2.setVisibility(View.VISIBLE);
                        top2_title.setText( headerList.get(1).get("subject").toString());
                        top3.setVisibility(View.GONE);
                    }else if(headerList.size() >= 3){
                        top_layout.setVisibility(View.VISIBLE);
                        top1.setVisibility(View.VISIBLE);
                        top1_title.setText( headerList.get(0).get("subject").toString());
                        top2.setVisibility(View.VISIBLE);
                        top2_title.setText( headerList.get(1).get("subject").toString());
                        top3.setVisibility(View.VISIBLE);
                        top3_title.setText( headerList.get(2).get("subject").toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs only when online, with the same request and callback handling as the no-cache
            // branch above.
            if(CommonUtils.isConnectNet(getActivity())){
                AsyncHttpClient headClient = new AsyncHttpClient();
                Map<String, String> headMap = new HashMap<String, String>();
                headMap.put("pagesize", "");
                headMap.put("page", "");
                headMap.put("order", "top");
                headMap.put("fid", fid);
                RequestParams headParams = new RequestParams(headMap);
                headClient.post("http://api.bbs.example/index.php?m=forum&c=forumThreadList&a=focusThreadList", headParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        System.out.println("onSuccess-->" + statusCode);
                        headerList = new ArrayList<HashMap<String, String>>();
                        try {
                            if(statusCode==200){
                                String response = new String(responseBody, "UTF-8");
                                if (response.startsWith("\ufeff")) {
                                    response = response.substring(1);
                                }
                                System.out.println("responseHeader-->" + response);
                                String erron = CommonJsonUtil.getErron(response);
                                JSONObject jb = JSONObject.parseObject(response);
                                if(erron.equals("0")){
                                    JSONArray forumlist = ((JSONObject) jb.get("data")).getJSONArray("forumlist");
                                    System.out.println(forumlist.toString());
                                    headerList = getHeaderJson(forumlist);
                                    if(headerList.size() == 0){
                                        top_layout.setVisibility(View.GONE);
                                    }else if(headerList.size() == 1){
                                        top_layout.setVisibility(View.VISIBLE);
                                        top1.setVisibility(View.VISIBLE);
                                        top1_title.setText( headerList.get(0).get("subject").toString());
                                        top2.setVisibility(View.GONE);
                                        top3.setVisibility(View.GONE);
                                    }else if(headerList.size() == 2){
                                        top_layout.setVisibility(View.VISIBLE);
                                        top1.setVisibility(View.VISIBLE);
                                        top1_title.setText( headerList.get(0).get("subject").toString());
                                        top2.setVisibility(View.VISIBLE);
                                        top2_title.setText( headerList.get(1).get("subject").toString());
                                        top3.setVisibility(View.GONE);
                                    }else if(headerList.size() >= 3){
                                        top_layout.setVisibility(View.VISIBLE);
                                        top1.setVisibility(View.VISIBLE);
                                        top1_title.setText( headerList.get(0).get("subject").toString());
                                        top2.setVisibility(View.VISIBLE);
                                        top2_title.setText( headerList.get(1).get("subject").toString());
                                        top3.setVisibility(View.VISIBLE);
                                        top3_title.setText( headerList.get(2).get("subject").toString());
                                    }
                                    CommonUtils.saveData(localFile, "communityinfo_topdata_" + gameid, response);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                });
            }
        }
    }
    /**
     * Cache-first load of the first page of posts for fid. Each parsed response sets perm,
     * totalpage, newList and a new CommunityInfoAdapter over newList, and removes the footer when
     * page equals totalpage. With nothing cached it fetches once, showing a toast on any failure;
     * with a cache it shows the cached page at once and then, when online, fetches again, ending
     * the pull-refresh indicator in both callbacks.
     */
    private void getFidData(){
        String fileStr = CommonUtils.readFile(localFile, "communityinfo_fiddata_" + gameid);
        if (fileStr == null) {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("token", HomeFragmentActivity.token);
            params.put("page", "" + page);
            params.put("pagesize", pagesize);
            params.put("typeid", "");
            params.put("fid", fid);
            httpClient.post("https://api.bbs.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println("onSuccess-->" + statusCode);
                    mList = new ArrayList<HashMap<String, String>>();
                    if(statusCode == 200){
                        try {
                            String response = new String(responseBody, "UTF-8");
                            if (response.startsWith("\ufeff")) {
                                response = response.substring(1);
                            }
                            System.out.println("responseCommunity-->" + response);
                            String erron = CommonJsonUtil.getErron(response);
                            JSONObject jb = JSONObject.parseObject(response);
                            System.out.println("-->perm"+jb.getString("perm"));
                            // perm is taken before the erron check, so a response carrying an
                            // error code still updates it; a missing key sets it to null.
                            perm = jb.getString("perm");
                            if (erron.equals("0")) {
                                JSONObject data = (JSONObject) jb.get("data");
                                // totalPage is read from the top level of the response, beside
                                // perm, while the posts sit under data. A missing or non-numeric
                                // value makes parseInt throw; the catch below then leaves the list
                                // and adapter unchanged.
                                totalpage = Integer.parseInt(jb.getString("totalPage"));
                                JSONArray forumlist = data.getJSONArray("forumlist");
                                System.out.println(forumlist.toString());
                                mList = getJsonHashMap(forumlist);
                                newList = mList;
                                mAdapter = new CommunityInfoAdapter(getActivity(), newList);
                                // page is still 1 here, so this matches only a forum with exactly
                                // one page: totalPage "1" removes the footer, while "3" keeps it
                                // for loadMoreData. With "0" the footer stays until the last-item
                                // handler removes it.
                                if(page == totalpage){
                                    actualListView.removeFooterView(footerview);
                                }
                                // A new adapter is set rather than updating the old one.
                                // loadMoreData appends to newList and notifies mAdapter, so the
                                // two are always replaced together.
                                actualListView.setAdapter(mAdapter);
                                CommonUtils.saveData(localFile, "communityinfo_fiddata_" + gameid, response);
                            } else {
                                Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }else{
                        Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            // Cached path: the saved first page is shown at once. The cache only ever holds page
            // 1, because loadMoreData never writes it.
            try {
                String response = fileStr;
                if (response.startsWith("\ufeff")) {
                    response = response.substring(1);
                }
                System.out.println("responseCommunity-->" + response);
                String erron = CommonJsonUtil.getErron(response);
                JSONObject jb = JSONObject.parseObject(response);
                System.out.println("-->perm"+jb.getString("perm"));
                perm = jb.getString("perm");
                if (erron.equals("0")) {
                    JSONObject data = (JSONObject) jb.get("data");
                    totalpage = Integer.parseInt(jb.getString("totalPage"));
                    JSONArray forumlist = data.getJSONArray("forumlist");
                    System.out.println(forumlist.toString());
                    mList = getJsonHashMap(forumlist);
                    newList = mList;
                    mAdapter = new CommunityInfoAdapter(getActivity(), newList);
                    if(page == totalpage){
                        actualListView.removeFooterView(footerview);
                    }
                    actualListView.setAdapter(mAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(CommonUtils.isConnectNet(getActivity())){
                AsyncHttpClient httpClient = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("token", HomeFragmentActivity.token);
                params.put("page", "" + page);
                params.put("pagesize", pagesize);
                params.put("typeid", "");
                params.put("fid", fid);
                httpClient.post("https://api.bbs.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        System.out.println("onSuccess-->" + statusCode);
                        mList = new ArrayList<HashMap<String, String>>();
                        if (statusCode == 200) {
                            try {
                                String response = new String(responseBody, "UTF-8");
                                if (response.startsWith("\ufeff")) {
                                    response = response.substring(1);
                                }
                                System.out.println("responseCommunity-->" + response);
                                String erron = CommonJsonUtil.getErron(response);
                                JSONObject jb = JSONObject.parseObject(response);
                                System.out.println("-->perm" + jb.getString("perm"));
                                perm = jb.getString("perm");
                                if (erron.equals("0")) {
                                    JSONObject data = (JSONObject) jb.get("data");
                                    totalpage = Integer.parseInt(jb.getString("totalPage"));
                                    JSONArray forumlist = data.getJSONArray("forumlist");
                                    System.out.println(forumlist.toString());
                                    mList = getJsonHashMap(forumlist);
                                    newList = mList;
                                    mAdapter = new CommunityInfoAdapter(getActivity(), newList);
                                    if (page == totalpage) {
                                        actualListView.removeFooterView(footerview);
                                    }
                                    actualListView.setAdapter(mAdapter);
                                    CommonUtils.saveData(localFile, "communityinfo_fiddata_" + gameid, response);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Ends the pull-refresh indicator after every outcome of this fetch,
                        // whether or not the response parsed.
                        mPullRefreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        }
    }
    /**
     * Reloads page 1 and replaces the list; used by pull refresh, after moderation actions and
     * after a new post. page is reset before the request, so pages loaded by scrolling are dropped
     * once the new adapter is set. perm is updated from any parsed response; on erron "0"
     * totalpage, newList and the adapter are replaced and the first page is cached.
     * onRefreshComplete runs in every branch of onSuccess and in onFailure.
     */
    private void refreshData(){
        page = 1;
        // Uses totalpage from the previous load. Removing before adding keeps a single footer
        // whether or not it is still attached: with totalpage 3 the footer is removed if present
        // and added back, while with totalpage 1 it is left as it is.
        if(page < totalpage){
            actualListView.removeFooterView(footerview);
            actualListView.addFooterView(footerview);
        }
        AsyncHttpClient httpClient = new AsyncHttpClient();
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", HomeFragmentActivity.token);
        map.put("page", "" + page);
        map.put("pagesize", pagesize);
        map.put("typeid", "");
        map.put("fid", fid);
        RequestParams params = new RequestParams(map);
        httpClient.post("https://api.bbs.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("onSuccess-->" + statusCode);
                mList = new ArrayList<HashMap<String, String>>();
                if(statusCode == 200){
                    try {
                        String response = new String(responseBody, "UTF-8");
                        if (response.startsWith("\ufeff")) {
                            response = response.substring(1);
                        }
                        System.out.println("responseRefresh-->" + response);
                        String erron = CommonJsonUtil.getErron(response);
                        JSONObject jb = JSONObject.parseObject(response);
                        System.out.println("-->perm" + jb.getString("perm"));
                        perm = jb.getString("perm");
                        if (erron.equals("0")) {
                            JSONObject data = (JSONObject) jb.get("data");
                            totalpage = Integer.parseInt(jb.getString("totalPage"));
                            JSONArray forumlist = data.getJSONArray("forumlist");
                            System.out.println(forumlist.toString());
                            mList = getJsonHashMap(forumlist);
                            newList = mList;
                            mAdapter = new CommunityInfoAdapter(getActivity(), newList);
                            actualListView.setAdapter(mAdapter);
                            CommonUtils.saveData(localFile, "communityinfo_fiddata_" + gameid, response);
                        } else {
                            Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{
                    Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
                }
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mPullRefreshListView.onRefreshComplete();
                Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Fetches the next page and appends it. page is advanced before the request, so it names the
     * page asked for, and moved back on every failure: an error code, a parse exception, a non-200
     * status, or onFailure. Example: with page 2 of 3 the request asks for page 3; on success page
     * stays 3, the footer is removed and an end-of-data toast shows; on failure page returns to 2.
     * totalpage is not read from this response.
     */
    private void loadMoreData(){
        page++;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", HomeFragmentActivity.token);
        map.put("page", "" + page);
        map.put("pagesize", pagesize);
        map.put("typeid", "");
        map.put("fid", fid);
        RequestParams params = new RequestParams(map);
        httpClient.post("https://api.bbs.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("onSuccess-->" + statusCode);
                mList = new ArrayList<HashMap<String, String>>();
                if(statusCode == 200){
                    try {
                        String response = new String(responseBody, "UTF-8");
                        if (response.startsWith("\ufeff")) {
                            response = response.substring(1);
                        }
                        System.out.println("responseRefresh-->" + response);
                        String erron = CommonJsonUtil.getErron(response);
                        JSONObject jb = JSONObject.parseObject(response);
                        System.out.println("-->perm" + jb.getString("perm"));
                        perm = jb.getString("perm");
                        if (erron.equals("0")) {
                            JSONArray forumlist = ((JSONObject) jb.get("data")).getJSONArray("forumlist");
                            System.out.println(forumlist.toString());
                            mList = getJsonHashMap(forumlist);
                            // New posts are appended to the list the adapter already holds, and
                            // notifyDataSetChanged redraws it. Existing rows keep their positions,
                            // so the position - 2 mapping in the click handlers stays valid.
                            newList.addAll(mList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            page--;
                        }
                    } catch (Exception e) {
                        page--;
                        e.printStackTrace();
                    }
                }else{
                    page--;
                    Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch of onSuccess, so it also fires when a failure leaves
                // page at or beyond totalpage.
                if(page>= totalpage){
                    actualListView.removeFooterView(footerview);
                    Toast.makeText(getActivity(), "没有更多数据了",Toast.LENGTH_SHORT).show();
                }
                // Re-arms the last-item trigger; onFailure does the same, so each request ends
                // with loadsuccess true again.
                loadsuccess = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                page--;
                Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
                loadsuccess = true;
            }
        });
    }
    /**
     * Flattens each post object in forumlist into a map of strings keyed by field name, keeping
     * the array order, for CommunityInfoAdapter and the click handlers, which read tid, subject
     * and authorid. "&nbsp;" entities in subject, forumname and message become plain spaces. A
     * missing field becomes a null value, except for those three fields, where replace on null
     * throws and the caller's catch abandons the whole page.
     */
    private List<HashMap<String, String>> getJsonHashMap(JSONArray forumlist) throws JSONException {
        List<HashMap<String,String>> list = new ArrayList<HashMap<String, String>>();
        for(int i=0;i<forumlist.size();i++){
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("tid",forumlist.getJSONObject(i).getString("tid"));
            map.put("fid",forumlist.getJSONObject(i).getString("fid"));
            map.put("subject",forumlist.getJSONObject(i).getString("subject").replace("&nbsp;"," "));
            map.put("author",forumlist.getJSONObject(i).getString("author"));
            map.put("authorid",forumlist.getJSONObject(i).getString("authorid"));
            map.put("dateline",forumlist.getJSONObject(i).getString("dateline"));
            map.put("lastpost",forumlist.getJSONObject(i).getString("lastpost"));
            map.put("lastposter", forumlist.getJSONObject(i).getString("lastposter"));
            map.put("views",forumlist.getJSONObject(i).getString("views"));
            map.put("replies",forumlist.getJSONObject(i).getString("replies"));
            map.put("forumname",forumlist.getJSONObject(i).getString("forumname").replace("&nbsp;"," "));
            map.put("displayorder",forumlist.getJSONObject(i).getString("displayorder"));
            map.put("typeid",forumlist.getJSONObject(i).getString("typeid"));
            map.put("digest",forumlist.getJSONObject(i).getString("digest"));
            map.put("urls",forumlist.getJSONObject(i).getString("urls"));
            map.put("attachment",forumlist.getJSONObject(i).getString("attachment"));
            map.put("timage",forumlist.getJSONObject(i).getString("timage"));
            map.put("message",forumlist.getJSONObject(i).getString("message").replace("&nbsp;"," "));
            map.put("authoravatar",forumlist.getJSONObject(i).getString("authoravatar"));
            list.add(map);
        }
        return list;
    }
    /**
     * Same flattening for pinned posts, with a different field set: it keeps attachmenturl and
     * remote and leaves out timage and message. The strip shows only subject and uses tid to open
     * or unpin; the server's order decides which three entries are displayed.
     */
    private List<HashMap<String, String>> getHeaderJson(JSONArray forumlist) throws JSONException {
        List<HashMap<String,String>> list = new ArrayList<HashMap<String, String>>();
        for(int i=0;i<forumlist.size();i++){
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("tid",forumlist.getJSONObject(i).getString("tid"));
            map.put("fid",forumlist.getJSONObject(i).getString("fid"));
            map.put("subject",forumlist.getJSONObject(i).getString("subject").replace("&nbsp;"," "));
            map.put("author",forumlist.getJSONObject(i).getString("author"));
            map.put("authorid",forumlist.getJSONObject(i).getString("authorid"));
            map.put("authoravatar",forumlist.getJSONObject(i).getString("authoravatar"));
            map.put("dateline",forumlist.getJSONObject(i).getString("dateline"));
            map.put("lastpost",forumlist.getJSONObject(i).getString("lastpost"));
            map.put("lastposter", forumlist.getJSONObject(i).getString("lastposter"));
            map.put("views",forumlist.getJSONObject(i).getString("views"));
            map.put("replies",forumlist.getJSONObject(i).getString("replies"));
            map.put("forumname",forumlist.getJSONObject(i).getString("forumname").replace("&nbsp;"," "));
            map.put("displayorder",forumlist.getJSONObject(i).getString("displayorder"));
            map.put("typeid",forumlist.getJSONObject(i).getString("typeid"));
            map.put("digest",forumlist.getJSONObject(i).getString("digest"));
            map.put("urls",forumlist.getJSONObject(i).getString("urls"));
            map.put("attachment",forumlist.getJSONObject(i).getString("attachment"));
            map.put("attachmenturl",forumlist.getJSONObject(i).getString("attachmenturl"));
            map.put("remote",forumlist.getJSONObject(i).getString("remote"));

            list.add(map);
        }
        return list;
    }

    /**
     * Handles only request code 1, the new-post screen started from the title-bar button, and only
     * when it returns RESULT_OK, the static Activity constant read through the activity instance.
     * It refreshes the menu data without chaining loaders, reloads the carousel cache-first, shows
     * the pull-to-refresh indicator and reloads the first page, whose callbacks end that
     * indicator. The pinned strip is not reloaded here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (getActivity().RESULT_OK == resultCode) {
                    getHeaderDataFromUrl(false);
                    getTopImageView();
                    mPullRefreshListView.setRefreshing();
                    refreshData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the slide's link in SysWebViewActivity, reading the "url" that the carousel loaders
     * stored in the slide's bundle. Concatenating with an empty string turns a missing value into
     * the text "null" instead of passing null; type is sent as an empty string.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SysWebViewActivity.class);
        intent.putExtra("URL",""+slider.getBundle().get("url"));
        intent.putExtra("type","");
        startActivity(intent);
    }

    /**
     * Page-change callbacks required by ViewPagerEx.OnPageChangeListener; the fragment registers
     * itself on the slider in onActivityCreated but does nothing on scroll, selection or
     * scroll-state changes.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Image-loading listener that fades an image in the first time a given URI finishes loading
     * and shows it without animation on later loads. The record of seen URIs is a static
     * synchronized list, so every instance shares it and it lasts for the life of the process;
     * entries are only added, and contains scans the list in order.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is skipped, leaving its URI unrecorded, so a later non-null load of
            // the same URI still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Starts this screen's MobclickAgent page statistics under the fragment's name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CommunityInfoFragment"); //统计页面
    }

    /**
     * Closes the page interval opened in onResume; both calls use the same page name string.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommunityInfoFragment");
    }
}
