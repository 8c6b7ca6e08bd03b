/*
 * Shows a one-button alert whenever a broadcast arrives while CommonUtils.isConnectNet reports no
 * connection.
 */
package com.cyririo.template.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyririo.template.utils.CommonUtils;

public class NetState extends BroadcastReceiver {
	private AlertDialog.Builder ab;
	private AlertDialog dialog;

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("NetState Start");
		// The builder and dialog are made once per receiver instance, with the first broadcast's
		// context, and later broadcasts reuse them.
		if (ab == null) {
			ab = new AlertDialog.Builder(context);
			ab.setMessage("网络连接断开，请检查网络");
			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			if (dialog == null) {
				dialog = ab.create();
			}
		}

		if (!CommonUtils.isConnectNet(context)) {
			// The isShowing check keeps repeated broadcasts from stacking dialogs.
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
		
	}

}
