/*
 * Robolectric tests of the home activity against the forum server. They cover automatic login from
 * saved credentials, the service and url loading at start, the back-press toast, and tab switching
 * between the three fragments. They also check that the badge timers end when the activity is
 * destroyed, and that the red dot sums the three unread counts.
 */
package com.cyririo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.cyririo.template.fragment.CommunityInfoFragment;
import com.cyririo.template.fragment.MagicFragment;
import com.cyririo.template.fragment.PersonalFragment;
import com.cyririo.template.service.NotificationService;
import com.cyririo.template.utils.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

	/**
	 * Returns the first added fragment of the given type, or null while that tab has not been
	 * created yet. The waits below check for null first for this reason.
	 */
	public static Fragment fragment(HomeFragmentActivity home, Class<?> type) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
		return null;
	}

	@Test
	public void startOpensCommunityStartsServiceLoadsUrlsAndLogsInAgain() {
		Context app = RuntimeEnvironment.getApplication();
		// Saved credentials in these preferences are what make the activity log in by itself at
		// start.
		app.getSharedPreferences("APP_CYRIRIO", Context.MODE_PRIVATE).edit().putString("username", "saber").putString("password", "saber123").commit();
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		assertTrue(fragment(home, CommunityInfoFragment.class).isVisible());
		assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		waitFor("auto login", () -> HomeFragmentActivity.hasLogin);
		assertEquals("自动登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", HomeFragmentActivity.uid);
		// The url table fills from the server's answer, so this waits for exactly 3 rows rather
		// than asserting at once.
		waitFor("update urls", () -> DBHelper.getInstance(app).getUrlsTotalCount() == 3);
		// The first back press only shows the toast; it does not close the activity.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	/** Live java.util.Timer threads: the badge and polling timers. */
	public static long timers() {
		// java.util.Timer names its threads "Timer-" plus a number by default, which is how the
		// badge and polling timers are counted.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void leavingHomeEndsItsBadgeTimers() throws InterruptedException {
		long before = timers();
		ActivityController<HomeFragmentActivity> c = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		c.get().findViewById(R.id.toolbar_personalcenter_btn).performClick();
		waitFor("personal tab", () -> fragment(c.get(), PersonalFragment.class) != null && fragment(c.get(), PersonalFragment.class).isVisible());
		// Opening the personal tab adds exactly two live timers.
		assertEquals(before + 2, timers());
		// Lets the requests already sent get their answers before the activity is torn down.
		settle();
		c.pause().stop().destroy();
		// Threads end on their own after cancellation, so the count is polled until it falls back
		// to the starting value.
		waitFor("timers ended", () -> timers() == before);
	}

	@Test
	public void tabsSwitchFragmentsAndRedDotShowsCounts() {
		ActivityController<HomeFragmentActivity> c = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		HomeFragmentActivity home = c.get();
		TextView dot = home.findViewById(R.id.red_dot);
		assertEquals(View.GONE, dot.getVisibility());
		home.findViewById(R.id.toolbar_home_btn).performClick();
		waitFor("guide tab", () -> fragment(home, MagicFragment.class) != null && fragment(home, MagicFragment.class).isVisible());
		assertTrue(fragment(home, CommunityInfoFragment.class).isHidden());
		home.findViewById(R.id.toolbar_personalcenter_btn).performClick();
		waitFor("personal tab", () -> fragment(home, PersonalFragment.class) != null && fragment(home, PersonalFragment.class).isVisible());
		assertTrue(fragment(home, MagicFragment.class).isHidden());
		home.findViewById(R.id.toolbar_community_btn).performClick();
		waitFor("community tab", () -> fragment(home, CommunityInfoFragment.class).isVisible());
		assertTrue(fragment(home, PersonalFragment.class).isHidden());
		NotificationService.mypost = 2;
		NotificationService.pm = 1;
		NotificationService.secret = 1;
		// Pausing and resuming makes the activity read the counts again. The dot then shows their
		// sum, 2 + 1 + 1 = 4.
		c.pause().resume();
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals("4", dot.getText().toString());
	}
}
