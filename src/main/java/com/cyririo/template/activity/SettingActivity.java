/*
 * Shows a settings screen that reports cache sizes, clears caches, saves a traffic-saving switch,
 * checks for app updates and starts an offline download. In onCreate the activity registers a
 * broadcast receiver, reads the saved switch state, measures the cache folders and points the rows
 * at one click listener. The listener ignores rapid repeat clicks, then dispatches on the view id.
 * Cache clearing runs on worker threads, which report back through the handler's message codes. An
 * offline download fetches a list of URLs, holds a screen wake lock and starts
 * DownLoadSourceService; DownMsgReceiver turns the progress broadcasts into dialog updates until a
 * finish code releases the lock, and onDestroy unregisters the receiver and releases any lock
 * still held.
 */
package com.cyririo.template.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.cyririo.fgo.R;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.service.DownLoadSourceService;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.utils.DataCleanManager;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.OfflineDownloadDialog;
import com.cyririo.template.views.SwitchButton;
import com.cyririo.template.views.UProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SettingActivity extends BaseActivity {

    private RelativeLayout item_cache_layout, item_about_layout,
            item_checkupdate_layout, item_web_cache_layout;
    private RelativeLayout item_download_layout;
    private TextView head_title;
    private FrameLayout head_back_btn;
    private SwitchButton flow_switch;
    private SharedPreferences sp;
    /**
     * Holds the saved "state" preference as the string "true" or "false". It is read once in
     * onCreate, while later switch changes are written straight to preferences.
     */
    private String stateStr;
    private TextView tv_size_cache;
    private CustomFontTextView tv_size_web_cache;
    private SettingOnClick settingOnClick;
    private OfflineDownloadDialog downloadDialog;
    private TextView textview1, textview2, textview3;
    PowerManager pManager;
    /**
     * Acquired when an offline download starts and released when the receiver gets finish code 2
     * or the activity is destroyed, whichever comes first.
     */
    PowerManager.WakeLock mWakeLock;
    /**
     * Time in milliseconds of the most recent click, whether acted on or ignored. It lives on the
     * activity, so every SettingOnClick instance shares it, and it starts at 0, so the first click
     * always passes the 300 ms check.
     */
    long last_time;
    /**
     * Created at field initialisation so that onCreate registers and onDestroy unregisters the
     * same instance.
     */
    private DownMsgReceiver downMsgReceiver = new DownMsgReceiver();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The label is reset to zero instead of re-measured, because the worker has
                    // already checked that nothing is left.
                    tv_size_cache.setText("0.0B");
                    Toast.makeText(SettingActivity.this, "清理缓存成功", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(SettingActivity.this, "清理缓存失败，请稍候重试..", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2:
                    tv_size_web_cache.setText("0.0B");
                    Toast.makeText(SettingActivity.this, "清理网页缓存成功", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(SettingActivity.this, "未知的错误发生了，请稍后重试..",
                            Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(SettingActivity.this, "清理网页缓存失败，请稍候重试..", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadDialog = new OfflineDownloadDialog(this);
        // Registered before any download can start, so progress broadcasts with this action reach
        // the dialog from the first message on.
        IntentFilter filter = new IntentFilter("broadcast.intent.action.down");
        registerReceiver(downMsgReceiver, filter);

        sp = getSharedPreferences("APP_CYRIRIO", Context.MODE_PRIVATE);
        // Defaults to "false", so on a first run the switch shows as off.
        stateStr = sp.getString("state", "false");

        setContentView(R.layout.activity_setting_layout);
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setTypeface(Typeface.MONOSPACE);
        head_title.setText("设置");

        head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new SettingOnClick());
        flow_switch = (SwitchButton) findViewById(R.id.flow_switch);

        // Only the exact strings "true" and "false" set the switch; any other stored value leaves
        // the switch in its own default state.
        if(stateStr.equals("true")){
            flow_switch.setmSwitchOn(true);
        }else if(stateStr.equals("false")){
            flow_switch.setmSwitchOn(false);
        }
        flow_switch.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                Toast.makeText(SettingActivity.this, state?"开启省流量模式":"关闭省流量模式",
                        Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = sp.edit();
                // state+"" writes "true" or "false", the same strings that the check above
                // compares against. commit writes synchronously before returning.
                editor.putString("state", state+"");
                editor.commit();
            }
        });
        textview1 = (TextView) findViewById(R.id.text1);
        textview2 = (TextView) findViewById(R.id.text2);
        textview3 = (TextView) findViewById(R.id.setting_version_title);
        textview1.setTypeface(Typeface.MONOSPACE);
        textview2.setTypeface(Typeface.MONOSPACE);
        textview3.setTypeface(Typeface.MONOSPACE);

        // One listener serves all rows. The back button got its own instance above, but both share
        // the activity's last_time, so debouncing spans them.
        settingOnClick = new SettingOnClick();

        item_cache_layout = (RelativeLayout) findViewById(R.id.item_cache_layout);
        item_cache_layout.setOnClickListener(settingOnClick);

        item_about_layout = (RelativeLayout) findViewById(R.id.item_about_layout);
        item_about_layout.setOnClickListener(settingOnClick);

        item_checkupdate_layout = (RelativeLayout) findViewById(R.id.item_checkupdate_layout);
        item_checkupdate_layout.setOnClickListener(settingOnClick);

        item_web_cache_layout = (RelativeLayout) findViewById(R.id.item_web_cache_layout);
        item_web_cache_layout.setOnClickListener(settingOnClick);

        item_download_layout = (RelativeLayout) findViewById(R.id.item_download_layout);
        item_download_layout.setOnClickListener(settingOnClick);

        tv_size_cache = (TextView) findViewById(R.id.tv_size_cache);
        tv_size_cache.setTypeface(Typeface.MONOSPACE);
        tv_size_cache.setText("0.0B");
        // The shown size is the sum of the app's external cache folder and the two temp folders
        // under external storage, counting only folders that exist. Any exception, for example
        // when external storage is unavailable, leaves the "0.0B" set just above.
        try {
            long size = DataCleanManager.getFolderSize(getApplicationContext()
                    .getExternalCacheDir());
            File file = new File(Environment.getExternalStorageDirectory().toString()+"/FgoWiki/temp_images");
            if(file.exists()){
                size += DataCleanManager.getFolderSize(file);
            }
            File file2 = new File(Environment.getExternalStorageDirectory().toString()+"/FgoWiki/temp_data");
            if(file2.exists()){
                size += DataCleanManager.getFolderSize(file2);
            }
            tv_size_cache.setText(DataCleanManager
                    .getFormatSize(size));
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_size_web_cache = (CustomFontTextView) findViewById(R.id.tv_size_web_cache);
        tv_size_web_cache.setText("0.0B");
        // The web cache label measures only the internal cache folder, the same folder the
        // web-cache row later clears.
        long size = 0;
        try {
            File file = getCacheDir();
            if(file.exists()){
                size += DataCleanManager.getFolderSize(file);
            }
            tv_size_web_cache.setText(DataCleanManager
                    .getFormatSize(size));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts to the cache endpoint and expects a JSON object whose "data" field holds an array of
     * strings. The strings go to the download service as its URL list.
     */
    private void loadList(){
        final UProgressDialog dialog = new UProgressDialog(this, "正在准备离线包，请稍候..");
        dialog.show();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post("http://api.host.example/fgo/cache/guide", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = CommonUtils.getResponse(responseBody);
                    JSONObject res = JSONObject.parseObject(response);
                    List<String> mList = JSONArray.parseArray(res.getString("data"), String.class);
                    // A missing, unparsable or empty list counts as failure: the user sees the
                    // retry toast and no service starts.
                    if(mList == null || mList.size() == 0){
                        Toast.makeText(SettingActivity.this, "离线包准备失败，请重试..", Toast.LENGTH_SHORT).show();
                        if(dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                    else {
                        Toast.makeText(SettingActivity.this, "下载开始", Toast.LENGTH_SHORT).show();
                        if(dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        //点亮屏幕
                        if(mWakeLock != null && mWakeLock.isHeld())
                            mWakeLock.release();
                        pManager = ((PowerManager)SettingActivity.this.getSystemService(Context.POWER_SERVICE));
                        // A bright-screen lock with ON_AFTER_RELEASE keeps the screen lit while
                        // the download runs, and briefly after the lock is released.
                        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                | PowerManager.ON_AFTER_RELEASE, "SettingActivity");
                        mWakeLock.acquire();
                        Intent intent = new Intent(SettingActivity.this, DownLoadSourceService.class);
                        // The cast relies on the parsed list being an ArrayList. Any exception
                        // thrown in this block lands in the catch below, which shows the failure
                        // toast.
                        intent.putStringArrayListExtra("urls", (ArrayList<String>)mList);
                        startService(intent);
                        // The dialog opens with no progress set; DownMsgReceiver fills it as
                        // broadcasts arrive.
                        downloadDialog.show();
                    }


                } catch (Exception e) {
                    Toast.makeText(SettingActivity.this, "离线包准备失败，请重试..", Toast.LENGTH_SHORT).show();
                    // dialog is a final local that was created above, so only the showing check is
                    // needed here.
                    if(dialog.isShowing())
                        dialog.dismiss();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(SettingActivity.this, "网络错误，请重试..",Toast.LENGTH_SHORT).show();
                if(dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟页面统计
        MobclickAgent.onPageStart("SettingActivity");//统计页面
        MobclickAgent.onResume(this);//统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟页面统计
        MobclickAgent.onPageEnd("SettingActivity");//统计页面
        MobclickAgent.onPause(this);//统计时长
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; skipping it would leak the receiver after the
        // activity is gone.
        unregisterReceiver(downMsgReceiver);
        // Releasing here stops the screen from staying forced on when the user leaves
        // mid-download.
        if(mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
    }

    public class DownMsgReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
                // Expected payload is an int array whose first entry is the kind: 0 for a page
                // file, 1 for a resource file, 2 for finished. Kinds 0 and 1 also carry the
                // current index, the total count and two progress numbers at positions 1 to 4.
                int[] value = intent.getIntArrayExtra("downmsg");
                if(value == null || value.length == 0){
                    return;
                }
                // Kinds 0 and 1 read indexes up to 4, so shorter arrays are dropped. Kind 2 needs
                // only its first entry.
                if((value[0] == 0 || value[0] == 1) && value.length < 5){
                    return;
                }
                if(value[0] == 0){
                    downloadDialog.setBtnVisible(View.GONE);
                    downloadDialog.setText_msg("正在下载第 (" + value[1] + "/" + value[2] + ") 个页面文件");
                    // For page files, value[3] is already a percentage and drives the bar
                    // directly; value[4] is shown as a second percentage.
                    downloadDialog.setProgress_bar(value[3]);
                    downloadDialog.setText_curr(value[3]+"%");
                    downloadDialog.setText_total(value[4]+"%");
                }else if(value[0] == 1){
                    downloadDialog.setBtnVisible(View.GONE);
                    downloadDialog.setText_msg("正在下载第 (" + value[1] + "/" + value[2] + ") 个资源文件");
                    // For resource files, value[3] and value[4] are raw counts that are turned
                    // into a percentage, for example 30 of 120 gives 30*100/120 = 25. A zero total
                    // shows 0 instead of dividing by zero.
                    downloadDialog.setProgress_bar(value[4] != 0 ? value[3] *100/value[4] : 0);
                    downloadDialog.setText_curr(value[3]+"");
                    downloadDialog.setText_total(value[4]+"");
                }else if(value[0] == 2){
                    // On finish the wake lock is released and the dialog's buttons appear again,
                    // so the user can close it.
                    if(mWakeLock != null && mWakeLock.isHeld())
                        mWakeLock.release();
                    downloadDialog.setBtnVisible(View.VISIBLE);
                }
        }
    }

    private class SettingOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A click within 300 ms of the previous one is ignored but still moves last_time
            // forward. For example, with clicks at 0, 200, 450 and 800 ms, the 200 and 450 ones
            // are ignored, and 800 passes because 350 ms have passed since 450.
            long current_time = System.currentTimeMillis();
            long d_time = current_time - last_time;
            System.out.println(d_time);
            if (d_time < 300) {
                // 连续点击间隔过短，只记录时间
                last_time = current_time;
            } else {
                last_time = current_time;
                // 按钮点击事件监听
                switch (v.getId()) {
                    case R.id.item_cache_layout:
                        // Deleting runs on a worker thread so the UI stays responsive. The thread
                        // itself dismisses this progress dialog once it finishes, whether it
                        // succeeded or not.
                        final UProgressDialog progressDialog = new UProgressDialog(SettingActivity.this, "正在清理..");
                        progressDialog.show();
                        new Thread(){
                            public void run(){
                                try {
                                    System.out.println(getApplicationContext().getExternalCacheDir().toString()+"/uil-images");
                                    DataCleanManager.deleteFolderFile(getApplicationContext().getExternalCacheDir().toString()+"/uil-images", false);
                                    DataCleanManager.deleteFolderFile(Environment.getExternalStorageDirectory().toString()+"/FgoWiki/temp_images",false);
                                    DataCleanManager.deleteFolderFile(Environment.getExternalStorageDirectory().toString()+"/FgoWiki/temp_data",false);
                                    DataCleanManager.deleteFolderFile("/data/data/com.cyririo.fgo/cache/image_manager_disk_cache",false);
                                    // Re-measures the same folders after deleting. Note that it
                                    // measures the whole external cache folder, not just its
                                    // uil-images subfolder. A total of 0 sends success code 0, and
                                    // anything left over sends code 1.
                                    long size = DataCleanManager.getFolderSize(getApplicationContext()
                                            .getExternalCacheDir());

                                    File file = new File(Environment.getExternalStorageDirectory().toString()+"/FgoWiki/temp_images");
                                    if(file.exists()){
                                        size += DataCleanManager.getFolderSize(file);
                                    }
                                    File file2 = new File(Environment.getExternalStorageDirectory().toString()+"/FgoWiki/temp_data");
                                    if(file2.exists()){
                                        size += DataCleanManager.getFolderSize(file2);
                                    }

                                    File file3 = new File("/data/data/com.cyririo.fgo/cache/image_manager_disk_cache");
                                    if(file3.exists()){
                                        size += DataCleanManager.getFolderSize(file3);
                                    }


                                    if (size == 0) {
                                        handler.sendEmptyMessage(0);
                                    } else {
                                        handler.sendEmptyMessage(1);
                                    }
                                } catch (Exception e) {
                                    // Any exception, such as getExternalCacheDir returning null
                                    // when external storage is missing, becomes code -1 for the
                                    // generic error toast.
                                    handler.sendEmptyMessage(-1);
                                }
                                if(progressDialog != null && progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                            }
                        }.start();
                        // The loader's in-memory cache is cleared at once on the UI thread,
                        // without waiting for the disk cleanup on the worker.
                        ImageLoader.getInstance().clearMemoryCache();
                        break;
                    case R.id.item_download_layout:
                        // Asks for confirmation first; only the positive button calls loadList, so
                        // cancelling makes no network request.
                        new AlertDialog.Builder(SettingActivity.this).setMessage("离线下载需要一段时间，现在开始下载吗？")
                                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadList();
                                    }
                                }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                        break;
                    case R.id.item_about_layout:
                        Intent aboutIntent = new Intent();
                        aboutIntent.setClass(SettingActivity.this, AboutUsActivity.class);
                        startActivity(aboutIntent);
                        break;
                    case R.id.head_back_btn:
                        SettingActivity.this.finish();
                        break;
                    case R.id.item_checkupdate_layout:
                        final UProgressDialog dialog = new UProgressDialog(SettingActivity.this, "正在检查更新,请稍后..");
                        dialog.show();
                        // Turning off the automatic popup passes the result to the listener below,
                        // and update checks are allowed on any network, not only Wi-Fi.
                        UmengUpdateAgent.setUpdateAutoPopup(false);
                        UmengUpdateAgent.setUpdateOnlyWifi(false);
                        // The listener is set before update() is called, so the result of this
                        // check reaches it.
                        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                            @Override
                            public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
                                // Status 0 opens the library's update dialog with the returned
                                // info, status 1 reports that the app is current and status 3
                                // reports a timeout; each of these first dismisses the progress
                                // dialog.
                                switch (updateStatus) {
                                    case 0: // has update
                                        if(dialog != null && dialog.isShowing())
                                            dialog.dismiss();
                                        UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
                                        break;
                                    case 1: // has no update
                                        if(dialog != null && dialog.isShowing())
                                            dialog.dismiss();
                                        Toast.makeText(SettingActivity.this, "您已经是最新版了！", Toast.LENGTH_SHORT).show();
                                        break;
                                    case 3: // time out
                                        if(dialog != null && dialog.isShowing())
                                            dialog.dismiss();
                                        Toast.makeText(SettingActivity.this, "连接超时,请稍候重试..", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        });
                        UmengUpdateAgent.update(SettingActivity.this);
                        break;
                    case R.id.item_web_cache_layout:
                        final UProgressDialog progressDialog1 = new UProgressDialog(SettingActivity.this, "正在清理..");
                        progressDialog1.show();
                        new Thread(){
                            public void run(){
                                try {
                                    // Clears the internal cache folder, passing the current time
                                    // as an argument, then sends code 2. An exception sends -2
                                    // instead.
                                    CommonUtils.clearCacheFolder(getApplicationContext()
                                            .getCacheDir(), System.currentTimeMillis());
                                    handler.sendEmptyMessage(2);
                                } catch (Exception e) {
                                    handler.sendEmptyMessage(-2);
                                    e.printStackTrace();
                                }
                                if(progressDialog1 != null && progressDialog1.isShowing()){
                                    progressDialog1.dismiss();
                                }
                            }
                        }.start();
                        break;
                    case R.id.item_message_layout:
                        Toast.makeText(SettingActivity.this, "click", Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        }
    }

}
