/*
 * Robolectric tests of the message screens against the forum server. They cover the count labels,
 * the system, thread and private message lists, a conversation that loads and sends, and the
 * one-off private message screen. They also check the empty-input toasts and the failure toasts
 * when the server is stopped. Counts are set on NotificationService before each screen is built.
 */
package com.cyririo.template.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.cyririo.template.AppTest;
import com.cyririo.template.ForumServerProcess;
import com.cyririo.template.modules.SecretDetailBean;
import com.cyririo.template.service.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MessagesTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Asserts the class of the activity started last and returns its intent, so the test can check
	 * the extras passed along.
	 */
	private static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * The rows are read only once the list is visible.
	 */
	private static ListView listShown(Activity a) {
		ListView l = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor("list", () -> l.getVisibility() == View.VISIBLE);
		return l;
	}

	@Test
	public void myMessageShowsCountsAndOpensTheThreeLists() throws Exception {
		// Set before the activity is built, so the labels show these counts in brackets.
		NotificationService.mypost = 2;
		NotificationService.pm = 1;
		NotificationService.secret = 3;
		MyMessageActivity a = Robolectric.setupActivity(MyMessageActivity.class);
		assertEquals("帖子消息 【2】", text(a, R.id.item_my_message_text));
		assertEquals("系统消息 【1】", text(a, R.id.item_system_dynamic_text));
		assertEquals("我的私信 【3】", text(a, R.id.friend_text));
		PeopleTest.tap(a, R.id.item_system_message_layout);
		next(a, SystemMsgActivity.class);
		PeopleTest.tap(a, R.id.item_my_message_layout);
		next(a, ThreadMsgActivity.class);
		PeopleTest.tap(a, R.id.friend_layout);
		next(a, SecretMsgActivity.class);
	}

	@Test
	public void systemMsgListsAnnouncementsOpensOneAndClearsCount() {
		login("saber", "saber123");
		NotificationService.pm = 1;
		SystemMsgActivity a = Robolectric.setupActivity(SystemMsgActivity.class);
		ListView l = listShown(a);
		assertEquals(3, l.getAdapter().getCount());
		// Opening the system list resets its unread count to zero.
		assertEquals(0, NotificationService.pm);
		l.performItemClick(null, 1, 1);
		Intent i = next(a, SystemMsgInfoActivity.class);
		assertEquals("master", i.getStringExtra("author"));
		assertEquals("服务器将于周三维护，维护期间社区暂停使用。", i.getStringExtra("message"));
		SystemMsgInfoActivity info = Robolectric.buildActivity(SystemMsgInfoActivity.class, i).setup().get();
		assertEquals("服务器将于周三维护，维护期间社区暂停使用。", text(info, R.id.tv_message));
	}

	@Test
	public void threadMsgOpensReplyInThreadAndClearsCount() {
		login("master", "master123");
		NotificationService.mypost = 2;
		ThreadMsgActivity a = Robolectric.setupActivity(ThreadMsgActivity.class);
		ListView l = listShown(a);
		// Four rows in master's thread-message list from the forum server's data.
		assertEquals(4, l.getAdapter().getCount());
		assertEquals(0, NotificationService.mypost);
		l.performItemClick(null, 1, 1);
		Intent i = next(a, FornumActivity.class);
		assertEquals("7", i.getStringExtra("tid"));
		assertEquals("6", i.getStringExtra("msgpid"));
		assertEquals("msg", i.getStringExtra("msg"));
	}

	/**
	 * Builds a conversation screen from the intent and waits until it shows exactly the given
	 * number of rows. This both waits for the load and checks the count.
	 */
	private static SecretMsgDetailActivity detail(Intent i, int rows) {
		SecretMsgDetailActivity d = Robolectric.buildActivity(SecretMsgDetailActivity.class, i).setup().get();
		ListView l = d.findViewById(R.id.list);
		waitFor("conversation", () -> l.getAdapter().getCount() == rows);
		return d;
	}

	private static String last(ListView l) {
		// Reads the text of the bottom row, the newest message.
		return ((SecretDetailBean) l.getAdapter().getItem(l.getAdapter().getCount() - 1)).getMessage();
	}

	@Test
	public void secretMsgOpensConversationThatReadsAndSends() {
		login("master", "master123");
		NotificationService.secret = 2;
		SecretMsgActivity a = Robolectric.setupActivity(SecretMsgActivity.class);
		ListView l = a.findViewById(R.id.list);
		waitFor("conversations", () -> l.getAdapter().getCount() == 2);
		assertEquals(0, NotificationService.secret);
		l.performItemClick(null, 0, 0);
		Intent i = next(a, SecretMsgDetailActivity.class);
		assertEquals("3", i.getStringExtra("touid"));
		assertEquals("lancer", i.getStringExtra("tousername"));
		// The conversation with lancer starts with one message.
		SecretMsgDetailActivity d = detail(i, 1);
		ListView dl = d.findViewById(R.id.list);
		assertEquals("求加好友", last(dl));
		((EditText) d.findViewById(R.id.postmessage)).setText("好的");
		d.findViewById(R.id.postbtn).performClick();
		// After the send, the row count goes from 1 to 2 and the input box is cleared.
		waitFor("sent", () -> dl.getAdapter().getCount() == 2);
		assertEquals("", text(d, R.id.postmessage));
		// Opening the conversation again loads it from the server, which proves the message was
		// stored and not only added to the screen.
		assertEquals("好的", last(detail(i, 2).findViewById(R.id.list)));
	}

	@Test
	public void sendSecretSendsOneMessage() {
		login("saber", "saber123");
		Intent i = new Intent().putExtra("username", "master").putExtra("uid", "1");
		SendSecretActivity a = Robolectric.buildActivity(SendSecretActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.et_secretmsg)).setText("周回配置学会了");
		a.findViewById(R.id.btn_send).performClick();
		waitFor("sent", a::isFinishing);
		assertEquals("私信发送成功!", ShadowToast.getTextOfLatestToast());
		// Saber's conversation with master then has 4 rows, and the newest is the message just
		// sent.
		assertEquals("周回配置学会了", last(detail(new Intent().putExtra("touid", "1").putExtra("tousername", "master"), 4).findViewById(R.id.list)));
	}

	@Test
	public void emptyPrivateMessagesToast() {
		login("saber", "saber123");
		SendSecretActivity s = Robolectric.buildActivity(SendSecretActivity.class, new Intent().putExtra("uid", "1")).setup().get();
		s.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入私信内容", ShadowToast.getTextOfLatestToast());
		// Cleared so that the next check sees only the toast from the conversation screen.
		ShadowToast.reset();
		SecretMsgDetailActivity d = detail(new Intent().putExtra("touid", "1"), 3);
		d.findViewById(R.id.postbtn).performClick();
		assertEquals("请输入私信内容", ShadowToast.getTextOfLatestToast());
		// An empty send adds no row; the conversation still has 3.
		assertEquals(3, ((ListView) d.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void serverStoppedShowsNoNetworkIconAndFailureToasts() {
		login("saber", "saber123");
		// Stopped after login, so the app holds a session but every request made after this point
		// fails.
		ForumServerProcess.stop();
		SystemMsgActivity sys = Robolectric.setupActivity(SystemMsgActivity.class);
		waitFor("no-network icon", () -> sys.findViewById(R.id.nonetico).getVisibility() == View.VISIBLE);
		SendSecretActivity s = Robolectric.buildActivity(SendSecretActivity.class, new Intent().putExtra("uid", "1")).setup().get();
		((EditText) s.findViewById(R.id.et_secretmsg)).setText("在吗");
		s.findViewById(R.id.btn_send).performClick();
		// Failure toasts come from request callbacks on the main looper, so the test waits for
		// them rather than reading them at once.
		waitFor("failure toast", () -> "网络连接异常，请重试..".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(s.isFinishing());
		SecretMsgDetailActivity d = Robolectric.buildActivity(SecretMsgDetailActivity.class, new Intent().putExtra("touid", "1")).setup().get();
		((EditText) d.findViewById(R.id.postmessage)).setText("在吗");
		d.findViewById(R.id.postbtn).performClick();
		waitFor("failure toast", () -> "发送失败，请重试..".equals(ShadowToast.getTextOfLatestToast()));
	}
}
