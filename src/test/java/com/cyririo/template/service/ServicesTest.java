/*
 * Tests of NotificationService's poll. The poll reads per-kind counts into the static fields
 * mypost, pm and secret, and posts one notification per non-zero kind. Ids 0, 1 and 2 open
 * ThreadMsgActivity, SystemMsgActivity and SecretMsgActivity. Every service the tests start is
 * kept in started, so that muteTimers can replace its handler after each test. Repeated start
 * commands and destroy are checked against the HomeTest.timers() count.
 */
package com.cyririo.template.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyririo.template.AppTest;
import com.cyririo.template.ForumServerProcess;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.HomeTest;
import com.cyririo.template.activity.SecretMsgActivity;
import com.cyririo.template.activity.SystemMsgActivity;
import com.cyririo.template.activity.ThreadMsgActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ServicesTest extends AppTest {
	private final List<NotificationService> started = new ArrayList<>();

	private void poll() {
		// The service is created and given one start command (flags 0, start id 1); the instance
		// is kept for muting.
		started.add(Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get());
	}

	// the service's 20 s timer outlives the test: later ticks are swallowed
	@After
	public void muteTimers() throws Exception {
		Field f = NotificationService.class.getDeclaredField("handler");
		f.setAccessible(true);
		// The replacement handler's callback returns true, so each later message is consumed
		// before it reaches the service's own handling.
		for (NotificationService s : started) f.set(s, new Handler(Looper.getMainLooper(), m -> true));
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String target(int id) {
		// The notification's content PendingIntent is unwrapped to the activity it would start.
		return shadowOf(notifications().getNotification(id).contentIntent).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void pollCountsAndNotifiesEachNewKind() {
		login("master", "master123");
		poll();
		// On the fresh server, master has 2 of each kind, hence three notifications.
		waitFor("counts", () -> NotificationService.mypost == 2 && NotificationService.pm == 2 && NotificationService.secret == 2);
		assertEquals(3, notifications().size());
		assertEquals(ThreadMsgActivity.class.getName(), target(0));
		assertEquals(SystemMsgActivity.class.getName(), target(1));
		assertEquals(SecretMsgActivity.class.getName(), target(2));
	}

	@Test
	public void zeroCountsGiveNoNotification() {
		login("lancer", "lancer123");
		// secret starts at 7 so the poll is seen overwriting a non-zero value with 0.
		NotificationService.secret = 7;
		poll();
		waitFor("counts", () -> NotificationService.pm == 2 && NotificationService.secret == 0);
		assertEquals(0, NotificationService.mypost);
		// Only pm is non-zero, so the single notification is id 1.
		assertEquals(1, notifications().size());
		assertEquals(SystemMsgActivity.class.getName(), target(1));
	}

	@Test
	public void restartOrDestroyLeavesNoPollingTimer() {
		long before = HomeTest.timers();
		// Two start commands on one service must still add only one timer.
		ServiceController<NotificationService> c = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).startCommand(0, 2);
		started.add(c.get());
		waitFor("one timer", () -> HomeTest.timers() == before + 1);
		c.destroy();
		waitFor("no timer", () -> HomeTest.timers() == before);
	}

	@Test
	public void unknownTokenOrStoppedServerLeaveCounts() throws Exception {
		HomeFragmentActivity.token = "no-such-token";
		// All three counters start at 7, so any write by either failed poll would show.
		NotificationService.mypost = NotificationService.pm = NotificationService.secret = 7;
		poll();
		settle();
		ForumServerProcess.stop();
		poll();
		settle();
		assertEquals(7, NotificationService.mypost);
		assertEquals(7, NotificationService.pm);
		assertEquals(7, NotificationService.secret);
		assertEquals(0, notifications().size());
	}
}
