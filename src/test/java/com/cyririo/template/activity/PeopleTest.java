/*
 * Exercises the personal info screen and the all-messages list under Robolectric, against the
 * forum server that AppTest provides. The tests log in with the inherited login helper and build
 * PersonalInfoActivity from an Intent that carries uid, avatar URL and username. They wait for its
 * loading dialog to close, then tap views and check the latest toast, the clipboard and the
 * Intents the shadow activity recorded. tap is also used by SearchAllActivityTest. Calling
 * ForumServerProcess.stop partway through a test sends the later steps down the screens' failure
 * paths.
 */
package com.cyririo.template.activity;

import static com.cyririo.template.HomeTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.cyririo.template.AppTest;
import com.cyririo.template.ForumServerProcess;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.fragment.CommunityInfoFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class PeopleTest extends AppTest {

	private static PersonalInfoActivity info(String uid, String name) {
		return info(new Intent().putExtra("uid", uid).putExtra("avtUrl", "http://api.forum.example/avatar/" + uid + ".png").putExtra("username", name));
	}

	private static PersonalInfoActivity info(Intent i) {
		PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class, i).setup().get();
		// The latest dialog after setup is the screen's loading dialog. Once it is hidden, the
		// team data has arrived, so later text reads see loaded values rather than layout
		// defaults.
		waitFor("team data", () -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	// the screens ignore a tap within 500 ms of the one before
	static void tap(Activity a, int id) throws InterruptedException {
		// 510 ms clears the 500 ms window with a 10 ms margin. Every tap pays this delay, even the
		// first one.
		Thread.sleep(510);
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String clip(Activity a) {
		// String.valueOf turns a null clipboard text into "null", so a missing copy makes
		// assertEquals fail with a mismatch rather than throw.
		return String.valueOf(((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
	}

	@Test
	public void ownInfoShowsTeamCopiesIdAndOpensPages() throws Exception {
		login("saber", "saber123");
		// HomeFragmentActivity.uid and username are static fields that login fills, so this opens
		// the logged-in user's own page.
		PersonalInfoActivity a = info(HomeFragmentActivity.uid, HomeFragmentActivity.username);
		assertEquals("Saber", text(a, R.id.tv_gamename));
		assertEquals("13000", text(a, R.id.tv_hp));
		assertEquals("Master 什么都没留下", text(a, R.id.tv_mask));
		// On one's own page the head action, which opens a private message on other users' pages,
		// is hidden.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.head_action_btn).getVisibility());
		tap(a, R.id.iv_getid);
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		// Copying one's own id happens at once: the assertion reads the toast without waiting,
		// unlike the copy on another user's page.
		assertEquals("987654321", clip(a));
		tap(a, R.id.center);
		// The team page is started for a result. Handing RESULT_OK back below makes the screen
		// reload, which shows a new loading dialog.
		Intent web = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SysWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://wiki.gamesite.example/team?condition=1", web.getStringExtra("URL"));
		shadowOf(a).receiveResult(web, Activity.RESULT_OK, null);
		// Held in a local so the wait watches this reload dialog and no dialog shown later.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor("reload", () -> !loading.isShowing());
		tap(a, R.id.iv_reply);
		Intent all = shadowOf(a).getNextStartedActivity();
		assertEquals(AllMsgActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("reply", all.getStringExtra("type"));
		// "2" is the logged-in user's uid, the same id that appears in the avatar URL checked
		// below.
		assertEquals("2", all.getStringExtra("uid"));
		tap(a, R.id.iv_thread);
		assertEquals("thread", shadowOf(a).getNextStartedActivity().getStringExtra("type"));
		tap(a, R.id.avatar);
		Intent img = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), img.getComponent().getClassName());
		assertEquals(Arrays.asList("http://api.forum.example/avatar/2.png"), img.getStringArrayListExtra("image_urls"));
	}

	@Test
	public void othersInfoFromThreadAvatarCopiesIdOnceOwnTeamIsFilledAndOpensPrivateMessage() throws Exception {
		login("saber", "saber123");
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		ListView threads = ((PullToRefreshListView) fragment(home, CommunityInfoFragment.class).getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Twelve or more rows means the first page of threads has been bound.
		waitFor("thread rows", () -> threads.getCount() >= 12);
		// A fresh row view for adapter position 2 is inflated and its avatar clicked, so the row
		// does not have to be scrolled on screen.
		threads.getAdapter().getView(2, null, threads).findViewById(R.id.authoravatar).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("master", open.getStringExtra("username"));
		// The Intent the list produced is reused, so uid and username come from the tapped row.
		PersonalInfoActivity a = info(open);
		assertEquals("", text(a, R.id.tv_gameid));
		assertEquals("常驻助战，欢迎加好友", text(a, R.id.tv_mask));
		tap(a, R.id.iv_getid);
		// Copying another user's id first checks the viewer's own team over the network, so the
		// toast comes late and must be waited for.
		waitFor("copy", () -> "已复制到剪贴板".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456789", clip(a));
		tap(a, R.id.head_action_btn);
		Intent pm = shadowOf(a).getNextStartedActivity();
		assertEquals(SecretMsgDetailActivity.class.getName(), pm.getComponent().getClassName());
		assertEquals("1", pm.getStringExtra("touid"));
		assertEquals("master", pm.getStringExtra("tousername"));
		// User "3" has no team data. Since saber's own team is filled, the toast names the other
		// user's missing data instead.
		a = info("3", "lancer");
		tap(a, R.id.iv_getid);
		assertEquals("该Master未填写组队信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copyOfOthersIdRefusedWhileOwnTeamIsEmpty() throws Exception {
		login("lancer", "lancer123");
		PersonalInfoActivity a = info("1", "master");
		tap(a, R.id.iv_getid);
		waitFor("refusal", () -> "请先填写自己组队信息！".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the game id view is still empty, and the screen has also started the
		// web page activity.
		assertEquals("", text(a, R.id.tv_gameid));
		assertEquals(SysWebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		ForumServerProcess.stop();
		a = info("1", "master");
		// Cleared so that a toast left from before the server stopped cannot satisfy the
		// assertion.
		ShadowToast.reset();
		tap(a, R.id.iv_getid);
		assertEquals("加载失败，请稍候重试..", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The loading bar turns GONE after a filled list, an empty result and a failed request alike,
	 * so one wait serves all the cases below.
	 */
	private static AllMsgActivity all(String uid, String type) {
		Intent i = new Intent().putExtra("isSelf", false).putExtra("uid", uid).putExtra("type", type);
		AllMsgActivity a = Robolectric.buildActivity(AllMsgActivity.class, i).setup().get();
		waitFor(type + " list", () -> a.findViewById(R.id.loadingbar).getVisibility() == View.GONE);
		return a;
	}

	@Test
	public void allMsgListsThreadsAndRepliesAndOpensThread() {
		ListView threads = all("2", "thread").findViewById(R.id.list_view);
		assertEquals(6, threads.getAdapter().getCount());
		AllMsgActivity a = all("3", "reply");
		ListView replies = a.findViewById(R.id.list_view);
		assertEquals(3, replies.getAdapter().getCount());
		// Position 0 is already a data row here. In the community list, by contrast, threads start
		// at position 2.
		replies.performItemClick(null, 0, 0);
		Intent f = shadowOf(a).getNextStartedActivity();
		assertEquals(FornumActivity.class.getName(), f.getComponent().getClassName());
		assertEquals("7", f.getStringExtra("tid"));
		assertEquals("FGO交流区", f.getStringExtra("title"));
		assertEquals("活动攻略讨论：周回配置", f.getStringExtra("subject"));
	}

	@Test
	public void allMsgShowsNoDataAndNoNetworkIcons() {
		// uid "99" has no threads and gets the no-data icon. After the server stops, a request
		// gets the no-network icon.
		assertEquals(View.VISIBLE, all("99", "thread").findViewById(R.id.nodataico).getVisibility());
		ForumServerProcess.stop();
		assertEquals(View.VISIBLE, all("3", "reply").findViewById(R.id.nonetico).getVisibility());
	}
}
