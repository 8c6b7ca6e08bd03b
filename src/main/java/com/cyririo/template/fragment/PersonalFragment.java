/*
 * Builds the personal-centre screen: it shows the signed-in user's avatar and nickname from
 * HomeFragmentActivity's static login state, or a login prompt when hasLogin is false, and routes
 * taps on four tiles, the avatar, the nickname and a drop-down settings popup to other activities.
 * This fragment reads those static fields on creation, on resume and after LoginActivity returns,
 * and clears them on logout. While signed in, tapping the avatar offers gallery or camera through
 * GalleryFinal, crops the image to a square and posts the file with the token; a successful upload
 * sets isCut so onResume keeps the local bitmap. A Timer started in onActivityCreated and
 * cancelled in onDestroyView ticks every 10 seconds into BadgeHandler, which recounts
 * NotificationService's unread counters and redraws the message tile label, as onResume also does.
 */
package com.cyririo.template.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.baoyz.actionsheet.ActionSheet;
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
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.ChangePasswordActivity;
import com.cyririo.template.activity.CollectActivity;
import com.cyririo.template.activity.DynamicsActivity;
import com.cyririo.template.activity.LoginActivity;
import com.cyririo.template.activity.MyMessageActivity;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.cyririo.template.activity.SettingActivity;
import com.cyririo.template.service.NotificationService;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.CircleImageView;
import com.cyririo.template.views.SelectPicPopupWindow;
import com.cyririo.template.views.UProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Fragment for the personal centre tab; most fields hold views bound in onCreateView, while the
 * login state itself lives in static HomeFragmentActivity fields.
 */
public class PersonalFragment extends Fragment {
	private Context context;
	private String img_path = "";
	/**
	 * Process-wide singleton; it must be initialised with a configuration before displayImage is
	 * called.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Fades an avatar in only on the first display of each URI, a record shared across instances
	 * through a static list.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private LinearLayout title;
	private CircleImageView user_avatar;
	private TextView user_info_nickname;
	private RelativeLayout personal_center_dynamic;
	private RelativeLayout personal_center_message;
	private RelativeLayout personal_center_collect;
	private RelativeLayout personal_center_friend;
	private Uri imageUri;
	private Uri selectUri;
	/**
	 * 上次点击时间
	 */
	long last_time;

	private FrameLayout head_personalcenter_setting;

	private UProgressDialog progressDialog;
	private SelectPicPopupWindow picPopupWindow;

	private TextView personal_center_message_text;
	private TextView personal_center_dynamic_text;
	private TextView personal_center_collect_text;
	private TextView personal_center_friend_text;

