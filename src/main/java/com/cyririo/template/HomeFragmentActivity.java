/*
 * Hosts the app's main screen: a three-button radio bar switches among three fragments in one
 * container, and each fragment is shown or hidden rather than replaced, so it lives on once
 * created. On creation it copies login data from the launching intent into public static fields.
 * If the intent does not mark the user as logged in, it posts stored credentials to a login
 * endpoint and fills those fields on success. It also fetches a list of update URLs newer than the
 * last recorded time, stores each one in the database and records a new timestamp. A notification
 * service is started, and a timer posts to a handler every ten seconds so the red badge shows the
 * sum of the service's three counters; quitting needs two back presses within two seconds.
 */
package com.cyririo.template;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.cyririo.fgo.R;
import com.cyririo.template.fragment.CommunityInfoFragment;
import com.cyririo.template.fragment.MagicFragment;
import com.cyririo.template.fragment.PersonalFragment;
import com.cyririo.template.greendao.UpdateUrlEntity;
import com.cyririo.template.modules.UpdateUrlBean;
import com.cyririo.template.service.NotificationService;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.utils.DBHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 主页面
 */
@SuppressLint("NewApi")
public class HomeFragmentActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Public static login state, set from the launching intent in onCreate and overwritten by a
     * successful auto-login response.
     */
    public static boolean hasLogin = false;
    public static String token = "";
    public static String uid = "";
    public static String avtUrl = "";
    public static String username = "";
    private RadioGroup toolbar_rgp;
    private RadioButton toolbar_home_btn, toolbar_community_btn, toolbar_personalcenter_btn;
    private FragmentManager fragmentManager;
    /**
     * Each tab's fragment is created on its first selection and then kept, so a null field means
     * that tab has never been shown.
     */
    private Fragment indexFG, communityFG, personalFG;
    private SharedPreferences sp;
    /**
     * Time of the last back press that showed the exit prompt; it starts at zero, so the first
     * press always prompts.
     */
    private long exitTime;
    private String localFile = Environment.getExternalStorageDirectory().getAbsolutePath()+"/FgoWiki/temp_data/";
    //更新数据库操作对象
    DBHelper dbHelper;
    Intent service;
    private TextView red_dot;
    private BadgeHandler badgeHandler;
    private int currentposition;
    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    private Timer timer;
    public static int pmInt=0;
    public static int mypostInt=0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengUpdateAgent.update(this);
        setContentView(R.layout.tabhost_main_new);
        Intent intent = getIntent();
        hasLogin = intent.getBooleanExtra("hasLogin", false);
        // getStringExtra returns null when the extra is absent, so these fields can become null
        // rather than keeping their empty initial strings.
        token = intent.getStringExtra("token");
        uid = intent.getStringExtra("uid");
        avtUrl = intent.getStringExtra("avtUrl");
        username = intent.getStringExtra("username");
        // This preferences file supplies the saved credentials and the last update time, and
        // receives the new token and update time.
        sp = getSharedPreferences("APP_CYRIRIO", Context.MODE_PRIVATE);
        // autoLogin reads sp, so sp must be assigned first; the request is asynchronous, so
        // onCreate continues before hasLogin can change.
        if(!hasLogin){
            autoLogin();
        }
        dbHelper = DBHelper.getInstance(this);
        getUpdateUrl();
        initViews();
        // fragmentManager must exist before the next line, because checking a button can fire
        // onCheckedChanged and reach setTabSelection.
        fragmentManager = getSupportFragmentManager();
        // If this changes the group's selection, the listener already selects tab 1; the explicit
        // call then hides and re-shows the same fragment in one transaction, so the result is the
        // same either way.
        toolbar_community_btn.setChecked(true);
        setTabSelection(1);
        service = new Intent();
        service.setClass(HomeFragmentActivity.this, NotificationService.class);
        // The service is stopped in onDestroy and again on the double-back exit.
        startService(service);
        // The task runs on the timer's own thread, so it only posts message 0 to the handler,
        // which was created on the main thread in initViews and touches the badge there.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                badgeHandler.sendEmptyMessage(0);
            }
        };
        timer = new Timer();
        // First run after 1,000 ms, then every 10,000 ms.
        timer.schedule(timerTask, 1000, 1000*10);
    }

    private void initViews() {
        toolbar_rgp = (RadioGroup) findViewById(R.id.toolbar_rgp);
        toolbar_home_btn = (RadioButton) findViewById(R.id.toolbar_home_btn);
        toolbar_community_btn = (RadioButton) findViewById(R.id.toolbar_community_btn);
        toolbar_personalcenter_btn = (RadioButton) findViewById(R.id.toolbar_personalcenter_btn);
        toolbar_rgp.setOnCheckedChangeListener(this);
        red_dot = (TextView) findViewById(R.id.red_dot);
        red_dot.setTypeface(Typeface.MONOSPACE);
        // The handler is built here because it needs the badge view found just above; the timer in
        // onCreate depends on it existing.
        badgeHandler = new BadgeHandler(this, red_dot);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button's id to tab index 0, 1 or 2; any other id leaves the tabs
        // unchanged.
        if (checkedId == toolbar_home_btn.getId()) {
            setTabSelection(0);
        } else if (checkedId == toolbar_community_btn.getId()) {
            setTabSelection(1);
        } else if (checkedId == toolbar_personalcenter_btn.getId()) {
            setTabSelection(2);
        }
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param index 每个tab页对应的下标。0表示首页资料，1表示社区资讯, 2表示个人中心。
     */
    private void setTabSelection(int index) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // A fragment is added on first use and only shown afterwards; an index outside 0 to 2
        // commits a transaction that just hides every fragment.
        switch (index) {
            case 0:
                if (indexFG == null) {
                    indexFG = new MagicFragment();
                    transaction.add(R.id.content, indexFG);
                } else {
                    transaction.show(indexFG);
                }
                break;
            case 1:
                if (communityFG == null) {
                    communityFG = new CommunityInfoFragment();
                    transaction.add(R.id.content, communityFG);
                } else {
                    transaction.show(communityFG);
                }
                break;
            case 2:
                if (personalFG == null) {
                    personalFG = new PersonalFragment();
                    transaction.add(R.id.content, personalFG);
                } else {
                    transaction.show(personalFG);
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments that exist are hidden, since null ones were never added to the container.
        if (indexFG != null) {
            transaction.hide(indexFG);
        }
        if (communityFG != null) {
            transaction.hide(communityFG);
        }
        if (personalFG != null) {
            transaction.hide(personalFG);
        }
    }

    /**
     * Posts the saved username and password (empty strings if never saved) as form fields. Only a
     * response whose error code is "0" changes anything; failures and other codes leave the user
     * logged out.
     */
    private void autoLogin(){
        String username = sp.getString("username", "");
        String password = sp.getString("password", "");
        AsyncHttpClient httpClient = new AsyncHttpClient();
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        RequestParams params = new RequestParams(map);
        httpClient.post("https://bbs-api.example/login.php", params, new AsyncHttpResponseHandler() {
            // These belong to the anonymous handler, so this.token below is the handler's own
            // field, and the static token is assigned separately.
            private String response;
            private String token;
            private String erron;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("onSuccess-->" + statusCode);
                if (statusCode == 200) {
                    try {
                        response = new String(responseBody, "UTF-8");
                        // Drops a leading byte-order mark so the text handed to the JSON parser
                        // starts at the JSON itself.
                        if (response.startsWith("\ufeff")) {
                            response = response.substring(1);
                        }
                        erron = CommonJsonUtil.getErron(response);
                        JSONObject jb = JSONObject.parseObject(response);
                        if (erron.equals("0")) {
                            this.token = CommonJsonUtil.getToken(response);
                            // uid, avatar URL and username come from the response's data object,
                            // while the token comes from CommonJsonUtil; only the token is
                            // persisted.
                            HomeFragmentActivity.uid = jb.getJSONObject("data").getString("uid");
                            HomeFragmentActivity.avtUrl = jb.getJSONObject("data").getString("avtUrl");
                            HomeFragmentActivity.username = jb.getJSONObject("data").getString("username");
                            HomeFragmentActivity.token = this.token;
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("token",this.token);
                            editor.commit();
                            Toast.makeText(HomeFragmentActivity.this, "自动登录成功", Toast.LENGTH_SHORT).show();
                            hasLogin = true;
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

    /**
     * Sends the stored updateTime (empty on first run) with page 1 and size 600. Each returned
     * entry is copied field by field into an UpdateUrlEntity and inserted, then the current time
     * is saved as the next request's time.
     */
    private void getUpdateUrl() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("time",sp.getString("updateTime",""));
        params.put("page",1);
        params.put("size",600);
        httpClient.post("http://api.example/cache/updateurl/fgo", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        System.out.println("update-->" + response);
                        JSONObject jb =  JSONObject.parseObject(response);
                        String erron = CommonJsonUtil.getErron(response);
                        // Entries are stored and the timestamp advanced only when the error code
                        // is "0"; failures leave updateTime as it was.
                        if(erron.equals("0")){
                            List<UpdateUrlBean> updateUrlBeans = JSONArray.parseArray(jb.getString("data"),UpdateUrlBean.class);
                            System.out.println("updateUrlBeans size-->"+updateUrlBeans.size());
                            for (int i=0;i<updateUrlBeans.size();i++){
                                System.out.println("-->"+updateUrlBeans.get(i).getUrl());
                                UpdateUrlEntity updateUrlEntity = new UpdateUrlEntity();
                                updateUrlEntity.setGameid(updateUrlBeans.get(i).getGameid());
                                updateUrlEntity.setUrl(updateUrlBeans.get(i).getUrl());
                                updateUrlEntity.setMd5(updateUrlBeans.get(i).getMd5());
                                updateUrlEntity.setTime(updateUrlBeans.get(i).getTime());
                                updateUrlEntity.setVersion(updateUrlBeans.get(i).getVersion());
                                dbHelper.insertUrls(updateUrlEntity);
                            }
                            System.out.println("urls count-->"+dbHelper.getUrlsTotalCount());
                            Date currentTime = new Date();
                            // The timestamp is written only after every insert succeeds, so an
                            // exception in the loop makes the next call resend the old time.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            String dateString = formatter.format(currentTime);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("updateTime",dateString);
                            editor.commit();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at 10,000 ms prompts and stores that time; a press at 11,500 ms (1,500
        // later) exits, while one at 12,500 ms (2,500 later) prompts again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                this.stopService(service);
                System.exit(0);
            }
            // Returning true consumes the back press, so the default handling never finishes the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        this.stopService(service);
        // Cancelling the timer stops further badge messages.
        timer.cancel();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge at once on resume instead of waiting up to ten seconds for the
        // timer; for example mypost 2, pm 1 and secret 0 show "3", and a sum of 0 hides it.
        int num = NotificationService.mypost + NotificationService.pm + NotificationService.secret;
        red_dot.setText(num+"");
        if(num!=0){
            red_dot.setVisibility(View.VISIBLE);
        }else {
            red_dot.setVisibility(View.GONE);
        }
        // Analytics session start, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A static nested class holds no implicit reference to the activity; the weak reference lets
     * the activity be collected while timer messages are still queued.
     */
    private static class BadgeHandler extends Handler {
        WeakReference<HomeFragmentActivity> mActivity;
        TextView red_dot;
        HomeFragmentActivity activity;
        public BadgeHandler(HomeFragmentActivity activity,
                                        TextView red_dot) {
            mActivity = new WeakReference<HomeFragmentActivity>(activity);
            this.red_dot = red_dot;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The activity is used only as a liveness check; the text is set on the
                    // directly held badge view, repeating the logic in onResume.
                    activity = mActivity.get();
                    if (activity != null) {
                        int num = NotificationService.mypost + NotificationService.pm + NotificationService.secret;
                        red_dot.setText(num+"");
                        if(num!=0){
                            red_dot.setVisibility(View.VISIBLE);
                        }else {
                            red_dot.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    }
}
