/*
 * Robolectric tests of the app's connectivity broadcast handling and of SelectAvatarDialog. A
 * connectivity broadcast while a network is up shows nothing. After the active network is set to
 * disconnected, two broadcasts yield exactly one alert with the disconnection message. The avatar
 * dialog is shown at nine tenths of the screen width and hands each button tap to the listener
 * given through setListener.
 */
package com.cyririo.template.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.cyririo.fgo.R;
import com.cyririo.template.AppTest;
import com.cyririo.template.activity.AboutUsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class ReceiverAndDialogTest extends AppTest {

	@Test
	public void lostConnectionShowsOneAlert() {
		Context app = RuntimeEnvironment.getApplication();
		// With Robolectric's default active network, which is connected, the broadcast must show
		// no dialog.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Two disconnect broadcasts are sent to check that a second one does not stack another
		// alert.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("网络连接断开，请检查网络", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void selectAvatarDialogPassesTaps() {
		Activity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		SelectAvatarDialog picker = new SelectAvatarDialog(a);
		List<Integer> taps = new ArrayList<>();
		// The listener records each tapped id; only the cancel tap dismisses the dialog.
		picker.setListener(v -> {
			taps.add(v.getId());
			if (v.getId() == R.id.cancel) picker.dismiss();
		});
		picker.show();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		// The width is nine tenths of the screen width in integer pixels, for example 320 px gives
		// 288.
		assertEquals(a.getResources().getDisplayMetrics().widthPixels * 9 / 10, shown.getWindow().getAttributes().width);
		View root = shown.getWindow().getDecorView();
		root.findViewById(R.id.take_photo).performClick();
		root.findViewById(R.id.select_from_gallery).performClick();
		root.findViewById(R.id.cancel).performClick();
		assertEquals(List.of(R.id.take_photo, R.id.select_from_gallery, R.id.cancel), taps);
		assertFalse(shown.isShowing());
	}
}
