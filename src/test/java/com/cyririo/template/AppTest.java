package com.cyririo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.cyririo.fgo.R;
import com.cyririo.template.activity.LoginActivity;

import com.cyririo.template.service.NotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: a fresh replacement forum server and a logged-out app before each test, and a
 * wait that runs the main looper, where loopj delivers the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void freshServerAndState() throws Exception {
		ForumServerProcess.start();
		HomeFragmentActivity.hasLogin = false;
		HomeFragmentActivity.token = "";
		HomeFragmentActivity.uid = "";
		HomeFragmentActivity.avtUrl = "";
		HomeFragmentActivity.username = "";
		NotificationService.mypost = NotificationService.pm = NotificationService.secret = 0;
	}

	@After
	public void noCredentialsOverPlainHttp() {
		assertEquals(new ArrayList<String>(), new ArrayList<>(ForumServerProcess.cleartext));
	}

	/** Runs the main looper until cond holds, failing after 15 s. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for 2 s, so that the answers to requests already sent have arrived. */
	public static void settle() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) waitFor("idle", () -> true);
	}

	/** Logs in through LoginActivity, as a user types and taps. */
	public static void login(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.action_dologin).performClick();
		waitFor("login as " + username, () -> HomeFragmentActivity.hasLogin);
	}
}
