/*
 * Shows a progress dialog for an offline download, with current and total counts, a message line,
 * a progress bar and a button that closes it. The constructor inflates the layout, caches each
 * view and sets the dialog as not cancelable, so the back key and outside touches do not close it
 * and the button is the only way out. Callers push values through the setters, in any order,
 * before or after calling show.
 */
package com.cyririo.template.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.cyririo.fgo.R;

public class OfflineDownloadDialog {
    private Dialog dialog;
    public OfflineDownloadDialog (Context context) {
        dialog = new Dialog(context, R.style.dialog);
        View root_view = LayoutInflater.from(context).inflate(R.layout.dialog_offlinedownload, null);
        text_curr = (CustomFontTextView) root_view.findViewById(R.id.text_curr);
        text_total = (CustomFontTextView) root_view.findViewById(R.id.text_total);
        text_msg = (CustomFontTextView) root_view.findViewById(R.id.text_msg);
        progress_bar = (ProgressBar) root_view.findViewById(R.id.progress_bar);
        btn = (CustomFontTextView) root_view.findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while the dialog is on screen, so a repeated tap does nothing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(root_view);
        dialog.setCancelable(false);

        Window dlgwindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgwindow.getAttributes();
        dlgwindow.setAttributes(lp);
        // Clears the decor view's padding so the inflated layout is not inset inside the dialog
        // window.
        dlgwindow.getDecorView().setPadding(0, 0, 0, 0);
    }

    /**
     * These are assigned in the constructor; every setter below relies on that lookup having found
     * the view.
     */
    private CustomFontTextView text_curr;
    private CustomFontTextView text_total;
    private CustomFontTextView text_msg;
    private ProgressBar progress_bar;
    private CustomFontTextView btn;

    //目前下载
    public void setText_curr(String text) {
        text_curr.setText(text);
    }

    //总
    public void setText_total(String text) {
        text_total.setText(text);
    }

    public void setText_msg(String text) {
        text_msg.setText(text);
    }

    /**
     * The value is measured against the bar's maximum, which this class never sets.
     */
    public void setProgress_bar(int progress) {
        progress_bar.setProgress(progress);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setText_msgVisible(int visibility) {
        text_msg.setVisibility(visibility);
    }

    public void setBtnVisible(int visibility) {
        btn.setVisibility(visibility);
    }

    public void show() {
        dialog.show();
    }
}
