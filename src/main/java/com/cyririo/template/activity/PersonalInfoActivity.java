/*
 * Shows a user's profile and team details. onCreate reads the uid, avatar URL and name from the
 * launching intent, binds the views and calls getTeamData, which posts that uid to the team-detail
 * endpoint and fills the views from the parsed TeamDetailBean. isSelf (the viewed uid equals
 * HomeFragmentActivity.uid) decides whether the game id is shown, whether the message button is
 * hidden, and whether the team panels open the team-edit page. One debounced listener routes every
 * tap; copying another user's game id waits on selfTeam, which selfTeamData sets once the
 * logged-in user's own team id is found. Returning from the edit page (request 0) or from login
 * (request 1) reloads the data.
 */
package com.cyririo.template.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.fgo.R;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.modules.TeamDetailBean;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.CircleImageView;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class PersonalInfoActivity extends BaseActivity {
	private CircleImageView avatar;
	private CustomFontTextView username;

	private CustomFontTextView tv_atk,tv_lv,tv_hp,tv_gamename,tv_gameid,tv_lingzhou; 
	private LinearLayout ll_center,ll_left,ll_right;
	private FrameLayout head_back_btn, head_action_btn;
	private TextView tv_mask;
	private ImageView iv_tlv,iv_left,iv_right,iv_thread,iv_reply,iv_getid;
	private int[] tlvs = {R.mipmap.one, R.mipmap.two, R.mipmap.three, R.mipmap.four, R.mipmap.five};
	
	/**
	 * One shared loader instance; both option sets below are passed to it per call.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * optionsavatar caches only in memory and decodes as RGB_565 for the avatar; options also
	 * caches on disk and uses ARGB_8888 for the two game-info images.
	 */
	DisplayImageOptions options, optionsavatar;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private PersonalInfoOnClick personalInfoOnClick;
	/**
	 * Time of the last click in ms, including ignored clicks; it starts at 0, so the first click
	 * always passes the 500 ms check.
	 */
	private long last_time;
	
	/**
	 * erron, response and msg are overwritten by whichever network callback (getTeamData or
	 * selfTeamData) runs last.
	 */
	private String uid = "",avtUrl = "",usernameStr = "",erron,response,msg;
	/**
	 * selfTeam starts false and is only set true by selfTeamData; nothing in this activity resets
	 * it.
	 */
	private boolean isSelf = false,selfTeam = false;
	/**
	 * Stays null until getTeamData gets erron "0"; the iv_getid branch treats null as "not loaded
	 * yet".
	 */
	private TeamDetailBean teamDetailBean;
	private UProgressDialog progressDialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		// isSelf is fixed here and recomputed only in onActivityResult after login (request 1).
		if(uid.equals(HomeFragmentActivity.uid)){
			isSelf = true;
		}else{
			isSelf = false;
		}
		avtUrl = intent.getStringExtra("avtUrl");
		usernameStr = intent.getStringExtra("username");
		
		// Shown before any request; getTeamData's callbacks dismiss it on every outcome.
		progressDialog = new UProgressDialog(PersonalInfoActivity.this, "正在努力加载中..");
		progressDialog.show();
		
		
		optionsavatar = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_avatar)
				.showImageForEmptyUri(R.mipmap.default_avatar).showImageOnFail(R.mipmap.default_avatar)
				.cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_avatar)
				.showImageForEmptyUri(R.mipmap.default_avatar).showImageOnFail(R.mipmap.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();

		personalInfoOnClick = new PersonalInfoOnClick();
		// The layout must be set before any findViewById call below, or those lookups find
		// nothing.
		setContentView(R.layout.activity_personal_info_layout);

		username = (CustomFontTextView) this.findViewById(R.id.username);
		username.setText(usernameStr);
		avatar = (CircleImageView) this.findViewById(R.id.avatar);
		avatar.setBorderWidth(6);
		avatar.setBorderColor(Color.WHITE);
		// An empty or failing URL shows default_avatar instead, per optionsavatar.
		imageLoader.displayImage(avtUrl, avatar, optionsavatar,animateFirstListener);
		avatar.setOnClickListener(personalInfoOnClick);
		
		iv_left = (ImageView) this.findViewById(R.id.iv_left);
		iv_right = (ImageView) this.findViewById(R.id.iv_right);
		tv_atk = (CustomFontTextView) this.findViewById(R.id.tv_atk);
		tv_lv = (CustomFontTextView) this.findViewById(R.id.tv_lv);
		tv_hp = (CustomFontTextView) this.findViewById(R.id.tv_hp);
		tv_gamename = (CustomFontTextView) this.findViewById(R.id.tv_gamename);
		tv_gameid = (CustomFontTextView) this.findViewById(R.id.tv_gameid);
		iv_getid = (ImageView) this.findViewById(R.id.iv_getid);
		iv_getid.setOnClickListener(personalInfoOnClick);
		tv_mask = (TextView) this.findViewById(R.id.tv_mask);
		iv_tlv = (ImageView) this.findViewById(R.id.iv_tlv);
		iv_thread = (ImageView) this.findViewById(R.id.iv_thread);
		iv_thread.setOnClickListener(personalInfoOnClick);
		iv_reply = (ImageView) this.findViewById(R.id.iv_reply);
		iv_reply.setOnClickListener(personalInfoOnClick);
		
		ll_center = (LinearLayout) this.findViewById(R.id.center);
		ll_center.setOnClickListener(personalInfoOnClick);
		ll_left = (LinearLayout) this.findViewById(R.id.left);
		ll_left.setOnClickListener(personalInfoOnClick);
		ll_right = (LinearLayout) this.findViewById(R.id.right);
		ll_right.setOnClickListener(personalInfoOnClick);
		
		head_back_btn = (FrameLayout) this.findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(personalInfoOnClick);
		head_action_btn = (FrameLayout) this.findViewById(R.id.head_action_btn);
		// Own profile hides the message button; INVISIBLE keeps its layout space, and an invisible
		// view gets no clicks even though the listener is attached.
		if(isSelf){
			head_action_btn.setVisibility(View.INVISIBLE);
		}
		head_action_btn.setOnClickListener(personalInfoOnClick);

		tv_lingzhou = (CustomFontTextView) this.findViewById(R.id.tv_lingzhou);
		
		// Called last because its callback writes into every view bound above.
		getTeamData();

	}
	
	// Loads the logged-in user's own team info; only if it exists may the viewed id be copied
	private void selfTeamData(){
		AsyncHttpClient httpClient = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		params.put("uid", HomeFragmentActivity.uid);
		httpClient.post("http://api.gamesite.example/team/detail/fgo", params,
				new AsyncHttpResponseHandler() {

					@Override
					@SuppressLint("NewApi")
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							// Non-200 responses and parse errors end silently here, and onFailure
							// is empty, so this check gives no feedback when the request fails.
							if (statusCode == 200) {
								response = CommonUtils.getResponse(responseBody);
								msg = CommonJsonUtil.getMsg(response);
								erron = CommonJsonUtil.getErron(response);
								JSONObject jb = JSONObject.parseObject(response);

								if(erron.equals("0")){
									TeamDetailBean tempBean = JSONObject.parseObject(jb.getString("data"), TeamDetailBean.class);
									// tempBean is only tested; the id shown and copied is
									// teamDetailBean's, the viewed user's. Example: own ugid "123"
									// and viewed ugid "456" set selfTeam and copy "456".
									if(tempBean!=null&&tempBean.getUgid()!=null&&!tempBean.getUgid().equals("")){
										selfTeam = true;
										tv_gameid.setText(teamDetailBean.getUgid());
										// API 11 and later use android.content.ClipboardManager,
										// older devices the android.text one; both copy the text
										// now shown in tv_gameid.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
											ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
											cm.setText(tv_gameid.getText());
										} else {  
											android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
											cm.setText(tv_gameid.getText());
										}
										Toast.makeText(PersonalInfoActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
									}else{
										// Sends the user to fill in their own team; this uses
										// plain startActivity, so returning does not trigger a
										// reload.
										Toast.makeText(PersonalInfoActivity.this, "请先填写自己组队信息！", Toast.LENGTH_SHORT).show();
										Intent intent = new Intent();
										intent.putExtra("URL",  "http://wiki.gamesite.example/team?condition=1");
										intent.setClass(PersonalInfoActivity.this, SysWebViewActivity.class);
			                            startActivity(intent);
			                            
									}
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
	 * Posts the viewed uid. On 200 with erron "0" it binds the fields, another erron toasts the
	 * server's msg, and a non-200 status or failure toasts a generic message.
	 */
	private void getTeamData() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		params.put("uid", uid);
		httpClient.post("http://api.gamesite.example/team/detail/fgo", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (statusCode == 200) {
							try {
								response = CommonUtils.getResponse(responseBody);
								msg = CommonJsonUtil.getMsg(response);
								erron = CommonJsonUtil.getErron(response);
								JSONObject jb = JSONObject.parseObject(response);

								if(erron.equals("0")){
									// Null data becomes an empty bean, so teamDetailBean is
									// non-null after any "0" response and the getters below run on
									// an object.
									teamDetailBean = JSONObject.parseObject(jb.getString("data"), TeamDetailBean.class);
									if(teamDetailBean==null){
										teamDetailBean = new TeamDetailBean();
									}

									tv_atk.setText(teamDetailBean.getCustom2());
									tv_lv.setText(teamDetailBean.getCustom3());
									tv_hp.setText(teamDetailBean.getCustom1());
									tv_gamename.setText(teamDetailBean.getUgname());
									
									// Only the owner sees the game id here; for others it stays
									// empty until iv_getid copies it.
									if(isSelf){
										tv_gameid.setText(teamDetailBean.getUgid());
									}else{
										tv_gameid.setText("");
									}
									
									if(teamDetailBean.getComment().equals("")){
										tv_mask.setText("Master 什么都没留下");
									}else{
										tv_mask.setText(teamDetailBean.getComment());
									}
									
									System.out.println("-->"+String.valueOf(teamDetailBean));
									
									
									// One entry fills only iv_left; two or more fill iv_left and
									// iv_right from entries 0 and 1, and any further entries are
									// ignored. A null or empty list leaves both views unchanged.
									if(teamDetailBean.getGameinfo()!=null&&teamDetailBean.getGameinfo().size() ==1){
										imageLoader.displayImage(teamDetailBean.getGameinfo().get(0).getImage(), iv_left, options, animateFirstListener);
									}else if(teamDetailBean.getGameinfo()!=null&&teamDetailBean.getGameinfo().size() > 1){
										imageLoader.displayImage(teamDetailBean.getGameinfo().get(0).getImage(), iv_left, options, animateFirstListener);
										imageLoader.displayImage(teamDetailBean.getGameinfo().get(1).getImage(), iv_right, options, animateFirstListener);
									}
									  
									// custom4 selects the badge: "2" to "5" map to the matching
									// image, while null becomes "1", and "1" or any other value
									// such as "7" shows one.
									String tlv = teamDetailBean.getCustom4();
									if(tlv == null)tlv="1";
									
									if(tlv.equals("2")){
										iv_tlv.setImageResource(R.mipmap.two);
									}else if(tlv.equals("3")){
										iv_tlv.setImageResource(R.mipmap.three);
									}else if(tlv.equals("4")){
										iv_tlv.setImageResource(R.mipmap.four);
									}else if(tlv.equals("5")){
										iv_tlv.setImageResource(R.mipmap.five);
									}else {
										iv_tlv.setImageResource(R.mipmap.one);
									}
									
									tv_lingzhou.setText(teamDetailBean.getExtcredits3());
									
								}else{
									Toast.makeText(PersonalInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							Toast.makeText(PersonalInfoActivity.this, "加载失败，请稍候重试..", Toast.LENGTH_SHORT).show();
						}
						
						// Placed after the try/catch so the dialog closes even when parsing
						// throws.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Toast.makeText(PersonalInfoActivity.this, "加载失败，请稍候重试..", Toast.LENGTH_SHORT).show();
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

				});
	}
	
	/**
	 * Opens the full-screen pager at position in urls, with the "avatar" extra passed as the
	 * string "true", a fade_in enter animation and no exit animation.
	 */
	protected void imageBrowser(int position, ArrayList<String> urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("avatar", "true");
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, 0);
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every instance and activity in the process; each distinct URI
		 * is added once and never removed here.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// A URI fades in for 500 ms only on its first successful load; later loads of the
				// same URI appear without animation.
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	private class PersonalInfoOnClick implements View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// Ignore clicks that follow the previous one within 500 ms
			long current_time = System.currentTimeMillis();
			long d_time = current_time - last_time;
			System.out.println(d_time);
			// last_time is also reset on ignored clicks, so steady taps keep being dropped.
			// Example: a tap at T passes, T+300 is dropped, and T+700 is only 400 ms after T+300,
			// so it is dropped too.
			if (d_time < 500) {
				last_time = current_time;
			} else {
				last_time = current_time;
				Intent intent = null;
				ArrayList<String> urls = null;
				Intent sendIntent = null;
				switch (v.getId()) {
				case R.id.avatar:
					urls = new ArrayList<String>();
					// The concatenation turns a null avtUrl into the text "null" rather than
					// adding a null entry.
					urls.add(avtUrl+"");
					imageBrowser(0, urls);
					break;
				case R.id.head_action_btn:
					sendIntent = new Intent();
					sendIntent.putExtra("tousername", usernameStr);
					sendIntent.putExtra("touid", uid);
					sendIntent.setClass(PersonalInfoActivity.this,SecretMsgDetailActivity.class);
					startActivity(sendIntent);
					break;
				case R.id.head_back_btn:
					PersonalInfoActivity.this.finish();
					break;
				case R.id.left:
				case R.id.right:
				case R.id.center:
					// Only the owner's panels open the team-edit page; request code 0 makes
					// onActivityResult reload on return.
					if(isSelf){
						intent = new Intent();
						intent.putExtra("URL", "http://wiki.gamesite.example/team?condition=1");
						intent.setClass(PersonalInfoActivity.this, SysWebViewActivity.class);
						startActivityForResult(intent,0);
					
					}
					break;
				case R.id.iv_getid:
					// Logged out goes to login (request 1). Unloaded data shows a toast. The owner
					// either edits an empty id or copies it. For others, an empty id shows a
					// toast, selfTeam copies at once, and otherwise selfTeamData checks the user's
					// own team and copies asynchronously.
					if(HomeFragmentActivity.hasLogin){
						if(teamDetailBean==null){
							Toast.makeText(PersonalInfoActivity.this, "加载失败，请稍候重试..", Toast.LENGTH_SHORT).show();
						}else if(isSelf){
							if(teamDetailBean.getUgid()==null||teamDetailBean.getUgid().equals("")){
								intent = new Intent();
								intent.putExtra("URL", "http://wiki.gamesite.example/team?condition=1");
								intent.setClass(PersonalInfoActivity.this, SysWebViewActivity.class);
								startActivityForResult(intent,0);
							}else{
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									// tv_gameid holds the owner's ugid, set by getTeamData, so
									// this copies that value.
									cm.setText(tv_gameid.getText());
								} else {  
									android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									cm.setText(tv_gameid.getText());
								}
								Toast.makeText(PersonalInfoActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
							}
						}else{
							if(teamDetailBean.getUgid()!=null&&!teamDetailBean.getUgid().equals("")){
								if(selfTeam){
									// The id is shown first because the clipboard copy reads its
									// text from tv_gameid.
									tv_gameid.setText(teamDetailBean.getUgid());
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
										cm.setText(tv_gameid.getText());
									} else {  
										android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
										cm.setText(tv_gameid.getText());
									}
									Toast.makeText(PersonalInfoActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
								}else{
									// The copy happens later in selfTeamData's callback; when
									// selfTeam is set there, later taps copy through the branch
									// above without a request.
									selfTeamData();
								}
							}else{
								Toast.makeText(PersonalInfoActivity.this, "该Master未填写组队信息", Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						intent = new Intent();
						intent.setClass(PersonalInfoActivity.this, LoginActivity.class);
						startActivityForResult(intent,1);
					}
					break;
				case R.id.iv_thread:
					intent = new Intent();
					// Thread and reply lists open the same activity, told apart by the "type"
					// extra; isSelf is passed along with the uid.
					intent.putExtra("isSelf", isSelf);
					intent.putExtra("uid", uid);
					intent.putExtra("type", "thread");
					intent.setClass(PersonalInfoActivity.this, AllMsgActivity.class);
					startActivity(intent);
					break;
				case R.id.iv_reply:
					intent = new Intent();
					intent.putExtra("isSelf", isSelf);
					intent.putExtra("uid", uid);
					intent.putExtra("type", "reply");
					intent.setClass(PersonalInfoActivity.this, AllMsgActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads after the edit page whatever the resultCode; the dialog is shown again because
		// getTeamData dismisses it.
		if(requestCode==0){
			System.out.println("-->out");
			if(!progressDialog.isShowing()){
				progressDialog.show();
			}
			getTeamData();
		}else if(requestCode==1){
			// After login the viewer may now be the profile owner, and only then is the data
			// reloaded so the game id appears.
			if(uid.equals(HomeFragmentActivity.uid)){
				isSelf = true;
				getTeamData();
			}else{
				isSelf = false;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is paired: onPageStart/onResume here, matched by onPageEnd/onPause in
		// onPause.
		MobclickAgent.onPageStart("PersonalInfoActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersonalInfoActivity");
		MobclickAgent.onPause(this);
	}
	
}
