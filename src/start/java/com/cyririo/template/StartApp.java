/*
 * Starts the launcher activity under Robolectric against the forum server started by AppTest. It
 * waits for the thread list to fill, then prints the app name, the checked tab, the visible pinned
 * titles and every thread subject. The server is stopped at the end.
 */
package com.cyririo.template;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

/**
 * The start command's runner (not a test): launches the launcher activity under Robolectric against
 * the replacement forum server and prints what the community tab then shows.
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		try {
			HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
			ListView list = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_list)).getRefreshableView();
			// Rows arrive from the server on the main looper, which waitFor keeps running. The
			// printed list then has more than three rows.
			waitFor("the thread list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
			RadioGroup tabs = home.findViewById(R.id.toolbar_rgp);
			StringBuilder out = new StringBuilder("\n===== " + home.getString(R.string.app_name) + " =====\n");
			out.append("Tab: ").append(((RadioButton) home.findViewById(tabs.getCheckedRadioButtonId())).getText()).append('\n');
			out.append("Pinned:\n");
			// A title is printed only if the whole pinned block is shown and the title's own
			// parent is visible, so hidden pinned slots are skipped.
			boolean pinned = home.findViewById(R.id.top_layout).getVisibility() == View.VISIBLE;
			for (int id : new int[] {R.id.top1_title, R.id.top2_title, R.id.top3_title}) {
				TextView top = home.findViewById(id);
				if (pinned && ((View) top.getParent()).getVisibility() == View.VISIBLE) out.append("  * ").append(top.getText()).append('\n');
			}
			out.append("Threads:\n");
			ListAdapter rows = list.getAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				Object row = rows.getItem(i);
				// Only rows that are HashMaps carry a subject; rows of any other type are skipped.
				if (row instanceof HashMap) out.append("  - ").append(((HashMap<?, ?>) row).get("subject")).append('\n');
			}
			System.out.println(out);
		} finally {
			// In finally, so the server process ends even when a wait times out.
			ForumServerProcess.stop();
		}
	}
}
