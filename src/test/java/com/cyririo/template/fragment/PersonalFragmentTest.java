/*
 * Robolectric tests of the home screen's personal-centre tab: the nickname shown before and after
 * login, the settings popup, avatar upload from the album and the camera, the link rows and the
 * message badge. personal() builds the home activity, optionally logged in, and opens the tab.
 * tap(), popupItem() and button() then drive the UI and read back the toasts. The tests share
 * static state (HomeFragmentActivity.hasLogin, the NotificationService counters and the toast
 * count), and the avatar test reads the uploaded file back from the forum server.
 */
package com.cyririo.template.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.cyririo.template.AppTest;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.activity.CollectActivity;
import com.cyririo.template.activity.DynamicsActivity;
import com.cyririo.template.activity.LoginActivity;
import com.cyririo.template.activity.MyMessageActivity;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.cyririo.template.activity.SettingActivity;
import com.cyririo.template.service.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

public class PersonalFragmentTest extends AppTest {

	/** Starts the app (logged in as user when given, by the saved login) and taps the personal-centre tab. */
	public static HomeFragmentActivity personal(String user, String pass) {
		// The login runs before the activity is built, so the home screen starts with the saved
		// login; the wait below covers its automatic login, which sets hasLogin later.
		if (user != null) login(user, pass);
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		if (user != null) waitFor("auto login", () -> HomeFragmentActivity.hasLogin);
		home.findViewById(R.id.toolbar_personalcenter_btn).performClick();
		// Runs the main looper's pending work so the tab switch is complete before callers read
		// its views.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** Taps v and returns the text of the toast it brings. */
	public static String tap(View v) {
		// The count is taken before the click so that a toast with the same text as an earlier one
		// still counts as new; waiting on the text alone could pass on a stale toast.
		int n = ShadowToast.shownToastCount();
		v.performClick();
		waitFor("a toast", () -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the settings popup and returns the popup item with that id. */
	public static View popupItem(Activity home, int id) {
		home.findViewById(R.id.head_personalcenter_setting).performClick();
		// The popup is found through the shadow application's latest popup window; each call
		// clicks the settings button again, so every use gets a freshly shown popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(id);
	}

	static String nickname(Activity home) {
		return ((TextView) home.findViewById(R.id.user_info_nickname)).getText().toString();
	}

	static Button button(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
		// The ViewGroup test sits in the loop condition, so a leaf view simply skips the loop and
		// falls through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) return b;
		}
		return null;
	}

	@Test
	public void loggedOutTapOpensLoginThenShowsName() {
		HomeFragmentActivity home = personal(null, null);
		assertEquals("登 录", nickname(home));
		home.findViewById(R.id.user_info_nickname).performClick();
		IntentForResult req = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
		// Fragment request codes carry the fragment's index in the upper 16 bits, so only the low
		// 16 bits hold the fragment's own code. For example, 0x10004 masks to 4.
		assertEquals(4, req.requestCode & 0xffff);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, req.intent).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("saber");
		((EditText) login.findViewById(R.id.password)).setText("saber123");
		login.findViewById(R.id.action_dologin).performClick();
		// A successful login finishes the login activity, so isFinishing marks success.
		waitFor("login", login::isFinishing);
		// The two activities are built separately, so the result is handed to the home activity by
		// hand, using the code the login activity set.
		shadowOf(home).receiveResult(req.intent, shadowOf(login).getResultCode(), null);
		assertEquals("saber", nickname(home));
	}

	@Test
	public void loggedInShowsNameAndPopupOpensInfoAndLogsOut() {
		HomeFragmentActivity home = personal("saber", "saber123");
		assertEquals("saber", nickname(home));
		ImageView avatar = home.findViewById(R.id.user_avatar);
		// The wait is on the bitmap's width, because only the server's 16 px image marks the
		// avatar as loaded. The cast assumes the image view holds a BitmapDrawable.
		waitFor("the server's 16 px avatar", () -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 16);
		popupItem(home, R.id.modify_info).performClick();
		Intent info = shadowOf(home).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("2", info.getStringExtra("uid"));
		assertEquals("saber", info.getStringExtra("username"));
		// Logging out from the popup clears hasLogin and puts the "登 录" placeholder back in the
		// nickname view.
		assertEquals("退出登录成功", tap(popupItem(home, R.id.logout)));
		assertFalse(HomeFragmentActivity.hasLogin);
		assertEquals("登 录", nickname(home));
	}

	@Test
	public void popupWhenLoggedOutRefuses() {
		HomeFragmentActivity home = personal(null, null);
		assertEquals("请先登录", tap(popupItem(home, R.id.modify_info)));
		assertEquals("请先登录", tap(popupItem(home, R.id.modify_password)));
		assertEquals("您未登录，不需要退出", tap(popupItem(home, R.id.logout)));
		// None of the three refused items may start an activity.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void avatarFromAlbumIsUploaded() throws Exception {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		// The bytes are unique on each run, so a file uploaded by an earlier run cannot match.
		byte[] image = ("avatar " + System.nanoTime()).getBytes("UTF-8");
		Files.write(new File(pictures, "new.jpg").toPath(), image);
		HomeFragmentActivity home = personal("saber", "saber123");
		home.findViewById(R.id.user_avatar).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertEquals("头像上传成功", tap(button(sheet.getWindow().getDecorView(), "相册")));
		// The server serves the avatar under the user's uid (2 for saber), so the bytes read back
		// must equal the ones written.
		try (InputStream in = new URL("http://api.forum.example/avatar/2.png").openStream()) {
			assertTrue(Arrays.equals(image, in.readAllBytes()));
		}
	}

	@Test
	public void cameraWithoutPhotoToastsFailure() {
		HomeFragmentActivity home = personal("saber", "saber123");
		home.findViewById(R.id.user_avatar).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertEquals("拍摄照片失败，请重试..", tap(button(sheet.getWindow().getDecorView(), "拍照")));
	}

	@Test
	public void linksOpenTheirScreens() throws Exception {
		HomeFragmentActivity home = personal(null, null);
		// Rows and screens pair by index; the friend row opens SettingActivity.
		int[] rows = {R.id.personal_center_dynamic, R.id.personal_center_message, R.id.personal_center_collect, R.id.personal_center_friend};
		Class<?>[] screens = {DynamicsActivity.class, MyMessageActivity.class, CollectActivity.class, SettingActivity.class};
		for (int i = 0; i < rows.length; i++) {
			// Each tap waits past the 300 ms window that the final assertion shows repeated taps
			// are ignored in.
			Thread.sleep(310);
			home.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// This tap comes straight after the loop's last tap, inside the 300 ms window, so no
		// activity may start.
		home.findViewById(R.id.personal_center_dynamic).performClick();
		assertNull("a second tap within 300 ms is ignored", shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void messageBadgeShowsServiceCounts() {
		HomeFragmentActivity home = personal(null, null);
		TextView badge = home.findViewById(R.id.personal_center_message_text);
		assertEquals("我的消息", badge.getText().toString());
		// The counters are static and the badge shows their sum, 2 + 1 + 1 = 4.
		NotificationService.mypost = 2;
		NotificationService.pm = 1;
		NotificationService.secret = 1;
		waitFor("the badge's 10 s refresh", () -> badge.getText().toString().equals("我的消息 【4】"));
	}
}
