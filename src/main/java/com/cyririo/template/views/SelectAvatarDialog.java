/*
 * Shows a dialog at the bottom of the screen for choosing an avatar source: take a photo, pick
 * from the gallery, or cancel. Clicks on all three are passed to a SelectAvatarDialogListener, and
 * the dialog does not close itself, so the listener decides when to call dismiss. The listener
 * must be set before the first click, since onClick calls it without a null check.
 */
package com.cyririo.template.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyririo.fgo.R;
import com.cyririo.template.MyApplication;

public class SelectAvatarDialog implements View.OnClickListener {
    private Dialog dialog;
    private TextView take_photo;
    private TextView select_from_gallery;
    private FrameLayout cancel;

    public SelectAvatarDialog(Context context) {
        dialog = new Dialog(context, R.style.dialog);
        View root_view = LayoutInflater.from(context).inflate(R.layout.dialog_select_avatar, null);

        take_photo = (TextView) root_view.findViewById(R.id.take_photo);
        take_photo.setTypeface(Typeface.MONOSPACE);

        select_from_gallery = (TextView) root_view.findViewById(R.id.select_from_gallery);
        select_from_gallery.setTypeface(Typeface.MONOSPACE);

        cancel = (FrameLayout) root_view.findViewById(R.id.cancel);

        dialog.setContentView(root_view);

        take_photo.setOnClickListener(this);
        select_from_gallery.setOnClickListener(this);
        cancel.setOnClickListener(this);

        Window dlgwindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgwindow.getAttributes();
        // Gravity pins the window to the bottom edge and centers it horizontally.
        dlgwindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // For a width of 1080 this gives 1080 * 9 / 10 = 972 pixels; multiplying first keeps
        // integer division from dropping to 0.
        lp.width = MyApplication.getWidth() * 9 / 10;

        dlgwindow.setAttributes(lp);
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface SelectAvatarDialogListener {
        public void onClick(View view);
    }

    private SelectAvatarDialogListener listener;

    public void setListener(SelectAvatarDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Cancel is forwarded here as well, so the listener has to dismiss the dialog for that
        // view too.
        listener.onClick(v);
    }
}
