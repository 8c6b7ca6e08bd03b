/*
 * Tests the settings screen: the data-saving switch, the cache size labels and cache clearing, the
 * update check, the about page and offline download. The switch is stored as a string under
 * "state" in the "APP_CYRIRIO" preferences, so a second activity instance starts from the saved
 * value. The offline download test acts as the WebView. It reads the service's private webView by
 * reflection, fetches each URL the service loads, and fires the client callbacks and the
 * JavaScript bridge. It then checks the pages and resources written under
 * AppTypeConfig.webviewCachePath. The last two tests check that the wake lock is released and what
 * happens when the server is stopped.
 */
package com.cyririo.template.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.cyririo.template.AppTest;
import com.cyririo.template.ForumServerProcess;
import com.cyririo.template.service.DownLoadSourceService;
import com.cyririo.template.utils.AppTypeConfig;
import com.cyririo.template.utils.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingActivityTest extends AppTest {

	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void dataSavingSwitchAndCaches() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File image = new File(app.getExternalCacheDir(), "uil-images/a.png");
		image.getParentFile().mkdirs();
		// 2048 bytes in the image cache shows as "2.00KB".
		Files.write(image.toPath(), new byte[2048]);
		File page = new File(app.getCacheDir(), "page.html");
		// 7 × 1024 × 1024 bytes in the app cache shows as "7.00MB".
		Files.write(page.toPath(), new byte[7 * 1024 * 1024]);
		page.setLastModified(System.currentTimeMillis() - 60000);

		SettingActivity first = open();
		assertEquals("2.00KB", text(first.getWindow().getDecorView(), R.id.tv_size_cache));
		assertEquals("7.00MB", text(first.getWindow().getDecorView(), R.id.tv_size_web_cache));
		first.findViewById(R.id.flow_switch).performClick();
		assertEquals("开启省流量模式", toast());
		// Stored as the text "true", not as a boolean preference.
		assertEquals("true", app.getSharedPreferences("APP_CYRIRIO", Context.MODE_PRIVATE).getString("state", null));

		// This fresh instance reads "true" back, so its click turns the mode off.
		SettingActivity second = open();
		second.findViewById(R.id.flow_switch).performClick();
		assertEquals("关闭省流量模式", toast());
		assertEquals("false", app.getSharedPreferences("APP_CYRIRIO", Context.MODE_PRIVATE).getString("state", null));

		second.findViewById(R.id.item_cache_layout).performClick();
		waitFor("image cache cleared", () -> "清理缓存成功".equals(toast()));
		// An empty cache is shown as "0.0B", a different format from the KB and MB labels.
		assertEquals("0.0B", text(second.getWindow().getDecorView(), R.id.tv_size_cache));
		assertFalse(image.exists());

		open().findViewById(R.id.item_web_cache_layout).performClick();
		waitFor("web cache cleared", () -> "清理网页缓存成功".equals(toast()));
		assertFalse(page.exists());
	}

	@Test
	public void checkForUpdatesAndAbout() {
		SettingActivity a = open();
		a.findViewById(R.id.item_checkupdate_layout).performClick();
		waitFor("update answer", () -> "您已经是最新版了！".equals(toast()));
		// The progress dialog closes once the server has answered.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		SettingActivity b = open();
		b.findViewById(R.id.item_about_layout).performClick();
		Intent about = shadowOf(b).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		assertEquals("FGO手册 v1.0", text(aboutUs.getWindow().getDecorView(), R.id.tv_version));
	}

	/**
	 * The message check makes sure the confirm dialog is the one for offline download before its
	 * positive button is pressed.
	 */
	private static SettingActivity confirmDownload() {
		SettingActivity a = open();
		a.findViewById(R.id.item_download_layout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("离线下载需要一段时间，现在开始下载吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return a;
	}

	@Test
	public void offlineDownloadSavesPagesAndResources() throws Exception {
		SettingActivity a = confirmDownload();
		// The toast appears after the guide list is fetched. The started service then carries
		// three page URLs.
		waitFor("guide list", () -> "下载开始".equals(toast()));
		Intent intent = shadowOf(a).getNextStartedService();
		assertEquals(3, intent.getStringArrayListExtra("urls").size());
		Dialog progress = ShadowDialog.getLatestDialog();

		// The service is built and started by hand with startId 1, so the test controls each step
		// of the download.
		DownLoadSourceService service = Robolectric.buildService(DownLoadSourceService.class, intent).create().startCommand(0, 1).get();
		// Reading the private field by name ties this test to the field being called webView.
		Field f = DownLoadSourceService.class.getDeclaredField("webView");
		f.setAccessible(true);
		WebView web = (WebView) f.get(service);
		ShadowWebView renderer = shadowOf(web);
		List<String> pages = new ArrayList<>(), resources = new ArrayList<>();
		// The bridge object is registered under "local_obj". showSource(url, html) is how the
		// service receives a page's content.
		Object js = renderer.getJavascriptInterface("local_obj");
		Method show = js.getClass().getMethod("showSource", String.class, String.class);
		show.setAccessible(true);
		String done = null, doneHtml = null;
		// Each pass handles the URL the service loaded last. The loop ends when the service loads
		// a "javascript:" URL after the last page. This relies on each onPageFinished making the
		// service load a new URL; otherwise the same URL comes back and the loop does not end.
		for (String url; ; ) {
			url = renderer.getLastLoadedUrl();
			boolean last = url.startsWith("javascript:");
			// Robolectric's WebView does not fetch pages, so the test downloads the HTML itself.
			String html = last ? null : new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
			if (!last) {
				assertTrue(url, url.startsWith("https://"));
				pages.add(url);
				renderer.getWebViewClient().onPageStarted(web, url, null);
			}
			// the finished page's script reaches the bridge only once the next page has started
			if (done != null) show.invoke(js, done, doneHtml);
			if (last) break;
			Matcher m = Pattern.compile("(?:href|src)=\"([^\"]+)\"").matcher(html);
			while (m.find()) {
				resources.add(new URL(new URL(url), m.group(1)).toString());
				renderer.getWebViewClient().onLoadResource(web, resources.get(resources.size() - 1));
			}
			renderer.getWebChromeClient().onProgressChanged(web, 100);
			renderer.getWebViewClient().onPageFinished(web, url);
			done = url;
			doneHtml = html;
		}
		assertEquals(3, pages.size());
		assertEquals("页面资源下载完成，开始下载资源文件!", toast());

		View root = progress.getWindow().getDecorView();
		waitFor("resources downloaded", () -> root.findViewById(R.id.btn).getVisibility() == View.VISIBLE
				&& text(root, R.id.text_msg).equals("正在下载第 (3/3) 个资源文件"));
		assertEquals(100, ((ProgressBar) root.findViewById(R.id.progress_bar)).getProgress());
		assertEquals("3", text(root, R.id.text_total));
		for (String url : pages) {
			// Each page is saved as index.html in a folder named by the MD5 of its URL. The saved
			// copy must carry the offline class and no longer contain the "init();" call.
			String saved = new String(Files.readAllBytes(new File(AppTypeConfig.webviewCachePath + MD5Util.string2MD5(url) + "/index.html").toPath()), StandardCharsets.UTF_8);
			assertTrue(url, saved.contains("class=\"offline\"") && !saved.contains("init();"));
		}
		for (String url : resources) {
			// Resources are grouped by suffix: .css goes to css/, .js goes to js/, and anything
			// else goes to image/. Each file is named by the MD5 of its URL and must have the same
			// byte length as the served file.
			String dir = url.endsWith(".css") ? "css/" : url.endsWith(".js") ? "js/" : "image/";
			byte[] saved = Files.readAllBytes(new File(AppTypeConfig.webviewCachePath + dir + MD5Util.string2MD5(url)).toPath());
			assertEquals(url, new URL(url).openStream().readAllBytes().length, saved.length);
		}
		root.findViewById(R.id.btn).performClick();
		assertFalse(progress.isShowing());
		// a second download starts again from the first page
		service.onStartCommand(intent, 0, 2);
		assertEquals(pages.get(0), shadowOf((WebView) f.get(service)).getLastLoadedUrl());
	}

	@Test
	public void leavingSettingsReleasesTheDownloadWakeLock() {
		// The controller is kept so the activity can be taken through pause, stop and destroy
		// below.
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		c.get().findViewById(R.id.item_download_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("guide list", () -> "下载开始".equals(toast()));
		// A wake lock is held while the download runs, and destroying the activity must release
		// it.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		c.pause().stop().destroy();
		assertFalse(lock.isHeld());
	}

	@Test
	public void offlineDownloadWithServerStoppedToasts() {
		ForumServerProcess.stop();
		SettingActivity a = confirmDownload();
		waitFor("failure toast", () -> "网络错误，请重试..".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// When the guide list fails to load, no download service is started.
		assertNull(shadowOf(a).getNextStartedService());
	}
}
