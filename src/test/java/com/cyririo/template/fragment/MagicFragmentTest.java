/*
 * Tests the guide tab, reached with the toolbar home button. Its menu rows are CommunityMenuBean
 * items that follow one leading row. A link row opens SysWebViewActivity and another row opens
 * NiuDanActivity, both for a result. Returning from NiuDanActivity fetches the update URLs stored
 * through DBHelper again, which the test detects through the "updateTime" preference. The second
 * test seeds a cached menu with a byte order mark and checks that a refresh replaces both the list
 * and the cache file.
 */
package com.cyririo.template.fragment;

import static com.cyririo.template.HomeTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.ListView;

import com.cyririo.fgo.R;
import com.cyririo.template.AppTest;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.activity.NiuDanActivity;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.utils.DBHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MagicFragmentTest extends AppTest {
	private HomeFragmentActivity home;

	private PullToRefreshListView openGuideTab() {
		home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		home.findViewById(R.id.toolbar_home_btn).performClick();
		waitFor("guide tab", () -> fragment(home, MagicFragment.class) != null && fragment(home, MagicFragment.class).getView() != null);
		return fragment(home, MagicFragment.class).getView().findViewById(R.id.pull_refresh_list);
	}

	private static String title(ListView list, int position) {
		// Valid only for menu positions 1 and up; position 0 is the leading row, not a
		// CommunityMenuBean.
		return ((CommunityMenuBean) list.getItemAtPosition(position)).getTitle();
	}

	@Test
	public void menuTapOpensPageOrCapsuleListAndReturnFetchesUpdateUrls() throws Exception {
		ListView list = openGuideTab().getRefreshableView();
		// Five rows are one leading row plus four menu items.
		waitFor("menu rows", () -> list.getCount() == 5);
		assertEquals("新手攻略", title(list, 1));
		list.performItemClick(null, 1, 1);
		Intent page = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(SysWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://wiki.example/guidemobile", page.getStringExtra("URL"));
		Thread.sleep(1100);
		list.performItemClick(null, 4, 4);
		Intent capsule = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(NiuDanActivity.class.getName(), capsule.getComponent().getClassName());
		// The capsule screen gets the toolbar extra "1".
		assertEquals("1", capsule.getStringExtra("toolbar"));
		Context app = home.getApplicationContext();
		// Three update URLs are stored when the tab starts.
		waitFor("update urls at start", () -> DBHelper.getInstance(app).getUrlsTotalCount() == 3);
		SharedPreferences sp = home.getSharedPreferences("APP_CYRIRIO", Context.MODE_PRIVATE);
		// updateTime is set to an old value with a synchronous commit, so the wait below can see
		// it replaced once the fetch after the return rewrites it.
		sp.edit().putString("updateTime", "2000/01/01 00:00:00").commit();
		shadowOf(home).receiveResult(capsule, Activity.RESULT_CANCELED, null);
		waitFor("update urls fetched again", () -> !sp.getString("updateTime", "").startsWith("2000"));
		// The fetch again leaves three rows, so the URLs are replaced rather than added to.
		assertEquals(3, DBHelper.getInstance(app).getUrlsTotalCount());
	}

	@Test
	public void cachedMenuWithBomShowsFirstAndRefreshReplacesIt() {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FgoWiki/temp_data/";
		CommonUtils.saveData(dir, "community_header_data_fgo", "\ufeff{\"erron\":\"0\",\"data\":{\"fid\":\"2\",\"title\":\"FGO交流区\",\"menu\":"
				+ "[{\"title\":\"缓存菜单\",\"type\":\"link\",\"link\":\"http://wiki.example/guidemobile\",\"navihide\":\"0\"}]}}");
		PullToRefreshListView pull = openGuideTab();
		ListView list = pull.getRefreshableView();
		// Before any server reply, the list shows the one leading row plus the single cached menu
		// item.
		assertEquals(2, list.getCount());
		assertEquals("缓存菜单", title(list, 1));
		pull.setRefreshing();
		waitFor("menu from the server", () -> list.getCount() == 5);
		assertEquals("新手攻略", title(list, 1));
		// The refresh also writes the server's menu back to the cache file.
		assertTrue(CommonUtils.readFile(dir, "community_header_data_fgo").contains("卡池一览"));
	}
}
