/*
 * Covers the search screen, opened from the guide tab's header action, and its results list inside
 * a PullToRefreshListView. search clears old toasts, types a keyword and presses the search button
 * through PeopleTest.tap, so each search pays the tap delay. The first test checks the first page,
 * opening a result, the inert footer and loading later pages at the list end. The second test
 * checks the empty-query, no-hit and server-stopped toasts.
 */
package com.cyririo.template.activity;

import static com.cyririo.template.HomeTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.cyririo.template.AppTest;
import com.cyririo.template.ForumServerProcess;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.fragment.MagicFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchAllActivityTest extends AppTest {

	private static ListView list(SearchAllActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.all_list)).getRefreshableView();
	}

	private static void search(SearchAllActivity a, String kw) throws InterruptedException {
		// Reset first so that a toast from an earlier search cannot end the next wait.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.search_view)).setText(kw);
		PeopleTest.tap(a, R.id.search_btn);
	}

	@Test
	public void searchFromGuideTabLoadsMorePagesAndOpensThread() throws Exception {
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		home.findViewById(R.id.toolbar_home_btn).performClick();
		waitFor("guide tab", () -> fragment(home, MagicFragment.class) != null && fragment(home, MagicFragment.class).getView() != null);
		View head = fragment(home, MagicFragment.class).getView();
		assertEquals("搜索", ((TextView) head.findViewById(R.id.head_text_action)).getText().toString());
		head.findViewById(R.id.head_action_btn).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchAllActivity.class.getName(), open.getComponent().getClassName());
		SearchAllActivity a = Robolectric.buildActivity(SearchAllActivity.class, open).setup().get();
		ListView l = list(a);
		search(a, "讨论");
		waitFor("first page", () -> l.getAdapter() != null && l.getAdapter().getCount() == 12);
		// Item clicks share the 500 ms window with taps, so each click below waits 510 ms first.
		Thread.sleep(510);
		// The adapter holds one leading row before the results, so position 1 is the first hit.
		// Here that is tid "15".
		l.performItemClick(null, 1, 1);
		Intent f = shadowOf(a).getNextStartedActivity();
		assertEquals(FornumActivity.class.getName(), f.getComponent().getClassName());
		assertEquals("15", f.getStringExtra("tid"));
		assertEquals("攻略讨论", f.getStringExtra("title"));
		Thread.sleep(510);
		// The last position is the loading footer, and clicking it starts no activity.
		l.performItemClick(null, l.getCount() - 1, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		// later pages belong to the search shown, not to text typed since
		((EditText) a.findViewById(R.id.search_view)).setText("不存在的词");
		// Selecting the last row is what asks for the next page. Idling the main looper lets the
		// scroll handling run.
		l.setSelection(l.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("last page", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		// One leading row plus 13 hits: 12 from the first page and 1 more. The keyword typed above
		// would find nothing, so the extra hit shows that paging kept the keyword "讨论".
		assertEquals(1 + 13, l.getAdapter().getCount());
		// After the last page the loading footer is removed.
		assertEquals(0, l.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		// After the reload the list keeps its scroll position instead of jumping back to the top.
		assertTrue(l.getFirstVisiblePosition() > 0);
	}

	@Test
	public void emptyQueryNoHitAndServerStoppedToast() throws Exception {
		SearchAllActivity a = Robolectric.setupActivity(SearchAllActivity.class);
		search(a, "");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		search(a, "不存在的词");
		waitFor("no hit", () -> "没有找到相关帖子".equals(ShadowToast.getTextOfLatestToast()));
		// With no hits the adapter stays unset (null) rather than being an empty adapter.
		assertNull(list(a).getAdapter());
		ForumServerProcess.stop();
		search(a, "讨论");
		waitFor("failure toast", () -> "搜索失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
	}
}
