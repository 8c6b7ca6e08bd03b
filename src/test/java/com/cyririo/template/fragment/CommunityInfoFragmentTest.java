/*
 * Tests the community thread list on the home screen. This covers the slider and pinned-thread
 * header, paging, opening threads, the long-press dialog's report, pin, unpin and delete actions
 * by user, reloading after a new post, cached data while the server is down, and login redirects.
 * open stores home, pull and list in fields that every helper reads, so open or start must run
 * first in each test. subject(2) reads the first thread, and header(1) inflates the row that holds
 * the slider and pinned titles.
 */
package com.cyririo.template.fragment;

import static com.cyririo.template.HomeTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.cyririo.template.AppTest;
import com.cyririo.template.ForumServerProcess;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.activity.AccuseActivity;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.LoginActivity;
import com.cyririo.template.activity.NewPostActivity;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.utils.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class CommunityInfoFragmentTest extends AppTest {
	private HomeFragmentActivity home;
	private PullToRefreshListView pull;
	private ListView list;

	private void open() {
		home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		pull = fragment(home, CommunityInfoFragment.class).getView().findViewById(R.id.pull_refresh_list);
		list = pull.getRefreshableView();
	}

	private void start(String user, String password) {
		// A null user skips both the login and the wait for auto login.
		if (user != null) login(user, password);
		open();
		if (user != null) waitFor("auto login", () -> HomeFragmentActivity.hasLogin);
		waitFor("thread rows", () -> list.getCount() >= 12);
	}

	/**
	 * Done when a new adapter object is set. A refresh that rebinds the same adapter would never
	 * end this wait.
	 */
	private void refresh() {
		ListAdapter before = list.getAdapter();
		pull.setRefreshing();
		waitFor("refreshed list", () -> list.getAdapter() != before);
	}

	private String subject(int position) {
		return ((Map<?, ?>) list.getItemAtPosition(position)).get("subject").toString();
	}

	private View header(int id) {
		// Each call inflates a fresh view of position 1, so the values and click listeners reflect
		// current data and not the on-screen header.
		return list.getAdapter().getView(1, null, list).findViewById(id);
	}

	/**
	 * Only laid-out children can be long-pressed, so the row is first scrolled into view. Its
	 * child index is its position minus the first visible position.
	 */
	private Dialog longPress(int position) {
		list.setSelection(position);
		waitFor("row shown", () -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		return ShadowDialog.getLatestDialog();
	}

	private void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void confirmDelete(int position) {
		longPress(position).findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删帖成功!");
	}

	@Test
	public void browseShowsSliderPinnedAndThreadsAndTapsOpenThem() throws Exception {
		start(null, null);
		assertEquals("关于举报功能的说明", subject(2));
		assertEquals(13, list.getCount());
		// Pinned titles fill in after the rows, so the second title is awaited before any header
		// check.
		waitFor("pinned threads", () -> ((TextView) header(R.id.top2_title)).getText().length() > 0);
		assertEquals("【公告】交流区版规", ((TextView) header(R.id.top1_title)).getText().toString());
		// Only two threads are pinned at first, so the third slot is hidden.
		assertEquals(View.GONE, header(R.id.top3).getVisibility());
		list.performItemClick(null, 2, 2);
		Intent thread = shadowOf(home).getNextStartedActivity();
		assertEquals(FornumActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("13", thread.getStringExtra("tid"));
		// 600 ms clears the tap window before the header click.
		Thread.sleep(600);
		header(R.id.top1).performClick();
		assertEquals("1", shadowOf(home).getNextStartedActivity().getStringExtra("tid"));
		// The slider's first child is its pager, whose slides are added asynchronously.
		ViewGroup pager = (ViewGroup) ((ViewGroup) header(R.id.slider)).getChildAt(0);
		waitFor("slides", () -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		Intent slide = shadowOf(home).getNextStartedActivity();
		assertEquals(SysWebViewActivity.class.getName(), slide.getComponent().getClassName());
		assertEquals("http://wiki.example/guidemobile", slide.getStringExtra("URL"));
	}

	@Test
	public void newPostReloadsListWithIt() {
		start("saber", "saber123");
		fragment(home, CommunityInfoFragment.class).getView().findViewById(R.id.head_action_btn).performClick();
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		// The new post is started for a result in forum "2".
		assertEquals("2", intent.getStringExtra("fid"));
		NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class, intent).setup().get();
		((EditText) post.findViewById(R.id.et_subject)).setText("宝具测试新帖");
		((EditText) post.findViewById(R.id.et_message)).setText("内容");
		post.findViewById(R.id.btn_send).performClick();
		waitFor("post sent", post::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
		// The result is handed back by hand, which triggers the reload that puts the new thread at
		// position 2.
		shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
		waitFor("new thread in list", () -> "宝具测试新帖".equals(subject(2)));
	}

	@Test
	public void reportFromLongPressSendsIt() {
		start("lancer", "lancer123");
		longPress(2).findViewById(R.id.btn_accuse).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(AccuseActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("13", intent.getStringExtra("tid"));
		AccuseActivity accuse = Robolectric.buildActivity(AccuseActivity.class, intent).setup().get();
		((EditText) accuse.findViewById(R.id.et_message)).setText("广告");
		accuse.findViewById(R.id.action_dosend).performClick();
		waitForToast("举报成功，我们会尽快处理");
		assertTrue(accuse.isFinishing());
	}

	@Test
	public void moderatorPinsDeletesAndUnpins() {
		start("master", "master123");
		refresh();
		longPress(3).findViewById(R.id.btn_top).performClick();
		waitForToast("置顶成功!");
		// Pinning row 3 fills the third pinned slot with its title.
		waitFor("third pinned", () -> header(R.id.top3).getVisibility() == View.VISIBLE);
		assertEquals("新人求带", ((TextView) header(R.id.top3_title)).getText().toString());
		confirmDelete(4);
		// After the delete, the next thread moves up to position 4.
		waitFor("deleted thread gone", () -> "剧情第七章感想讨论".equals(subject(4)));
		// A long press on a pinned header entry opens the same dialog, and there its top button
		// unpins.
		header(R.id.top1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_top).performClick();
		waitForToast("取消置顶成功!");
		waitFor("unpinned", () -> header(R.id.top3).getVisibility() == View.GONE);
		// After unpinning, the first pinned slot shows another thread and the third slot hides
		// again.
		assertEquals("新手入门讨论帖汇总", ((TextView) header(R.id.top1_title)).getText().toString());
	}

	@Test
	public void authorDeletesOwnThread() {
		start("saber", "saber123");
		Dialog own = longPress(3);
		// The author of row 3 cannot pin it but is still offered delete.
		assertEquals(View.GONE, own.findViewById(R.id.btn_top).getVisibility());
		confirmDelete(3);
		waitFor("own thread gone", () -> "从者强度榜讨论".equals(subject(3)));
	}

	@Test
	public void lastPageLoadsRestThenToastsNoMore() {
		start(null, null);
		// Scrolling to the last row loads the next page. The wait ends when the list reports that
		// there is no more data.
		list.setSelection(list.getCount() - 1);
		waitForToast("没有更多数据了");
		assertEquals(15, list.getCount());
		// The last row, position 14, is a thread that is also pinned in the header.
		assertEquals("【公告】交流区版规", subject(14));
	}

	@Test
	public void footerTapBeforeAnyListOpensNothing() {
		ForumServerProcess.stop();
		open();
		// With the server stopped before open there is no list data, and a click at position 2
		// starts nothing.
		list.performItemClick(null, 2, 2);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void cachedListWithBomShowsWhileServerIsDownAndRefreshFails() {
		ForumServerProcess.stop();
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FgoWiki/temp_data/";
		// The header cache begins with a U+FEFF byte order mark, which the screen must skip to
		// parse the JSON.
		CommonUtils.saveData(dir, "community_header_data_fgo", "\ufeff{\"erron\":\"0\",\"data\":{\"fid\":\"2\",\"title\":\"FGO交流区\",\"menu\":[]}}");
		CommonUtils.saveData(dir, "communityinfo_fiddata_fgo", "{\"erron\":\"0\",\"totalPage\":\"1\",\"perm\":\"0\",\"data\":{\"forumlist\":[{\"tid\":\"9\","
				+ "\"fid\":\"2\",\"subject\":\"缓存帖子\",\"author\":\"saber\",\"authorid\":\"2\",\"dateline\":\"1\",\"lastpost\":\"1\",\"lastposter\":\"saber\",\"views\":\"1\","
				+ "\"replies\":\"0\",\"forumname\":\"FGO交流区\",\"displayorder\":\"0\",\"typeid\":\"2\",\"digest\":\"0\",\"urls\":[],\"attachment\":\"0\",\"timage\":\"\","
				+ "\"message\":\"m\",\"authoravatar\":\"\"}]}}");
		open();
		assertEquals("缓存帖子", subject(2));
		pull.setRefreshing();
		waitForToast("网络繁忙，请稍后再试哟~");
		// A failed refresh keeps the cached rows shown.
		assertEquals("缓存帖子", subject(2));
	}

	@Test
	public void nonModeratorIsOfferedOnlyReportAndServerRefusesStalePin() {
		start("master", "master123");
		refresh();
		// The list stays as loaded for the moderator while the session switches to lancer. The
		// dialog still offers pin, and the server refuses it.
		HomeFragmentActivity.hasLogin = false;
		login("lancer", "lancer123");
		longPress(3).findViewById(R.id.btn_top).performClick();
		waitForToast("置顶失败，请稍候重试..");
		refresh();
		// After a refresh under lancer, the dialog offers only report.
		Dialog offer = longPress(3);
		assertEquals(View.VISIBLE, offer.findViewById(R.id.btn_accuse).getVisibility());
		assertEquals(View.GONE, offer.findViewById(R.id.btn_top).getVisibility());
		assertEquals(View.GONE, offer.findViewById(R.id.btn_delete).getVisibility());
	}

	@Test
	public void loggedOutPostOrReportOpensLogin() {
		// With no login, both send actions open LoginActivity instead of sending.
		NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class, new Intent().putExtra("fid", "2")).setup().get();
		post.findViewById(R.id.btn_send).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
		AccuseActivity accuse = Robolectric.buildActivity(AccuseActivity.class, new Intent().putExtra("tid", "13")).setup().get();
		((EditText) accuse.findViewById(R.id.et_message)).setText("广告");
		accuse.findViewById(R.id.action_dosend).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(accuse).getNextStartedActivity().getComponent().getClassName());
	}
}
