/*
 * Shows a pull-to-refresh list of menu entries for one game id and opens the linked page when an
 * entry is tapped. The menu JSON is read first from a cache file on external storage, and comes
 * from an HTTP GET when there is no cache or when the user pulls to refresh; each good response is
 * written back to the cache. Both loaders write the shared fields communityHeaderBean, fid and
 * menudataList and rebuild the adapter. Returning from a page opened with request code 0 triggers
 * a POST that stores changed URL records through DBHelper and saves the time of the sync in
 * preferences. onCreateView must bind the views before onActivityCreated loads data into
 * actualListView.
 */
package com.cyririo.template.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyririo.fgo.R;
import com.cyririo.template.activity.NiuDanActivity;
import com.cyririo.template.activity.SearchAllActivity;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.adapter.HandbookMenuAdapter;
import com.cyririo.template.greendao.UpdateUrlEntity;
import com.cyririo.template.modules.CommunityHeaderBean;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.modules.CommunitySubMenuBean;
import com.cyririo.template.modules.UpdateUrlBean;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.utils.DBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class MagicFragment extends Fragment {


    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    /**
     * Cache directory for the menu JSON; the file inside it is named "community_header_data_" plus
     * gameid, and both loaders use that name.
     */
    private String localFile=Environment.getExternalStorageDirectory().getAbsolutePath()+"/FgoWiki"+"/temp_data/";
    private TextView head_title;
    private FrameLayout head_back_btn;
    private FrameLayout head_action_btn;
    private TextView head_text_action;
    /**
     * Backs the list adapter; item clicks index it with position minus one because position 0 is
     * not a menu entry.
     */
    private List<CommunityMenuBean> menudataList;
    private CommunityHeaderBean communityHeaderBean;
    private List<CommunitySubMenuBean> submenudataList;
    private String gameid="fgo";
    /**
     * Copied from the parsed header bean by both loaders.
     */
    private String fid;
    /**
     * Singleton helper that getUpdateUrl uses to insert URL records.
     */
    DBHelper dbHelper;
    /**
     * Private preferences file that holds "updateTime", the value sent as "time" on the next
     * update request.
     */
    private SharedPreferences sp;


    public MagicFragment(){}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound here, and the listeners and data are attached later in
        // onActivityCreated.
        View view = inflater.inflate(R.layout.magic_layout, container, false);
        dbHelper = DBHelper.getInstance(getActivity());
        sp = getActivity().getSharedPreferences("APP_CYRIRIO", getActivity().MODE_PRIVATE);

        head_title=(TextView) view.findViewById(R.id.head_title);
        head_title.setText("魔法书");
        head_back_btn=(FrameLayout) view.findViewById(R.id.head_back_btn);
        // The back button is hidden, and the header action is shown as a search button.
        head_back_btn.setVisibility(View.GONE);
        head_action_btn=(FrameLayout) view.findViewById(R.id.head_action_btn);
        head_action_btn.setVisibility(View.VISIBLE);
        head_text_action=(TextView) view.findViewById(R.id.head_text_action);
        head_text_action.setTypeface(Typeface.MONOSPACE);
        head_text_action.setText("搜索");
        head_action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchAllActivity.class));
            }
        });

        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // The inner ListView that receives the adapter and the item click listener.
        actualListView = mPullRefreshListView.getRefreshableView();



        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called only after onCreateView has bound actualListView, because a cached file sets the
        // adapter straight away; with no cache it starts a network load instead.
        getHeaderData();
        mPullRefreshListView.getLoadingLayoutProxy(true, true).setTextTypeface(Typeface.MONOSPACE);


        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label is the timelabel string followed by the current date and time in
                // abbreviated form.
                String label = getResources().getString(R.string.timelabel)+DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                getHeaderDataFromUrl();
            }
        });

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is skipped, and the other positions map to menudataList index i-1.
                if(i>0) {
                    long current_time = System.currentTimeMillis();
                    // Debounce: a tap within 1000 ms of the previous tap is ignored but still
                    // moves last_time. For example, with taps at 5000, 5600 and 6400 ms, the first
                    // opens a page, and the second (600 ms gap) and third (800 ms gap) are both
                    // dropped.
                    long d_time=current_time-last_time;
                    System.out.println(d_time);
                    if(d_time<1000){
                        last_time=current_time;
                    }else{
                        last_time=current_time;
                        // Only entries of type "link" open anything; taps on other types do
                        // nothing.
                        if (menudataList.get(i-1).getType().toString().equals("link")) {
                            Intent intent = new Intent();
                            intent.putExtra("type", "");
                            intent.putExtra("toolbar", menudataList.get(i-1).getNavihide());
                            intent.putExtra("URL", menudataList.get(i-1).getLink());
                            intent.putExtra("share", "true");
                            // One fixed link goes to NiuDanActivity, and every other link goes to
                            // SysWebViewActivity.
                            if (menudataList.get(i-1).getLink().equals("http://wiki-site.example/capsule-list")) {
                                intent.setClass(getActivity(), NiuDanActivity.class);
                            } else {
                                intent.setClass(getActivity(), SysWebViewActivity.class);
                            }
                            // Request code 0 is what makes onActivityResult run getUpdateUrl when
                            // the page closes.
                            startActivityForResult(intent, 0);
                        }

                    }
                }
            }
        });



    }
    /**
     * A null file read means there is no cache, so it falls back to the network; otherwise the
     * cached text is parsed the same way as a fresh response.
     */
    private void getHeaderData(){
        String fileStr = CommonUtils.readFile(localFile,"community_header_data_"+gameid);
        if(fileStr==null){
            getHeaderDataFromUrl();
        }else {
            try {
                String response=fileStr;
                // Strips a leading byte-order mark so the JSON parse starts at the opening brace.
                if (response.startsWith("\uFEFF")) {
                    response = response.substring(1);
                }
                // The "data" member is pulled out as a string and then bound to
                // CommunityHeaderBean.
                String data = JSONObject.parseObject(response).getString("data");
                communityHeaderBean = JSON.parseObject(data, CommunityHeaderBean.class);
                // A null bean is replaced with an empty one so getFid and getMenu can still be
                // called.
                if(communityHeaderBean==null){
                    communityHeaderBean=new CommunityHeaderBean();
                }
                fid=communityHeaderBean.getFid();
                menudataList = communityHeaderBean.getMenu();
                // A missing menu becomes an empty list, so the adapter gets a list to show.
                if (menudataList == null) {
                    menudataList = new ArrayList<CommunityMenuBean>();
                }
                HandbookMenuAdapter adapter = new HandbookMenuAdapter(getActivity(), menudataList);
                actualListView.setAdapter(adapter);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * GET request to the menu endpoint for gameid. A 200 response is parsed like the cache file
     * and then saved as the new cache, and the refresh indicator is stopped on both success and
     * failure.
     */
    private void getHeaderDataFromUrl() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get("http://api.wiki-service.example/" + gameid + "/menu", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        String response = new String(responseBody, "UTF-8");
                        if (response.startsWith("\uFEFF")) {
                            response = response.substring(1);
                        }
                        System.out.println("headerdata_response-->" + response);
                        String data = JSONObject.parseObject(response).getString("data");
                        communityHeaderBean = JSON.parseObject(data, CommunityHeaderBean.class);
                        System.out.println("-->" + communityHeaderBean);
                        if(communityHeaderBean==null){
                            communityHeaderBean=new CommunityHeaderBean();
                        }
                        fid=communityHeaderBean.getFid();
                        menudataList = communityHeaderBean.getMenu();
                        if (menudataList == null) {
                            menudataList = new ArrayList<CommunityMenuBean>();
                        }
                        HandbookMenuAdapter adapter = new HandbookMenuAdapter(getActivity(), menudataList);
                        actualListView.setAdapter(adapter);
                        //保存数据
                        CommonUtils.saveData(localFile, "community_header_data_"+gameid, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Sits outside the status check, so a non-200 success still ends the pull
                // animation.
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }
    /**
     * Starts at 0, so the first tap always passes the 1000 ms check.
     */
    long last_time;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 (pages opened from the menu) starts an update sync.
        switch (requestCode){
            case 0:
                getUpdateUrl();
                break;
        }

    }
    /**
     * POST asking for page 1 with up to 600 records changed since the saved updateTime; with no
     * earlier sync, "time" is an empty string.
     */
    private void getUpdateUrl(){
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params=new RequestParams();
        params.put("time",sp.getString("updateTime",""));
        params.put("page",1);
        params.put("size",600);
        httpClient.post("http://api.wiki-service.example/"+"cache/updateurl/"+"fgo",params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode==200){
                    try {
                        String response= CommonUtils.getResponse(responseBody);
                        System.out.println("update-->"+response);
                        JSONObject jb= JSONObject.parseObject(response);
                        // Records are stored, and the time advanced, only when the response's
                        // error code is "0".
                        if(CommonJsonUtil.getErron(response).equals("0")){
                            List<UpdateUrlBean> updateUrlBeans=JSONArray.parseArray(jb.getString("data"),UpdateUrlBean.class);
                            System.out.println("updateUrlBeans size-->"+updateUrlBeans.size());
                            // Each returned bean is copied field by field into a new
                            // UpdateUrlEntity and inserted.
                            for(int i=0;i<updateUrlBeans.size();i++){
                                System.out.println("-->"+updateUrlBeans.get(i).getUrl());
                                UpdateUrlEntity updateUrlEntity=new UpdateUrlEntity();
                                updateUrlEntity.setGameid(updateUrlBeans.get(i).getGameid());
                                updateUrlEntity.setUrl(updateUrlBeans.get(i).getUrl());
                                updateUrlEntity.setMd5(updateUrlBeans.get(i).getMd5());
                                updateUrlEntity.setTime(updateUrlBeans.get(i).getTime());
                                updateUrlEntity.setVersion(updateUrlBeans.get(i).getVersion());
                                dbHelper.insertUrls(updateUrlEntity);
                            }
                            System.out.println("urls count-->"+dbHelper.getUrlsTotalCount());
                            // The new updateTime is the device's local time at the end of the
                            // inserts, formatted as yyyy/MM/dd HH:mm:ss.
                            Date currentTime = new Date();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            String dateString = formatter.format(currentTime);
                            SharedPreferences.Editor editor=sp.edit();
                            editor.putString("updateTime",dateString);
                            // commit writes the preference before it returns.
                            editor.commit();
                        }
                    }catch (Exception e){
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
