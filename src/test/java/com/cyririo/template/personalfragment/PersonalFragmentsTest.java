/*
 * Robolectric tests of the "my threads" screen (DynamicsActivity) and the favourites screen
 * (CollectActivity) against the forum server process. They cover list contents, opening a thread,
 * deleting a favourite by long press, and the failure path with the server stopped. For that path
 * the no-network icon appears, then the server is restarted with a new login, and a tap on the
 * icon reloads. The helpers wait on view visibility and counts because loading is asynchronous.
 */
package com.cyririo.template.personalfragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.cyririo.fgo.R;
import com.cyririo.template.AppTest;
import com.cyririo.template.ForumServerProcess;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.activity.CollectActivity;
import com.cyririo.template.activity.DynamicsActivity;
import com.cyririo.template.activity.FornumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class PersonalFragmentsTest extends AppTest {

	/**
	 * The resource entry name in the wait message identifies which view never appeared.
	 */
	private static void shown(Activity a, int id) {
		waitFor("view " + a.getResources().getResourceEntryName(id), () -> a.findViewById(id).getVisibility() == View.VISIBLE);
	}

	// the server restarts with fresh data and no sessions: log in again
	private static void restartServerAndLogin(String user, String pass) throws Exception {
		ForumServerProcess.start();
		String old = HomeFragmentActivity.token;
		login(user, pass);
		// The wait is on a new token, so that later requests carry a session that the restarted
		// server knows.
		waitFor("new token", () -> !HomeFragmentActivity.token.equals(old));
	}

	private static ListView myThreads(Activity a) {
		// The pull-to-refresh wrapper holds the real ListView; the list turning visible marks the
		// load as done.
		ListView l = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor("my threads", () -> l.getVisibility() == View.VISIBLE);
		return l;
	}

	@Test
	public void myThreadsOpenInForum() {
		login("saber", "saber123");
		DynamicsActivity a = Robolectric.setupActivity(DynamicsActivity.class);
		ListView l = myThreads(a);
		// On the server's fresh data, saber has 7 threads.
		assertEquals(7, l.getAdapter().getCount());
		// The click at position 1 must open forum thread 14, and its tid, board title and subject
		// travel as string extras.
		l.performItemClick(null, 1, 1);
		Intent f = shadowOf(a).getNextStartedActivity();
		assertEquals(FornumActivity.class.getName(), f.getComponent().getClassName());
		assertEquals("14", f.getStringExtra("tid"));
		assertEquals("攻略讨论", f.getStringExtra("title"));
		assertEquals("宝具等级提升讨论", f.getStringExtra("subject"));
	}

	@Test
	public void myThreadsNoNetworkIconReloads() throws Exception {
		login("saber", "saber123");
		// The server is stopped before the activity is built, so its first load fails and the
		// no-network icon shows.
		ForumServerProcess.stop();
		DynamicsActivity a = Robolectric.setupActivity(DynamicsActivity.class);
		shown(a, R.id.nonetico);
		restartServerAndLogin("saber", "saber123");
		a.findViewById(R.id.nonetico).performClick();
		assertEquals(7, myThreads(a).getAdapter().getCount());
	}

	private static GridView favourites(Activity a, int count) {
		GridView g = a.findViewById(R.id.community_grid);
		// The wait needs both visibility and the exact count, because the grid can already be
		// visible while it still holds the old items.
		waitFor("favourites", () -> g.getVisibility() == View.VISIBLE && g.getAdapter().getCount() == count);
		return g;
	}

	@Test
	public void favouriteDeletedByLongPress() {
		login("master", "master123");
		GridView g = favourites(Robolectric.setupActivity(CollectActivity.class), 2);
		// The long-click listener is called directly for item 0 instead of simulating a long
		// press.
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		waitFor("deleted", () -> g.getAdapter().getCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("攻略讨论", ((HashMap<?, ?>) g.getAdapter().getItem(0)).get("title"));
		// A freshly built screen reloads from the server, so its single item (fid 3) proves the
		// deletion was stored there.
		GridView again = favourites(Robolectric.setupActivity(CollectActivity.class), 1);
		assertEquals("3", ((HashMap<?, ?>) again.getAdapter().getItem(0)).get("fid"));
	}

	@Test
	public void favouriteDeleteFailsAndNoNetworkIconReloadsWithServerStopped() throws Exception {
		login("master", "master123");
		GridView g = favourites(Robolectric.setupActivity(CollectActivity.class), 2);
		// The server stops after the grid has loaded, so the grid keeps 2 items while the delete
		// request fails.
		ForumServerProcess.stop();
		g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		waitFor("failure toast", () -> "删除失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, g.getAdapter().getCount());
		CollectActivity a = Robolectric.setupActivity(CollectActivity.class);
		shown(a, R.id.nonetico);
		restartServerAndLogin("master", "master123");
		a.findViewById(R.id.nonetico).performClick();
		favourites(a, 2);
	}
}
