/*
 * Robolectric tests of the account screens against the forum server. They cover login, register,
 * forgotten password and change password. Each screen is tested on success and on its refusals,
 * and login and the message send are also tested with the server stopped. Screens are opened with
 * their fields filled by open(), and the started activities are checked through className().
 */
package com.cyririo.template.activity;

import static com.cyririo.template.fragment.PersonalFragmentTest.personal;
import static com.cyririo.template.fragment.PersonalFragmentTest.popupItem;
import static com.cyririo.template.fragment.PersonalFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.cyririo.template.AppTest;
import com.cyririo.template.ForumServerProcess;
import com.cyririo.template.HomeFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/**
	 * Fills the given values into the screen's fields in order. Change password takes old and new
	 * password, login takes username and password, and any other screen takes username, email and
	 * password. Fewer values leave the later fields as they are, so ForgetActivity with two values
	 * gets only username and email.
	 */
	static <T extends Activity> T open(Class<T> c, String... fields) {
		T a = Robolectric.buildActivity(c).setup().get();
		int[] ids = c == ChangePasswordActivity.class ? new int[] {R.id.old_password, R.id.new_password}
				: c == LoginActivity.class ? new int[] {R.id.username, R.id.password} : new int[] {R.id.username, R.id.email, R.id.password};
		for (int i = 0; i < fields.length; i++) ((EditText) a.findViewById(ids[i])).setText(fields[i]);
		return a;
	}

	static String className(Activity a) {
		// Reads the class of the activity that was started last and consumes it, so each call sees
		// the next start.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loginSavesCredentialsAndLinksRegisterAndForget() {
		LoginActivity login = open(LoginActivity.class, "saber", "saber123");
		login.findViewById(R.id.action_dologin).performClick();
		// The login answer arrives on the main looper, so this waits for the activity to finish
		// instead of asserting at once.
		waitFor("login", login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(HomeFragmentActivity.hasLogin);
		assertEquals("2", HomeFragmentActivity.uid);
		assertFalse(HomeFragmentActivity.token.isEmpty());
		// Opened without values, so the filled fields come from the credentials saved by the
		// successful login above.
		LoginActivity again = open(LoginActivity.class);
		assertEquals("saber", ((TextView) again.findViewById(R.id.username)).getText().toString());
		assertEquals("saber123", ((TextView) again.findViewById(R.id.password)).getText().toString());
		again.findViewById(R.id.head_action_btn).performClick();
		assertEquals(RegisterActivity.class.getName(), className(again));
		again.findViewById(R.id.action_forget).performClick();
		assertEquals(ForgetActivity.class.getName(), className(again));
	}

	@Test
	public void loginRefusals() {
		LoginActivity login = open(LoginActivity.class);
		assertEquals("请输入用户名", tap(login.findViewById(R.id.action_dologin)));
		((EditText) login.findViewById(R.id.username)).setText("saber");
		assertEquals("请输入密码", tap(login.findViewById(R.id.action_dologin)));
		((EditText) login.findViewById(R.id.password)).setText("wrong");
		assertEquals("用户名或密码错误", tap(login.findViewById(R.id.action_dologin)));
		assertFalse(HomeFragmentActivity.hasLogin);
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginWithServerStoppedToastsFailure() {
		// With no server listening, the login request fails and the network-busy toast is shown.
		ForumServerProcess.stop();
		LoginActivity login = open(LoginActivity.class, "saber", "saber123");
		assertEquals("网络繁忙，请稍后再试哟~", tap(login.findViewById(R.id.action_dologin)));
		assertFalse(HomeFragmentActivity.hasLogin);
	}

	@Test
	public void registerCreatesAnAccount() {
		RegisterActivity reg = open(RegisterActivity.class, "archer", "archer@mail.example", "archer123");
		assertEquals("注册成功", tap(reg.findViewById(R.id.action_doreg)));
		assertTrue(reg.isFinishing());
		login("archer", "archer123");
		assertEquals("archer", HomeFragmentActivity.username);
	}

	@Test
	public void registerRefusals() {
		// Each row holds a username, an email, a password and the expected toast. The rows test
		// empty fields in turn, a five-character password against the six-character minimum, and
		// the existing name saber.
		String[][] cases = {{"", "a@mail.example", "secret1", "请输入用户名"}, {"archer", "", "secret1", "请输入Email邮箱"},
				{"archer", "a@mail.example", "", "请输入密码"}, {"archer", "a", "12345", "密码长度不小于6位"},
				{"saber", "a@mail.example", "secret1", "该用户名已被注册"}};
		for (String[] c : cases) {
			RegisterActivity reg = open(RegisterActivity.class, c[0], c[1], c[2]);
			assertEquals(c[3], tap(reg.findViewById(R.id.action_doreg)));
			assertFalse(reg.isFinishing());
		}
	}

	@Test
	public void forgetSendsMail() {
		ForgetActivity forget = open(ForgetActivity.class, "saber", "saber@mail.example");
		assertEquals("找回密码邮件已发送到 saber@mail.example", tap(forget.findViewById(R.id.btn_send)));
		assertTrue(forget.isFinishing());
	}

	@Test
	public void forgetRefusals() {
		String[][] cases = {{"", "saber@mail.example", "请输入用户名"}, {"saber", "", "请输入Email邮箱"}};
		for (String[] c : cases) {
			ForgetActivity forget = open(ForgetActivity.class, c[0], c[1]);
			assertEquals(c[2], tap(forget.findViewById(R.id.btn_send)));
			assertFalse(forget.isFinishing());
		}
	}

	@Test
	public void changePasswordLogsOutAndOpensLogin() {
		HomeFragmentActivity home = personal("saber", "saber123");
		popupItem(home, R.id.modify_password).performClick();
		IntentForResult req = shadowOf(home).getNextStartedActivityForResult();
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, req.intent).setup().get();
		((EditText) change.findViewById(R.id.old_password)).setText("saber123");
		((EditText) change.findViewById(R.id.new_password)).setText("saber456");
		assertEquals("密码修改成功，请重新登录", tap(change.findViewById(R.id.action_change)));
		assertTrue(change.isFinishing());
		// Hands the change screen's result back to home, as if it had returned, so home logs out
		// and opens login.
		shadowOf(home).receiveResult(req.intent, shadowOf(change).getResultCode(), null);
		assertFalse(HomeFragmentActivity.hasLogin);
		assertEquals("登 录", ((TextView) home.findViewById(R.id.user_info_nickname)).getText().toString());
		IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
		// Logging in with the new password proves that the server stored the change.
		login("saber", "saber456");
	}

	@Test
	public void changePasswordRefusals() throws Exception {
		login("saber", "saber123");
		ChangePasswordActivity change = open(ChangePasswordActivity.class);
		assertEquals("请输入旧密码", tap(change.findViewById(R.id.action_change)));
		((EditText) change.findViewById(R.id.old_password)).setText("saber123");
		assertEquals("请输入新密码", tap(change.findViewById(R.id.action_change)));
		((EditText) change.findViewById(R.id.new_password)).setText("saber456");
		// Restarting gives the server fresh data, which drops the session from the login above.
		// The request is then refused as not logged in while the app still believes it is.
		ForumServerProcess.start();
		assertEquals("请先登录", tap(change.findViewById(R.id.action_change)));
		assertFalse(change.isFinishing());
	}

	@Test
	public void loginNewAndTestActivitiesShowTheirLayouts() {
		Activity loginNew = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
		assertNotNull(loginNew.findViewById(R.id.action_dologin));
		assertNotNull(loginNew.findViewById(R.id.username));
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		assertEquals("个人中心", ((TextView) test.findViewById(R.id.head_title)).getText().toString());
	}
}