	private Date date;
	private String datePath;
	private int take_photo = 10;
	private int crop_take_photo = 12;
	/**
	 * Set true after a successful avatar upload so onResume skips reloading avtUrl; every tile
	 * click and popup click sets it back to false.
	 */
	private boolean isCut = false;
	DisplayImageOptions options;
	private PopupWindow popupWindow;
	private View contentView;
	private View mainView;
	private Timer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Application context, used for intents, toasts and inflating the popup; it outlives this
		// fragment's activity.
		context = MyApplication.getInstance();
		// The default avatar is shown while loading, for an empty URI and on failure; ARGB_4444
		// uses 2 bytes per pixel against 4 for ARGB_8888, and considerExifParams applies the
		// file's EXIF rotation.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_avatar)
				.showImageForEmptyUri(R.mipmap.default_avatar)
				.showImageOnFail(R.mipmap.default_avatar).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.ARGB_4444)
				.considerExifParams(true).build();

		View v = inflater.inflate(R.layout.personal_layout, container, false);
		head_personalcenter_setting = (FrameLayout) v
				.findViewById(R.id.head_personalcenter_setting);
		title = (LinearLayout) v.findViewById(R.id.title);
		user_avatar = (CircleImageView) v.findViewById(R.id.user_avatar);
		user_avatar.setBorderWidth(7);
		user_avatar.setBorderColor(Color.WHITE);
		user_info_nickname = (TextView) v
				.findViewById(R.id.user_info_nickname);
		user_info_nickname.setTypeface(Typeface.MONOSPACE);
		personal_center_dynamic = (RelativeLayout) v
				.findViewById(R.id.personal_center_dynamic);
		personal_center_message = (RelativeLayout) v
				.findViewById(R.id.personal_center_message);
		personal_center_collect = (RelativeLayout) v
				.findViewById(R.id.personal_center_collect);
		personal_center_friend = (RelativeLayout) v
				.findViewById(R.id.personal_center_friend);
		personal_center_message_text = (TextView) v
				.findViewById(R.id.personal_center_message_text);
		personal_center_message_text.setTypeface(Typeface.MONOSPACE);
		personal_center_dynamic_text = (TextView) v
				.findViewById(R.id.personal_center_dynamic_text);
		personal_center_dynamic_text.setTypeface(Typeface.MONOSPACE);
		personal_center_collect_text = (TextView) v
				.findViewById(R.id.personal_center_collect_text);
		personal_center_collect_text.setTypeface(Typeface.MONOSPACE);
		personal_center_friend_text = (TextView) v
				.findViewById(R.id.personal_center_friend_text);
		personal_center_friend_text.setTypeface(Typeface.MONOSPACE);

		// Kept for initPopWindow, which passes a child of this view to the PopupWindow
		// constructor.
		mainView = v;
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		imageUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "image.jpg"));

		// Fills the header from the static login state; onResume repeats the same logic, so the
		// two branches must stay in step.
		if (HomeFragmentActivity.hasLogin) {
			imageLoader.displayImage(HomeFragmentActivity.avtUrl, user_avatar,
					options, animateFirstListener);
			user_info_nickname.setText(HomeFragmentActivity.username);
		} else {
			user_info_nickname.setText("登 录");
		}
		// Built here on the main thread, so the Handler binds to the main looper and handleMessage
		// can touch views even though the Timer thread sends the messages.
		final BadgeHandler badgeHandler = new BadgeHandler(this,
				personal_center_message_text);
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				badgeHandler.sendEmptyMessage(0);
			}
		};
		timer = new Timer();
		// First tick after 0 ms, then one every 10000 ms on the Timer's own thread; each call
		// makes a new Timer, and onDestroyView cancels it.
		timer.schedule(timerTask, 0, 10000);

		// Initial label from HomeFragmentActivity's counters; onResume and each badge tick replace
		// it with the count from NotificationService.
		if(HomeFragmentActivity.mypostInt+HomeFragmentActivity.pmInt!=0){
			personal_center_message_text.setText("我的消息 [new]");
		}else{
			personal_center_message_text.setText("我的消息");
		}
		
		// Must run before the settings listener below can fire, because that listener uses
		// popupWindow.
		initPopWindow();

		head_personalcenter_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing and then showing again means a tap while the popup is open re-shows
				// it below title instead of closing it.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				popupWindow.setFocusable(true);
				popupWindow.showAsDropDown(title);
			}
		});

		user_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Signed in: an action sheet offers the album (index 0) or the camera (index 1).
				// Signed out: the tap opens LoginActivity with request code 4.
				if (HomeFragmentActivity.hasLogin) {
					ActionSheet
							.createBuilder(getActivity(),
									getActivity().getSupportFragmentManager())
							.setCancelButtonTitle("取消")
							.setOtherButtonTitles("相册", "拍照")
							.setCancelableOnTouchOutside(true)
							.setListener(new ActionSheet.ActionSheetListener() {

								@Override
								public void onOtherButtonClick(
										ActionSheet actionSheet, int index) {
									switch (index) {
									case 0:
										// Request code 2 for the gallery; functionConfig forces a
										// 500 by 500 square crop before the callback receives the
										// path.
										GalleryFinal
												.openGallerySingle(
														2,
														functionConfig,
														new GalleryFinal.OnHanlderResultCallback() {
															@Override
															public void onHanlderSuccess(
																	int reqeustCode,
																	List<PhotoInfo> resultList) {
																// Only the first result is used; a null or empty
																// list does nothing, and no dialog is shown.
																if (resultList != null
																		&& resultList
																				.size() > 0) {
																	img_path = resultList
																			.get(0)
																			.getPhotoPath();
																	System.out
																			.println("-->"
																					+ img_path);
																	uploadAvatar(img_path);
																}
															}

															@Override
															public void onHanlderFailure(
																	int requestCode,
																	String errorMsg) {
																Toast.makeText(
																		getActivity(),
																		"选择图片失败，请重试..",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														});
										break;
									case 1:
										// Request code 1 for the camera, with the same crop
										// settings as the album path.
										GalleryFinal
												.openCamera(
														1,
														functionConfig,
														new GalleryFinal.OnHanlderResultCallback() {
															@Override
															public void onHanlderSuccess(
																	int reqeustCode,
																	List<PhotoInfo> resultList) {
																if (resultList != null
																		&& resultList
																				.size() > 0) {
																	img_path = resultList
																			.get(0)
																			.getPhotoPath();
																	System.out
																			.println("-->"
																					+ img_path);
																	uploadAvatar(img_path);
																}
															}

															@Override
															public void onHanlderFailure(
																	int requestCode,
																	String errorMsg) {
																Toast.makeText(
																		getActivity(),
																		"拍摄照片失败，请重试..",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														});
									default:
										break;
									}

								}

								@Override
								public void onDismiss(ActionSheet actionSheet,
										boolean isCancel) {
								}

							}).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					// Request code 4 makes onActivityResult refresh the avatar and nickname when
					// login returns RESULT_OK.
					startActivityForResult(intent, 4);
				}
			}
		});

		// Signed in: opens PersonalInfoActivity with uid, avtUrl and username as extras. Signed
		// out: the same login flow as the avatar.
		user_info_nickname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (HomeFragmentActivity.hasLogin) {
					Intent intent = new Intent();
					intent.putExtra("uid", HomeFragmentActivity.uid);
					intent.putExtra("avtUrl", HomeFragmentActivity.avtUrl);
					intent.putExtra("username", HomeFragmentActivity.username);
					intent.setClass(context, PersonalInfoActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivityForResult(intent, 4);
				}
			}
		});

		personal_center_dynamic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing isCut lets the next onResume reload the avatar from avtUrl.
				isCut = false;
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				// Debounce: a tap less than 300 ms after the previous tap on any tile is dropped,
				// but last_time still moves forward. Example: taps at 1000, 1200 and 1400 ms open
				// only the first, and the next tap must come at 1700 ms or later.
				if (d_time < 300) {
					last_time = current_time;
					return;
				} else {
					last_time = current_time;
				}
				Intent intent = new Intent();
				intent.setClass(context, DynamicsActivity.class);
				startActivity(intent);

			}
		});

		personal_center_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isCut = false;
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				// Same shared 300 ms guard as the dynamics tile.
				if (d_time < 300) {
					last_time = current_time;
					return;
				} else {
					last_time = current_time;
				}
				Intent intent = new Intent();
				intent.setClass(context, MyMessageActivity.class);
				startActivity(intent);
			}
		});

		personal_center_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCut = false;
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				// Same shared 300 ms guard as the dynamics tile.
				if (d_time < 300) {
					last_time = current_time;
					return;
				} else {
					last_time = current_time;
				}
				Intent intent = new Intent();
				intent.setClass(context, CollectActivity.class);
				startActivity(intent);
			}
		});

		// Opens SettingActivity behind the same shared debounce as the other tiles.
		personal_center_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCut = false;
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				if (d_time < 300) {
					last_time = current_time;
					return;
				} else {
					last_time = current_time;
				}
				Intent intent = new Intent();
				intent.setClass(context, SettingActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the settings drop-down once for each onActivityCreated: full width, content height
	 * and focusable. All three rows share PopupOnClickListener, which tells them apart by view id.
	 */
	private void initPopWindow() {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.popup_personal_center, null);
		popupWindow = new PopupWindow(mainView.findViewById(R.id.mainview));
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		// With a background set, a focusable PopupWindow dismisses on an outside touch or a back
		// press.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		LinearLayout modify_info = (LinearLayout) contentView
				.findViewById(R.id.modify_info);
		LinearLayout modify_password = (LinearLayout) contentView
				.findViewById(R.id.modify_password);
		LinearLayout logout = (LinearLayout) contentView
				.findViewById(R.id.logout);

		modify_info.setOnClickListener(new PopupOnClickListener());
		modify_password.setOnClickListener(new PopupOnClickListener());
		logout.setOnClickListener(new PopupOnClickListener());
	}

	/**
	 * Code 0 comes from ChangePasswordActivity: result code 1 signs the user out as the logout row
	 * does and reopens LoginActivity. Code 4 comes from LoginActivity: RESULT_OK reloads the
	 * avatar and nickname from the static fields as they stand at that moment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == 1) {
				HomeFragmentActivity.token = "";
				HomeFragmentActivity.uid = "";
				HomeFragmentActivity.avtUrl = "";
				HomeFragmentActivity.hasLogin = false;
				user_avatar.setImageResource(R.mipmap.default_avatar);
				user_info_nickname.setText("登 录");

				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 4);
			}
			break;
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				imageLoader.displayImage(HomeFragmentActivity.avtUrl,
						user_avatar, options, animateFirstListener);
				user_info_nickname.setText(HomeFragmentActivity.username);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Built with the instance, before any lifecycle call: editing and a forced 500 by 500 square
	 * crop, no rotation, no camera button inside the gallery and no preview.
	 */
	FunctionConfig functionConfig = new FunctionConfig.Builder()
			.setEnableEdit(true).setEnableCrop(true).setEnableRotate(false)
			.setEnableCamera(false).setCropSquare(true).setCropHeight(500)
			.setCropWidth(500).setForceCrop(true).setForceCropEdit(false)
			.setEnablePreview(false).build();

	/**
	 * Posts the cropped file as multipart field avatar together with the static token, and shows a
	 * progress dialog until either callback dismisses it. The UTF-8 JSON response's erron and msg
	 * fields decide the outcome.
	 */
	private void uploadAvatar(final String img_path) {
		progressDialog = new UProgressDialog(getActivity(), "上传头像中,请稍候..");
		progressDialog.show();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		try {
			params.put("avatar", new File(img_path), "image/jpg");
		} catch (FileNotFoundException e) {
		}
		String url = "https://api.forum.example/index.php?m=user&c=userInfo&a=avatarUpload";
		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println(statusCode);
				// onSuccess runs for any 2xx status; anything other than 200, such as 204, takes
				// the connection-error branch.
				if (statusCode == 200) {
					String response;
					try {
						response = new String(responseBody, "UTF-8");
						// Drops a leading byte-order mark so JSON parsing starts at the first real
						// character.
						if (response.startsWith("\uFEFF")) {
							response = response.substring(1);
						}
						String erron = CommonJsonUtil.getErron(response);
						String msg = CommonJsonUtil.getMsg(response);
						// erron "0" means success: both image caches are cleared so later loads of
						// avtUrl fetch again, and the local file is decoded straight into the
						// view.
						if (erron.equals("0")) {
							isCut = true;
							imageLoader.clearMemoryCache();
							imageLoader.clearDiskCache();
							Bitmap bitmap = BitmapFactory.decodeFile(img_path);
							user_avatar.setImageBitmap(bitmap);
						}
						// msg is shown whether or not erron is 0, so the server's own text
						// explains a refusal.
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(context, "上传失败,请重试..",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, "连接错误,请重试..", Toast.LENGTH_SHORT).show();
				}
				// The dialog is dismissed on every path of both callbacks, including after the
				// catch.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(context, "无网络访问,请稍候重试..", Toast.LENGTH_SHORT)
						.show();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Right after an upload (isCut true), skips the avatar refresh so the decoded local bitmap
	 * stays; otherwise it redraws from the static login state. It always redraws the message label
	 * and starts analytics page tracking, which onPageEnd in onPause pairs with.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!isCut) {
			if (HomeFragmentActivity.hasLogin) {
				imageLoader.displayImage(HomeFragmentActivity.avtUrl,
						user_avatar, options, animateFirstListener);
				user_info_nickname.setText(HomeFragmentActivity.username);
			} else {
				user_avatar.setImageResource(R.mipmap.default_avatar);
				user_info_nickname.setText("登 录");
			}
		}
		// Sum of three unread counters; this repeats BadgeHandler's rendering so the label is
		// current without waiting up to 10 seconds for the next tick.
		int count = NotificationService.mypost + NotificationService.pm
				+ NotificationService.secret;
		if (count != 0) {
			String personal_center_message_text_content = "我的消息 " + "【" + count
					+ "】";

			SpannableStringBuilder style = new SpannableStringBuilder(
					personal_center_message_text_content);

			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#ff4c4c4c"));
			ForegroundColorSpan redSpan = new ForegroundColorSpan(
					Color.RED);
			// Grey covers the first four characters and red covers the rest. Example: count 3
			// gives an 8-character label, grey from 0 to 4 and red from 4 to 8 over the space, the
			// brackets and the digit.
			style.setSpan(foregroundColorSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(redSpan, 4, personal_center_message_text_content.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			personal_center_message_text.setText(style);
		} else {
			String personal_center_message_text_content = "我的消息";

			SpannableStringBuilder style = new SpannableStringBuilder(
					personal_center_message_text_content);

			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#ff4c4c4c"));
			ForegroundColorSpan redSpan = new ForegroundColorSpan(
					Color.RED);
			// For the 4-character label, the red span runs from 4 to 4 and colours nothing.
			style.setSpan(foregroundColorSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(redSpan, 4, personal_center_message_text_content.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			personal_center_message_text.setText(style);
		}

		MobclickAgent.onPageStart("PersonalFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersonalFragment");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops further ticks, so no new messages reach the handler holding the destroyed view's
		// TextView; the next onActivityCreated makes a new Timer.
		timer.cancel();
	}

	/**
	 * Fades in each URI only the first time it finishes loading in this process; later loads of
	 * the same URI appear at once.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so the record survives fragment re-creation, and synchronized because every
		 * listener instance shares it; entries are only ever added.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
	 * One class serves all three popup rows and dispatches on the clicked view id; each row
	 * requires hasLogin and otherwise shows a sign-in toast.
	 */
	private class PopupOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			isCut = false;
			switch (v.getId()) {
			// Request code 0 lets onActivityResult sign out when ChangePasswordActivity returns
			// result code 1.
			case R.id.modify_password:
				if (HomeFragmentActivity.hasLogin) {
					popupWindow.dismiss();
					Intent intent = new Intent();
					intent.setClass(context, ChangePasswordActivity.class);
					startActivityForResult(intent, 0);
				} else {
					Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.modify_info:
				if (HomeFragmentActivity.hasLogin) {
					popupWindow.dismiss();
					Intent intent = new Intent();
					intent.putExtra("uid", HomeFragmentActivity.uid);
					intent.putExtra("avtUrl", HomeFragmentActivity.avtUrl);
					intent.putExtra("username", HomeFragmentActivity.username);
					intent.setClass(context, PersonalInfoActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				}
				break;
			// Clears the same static fields as onActivityResult code 0 but stays on this screen;
			// the popup is dismissed in both branches.
			case R.id.logout:
				if (HomeFragmentActivity.hasLogin) {
					HomeFragmentActivity.token = "";
					HomeFragmentActivity.uid = "";
					HomeFragmentActivity.avtUrl = "";
					HomeFragmentActivity.hasLogin = false;
					user_avatar.setImageResource(R.mipmap.default_avatar);
					user_info_nickname.setText("登 录");

					Toast.makeText(context, "退出登录成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "您未登录，不需要退出", Toast.LENGTH_SHORT)
							.show();
				}

				popupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on the looper current at construction, the main thread here, and receives message 0
	 * from the fragment's Timer. The fragment is held weakly and only checked for null; the
	 * TextView is held directly and is the view that gets updated.
	 */
	private static class BadgeHandler extends Handler {
		WeakReference<PersonalFragment> mFragment;
		PersonalFragment fragment;

		TextView personal_center_message_text;

		public BadgeHandler(PersonalFragment fragment,
				TextView personal_center_message_text) {
			mFragment = new WeakReference<PersonalFragment>(fragment);
			this.personal_center_message_text = personal_center_message_text;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only message 0 is handled; any other what value is ignored.
			switch (msg.what) {
			case 0:
				fragment = mFragment.get();
				// Once the fragment has been collected, ticks do nothing.
				if (fragment != null) {
					// Same label and span layout as onResume, recomputed from
					// NotificationService's counters on each tick.
					int count =NotificationService.mypost
							+ NotificationService.pm + NotificationService.secret;
					if (count != 0) {
						String personal_center_message_text_content = "我的消息 "
								+ "【" + count + "】";

						SpannableStringBuilder style = new SpannableStringBuilder(
								personal_center_message_text_content);

						ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
								Color.parseColor("#ff4c4c4c"));
						ForegroundColorSpan redSpan = new ForegroundColorSpan(
								Color.RED);
						style.setSpan(foregroundColorSpan, 0, 4,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						style.setSpan(redSpan, 4,
								personal_center_message_text_content.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						personal_center_message_text.setText(style);
					} else {
						String personal_center_message_text_content = "我的消息";

						SpannableStringBuilder style = new SpannableStringBuilder(
								personal_center_message_text_content);

						ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
								Color.parseColor("#ff4c4c4c"));
						ForegroundColorSpan redSpan = new ForegroundColorSpan(
								Color.RED);
						style.setSpan(foregroundColorSpan, 0, 4,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						style.setSpan(redSpan, 4,
								personal_center_message_text_content.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						personal_center_message_text.setText(style);
					}

				}
				break;
			default:
				break;
			}
		}

	}

}
