/*
 * Builds a small action dialog offering delete, report, copy and pin actions, and shows only the
 * subset chosen by an integer type. Only the buttons made visible get this object as their click
 * listener. Those clicks, and every dismissal, are forwarded to one OperDialogListener. Both
 * callbacks call it without a null check, so setListener must run before show. The window is sized
 * to two-thirds of the width returned by MyApplication.getWidth.
 */
package com.cyririo.template.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cyririo.fgo.R;
import com.cyririo.template.MyApplication;

//复制，删除，举报，置顶
public class OperDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private Dialog dialog;

    private LinearLayout btn_delete;
    private LinearLayout btn_accuse;
    private LinearLayout btn_copy;
    private LinearLayout btn_top;
    private CustomFontTextView tv_text;

    //type==0时显示删除
    //type==1时显示举报
    //type==2时显示复制
    //type==3时显示删除,举报，置顶
    //type==4时显示取消置顶
    //type==5时显示删除,举报
    public OperDialog(Context context, int type) {
        dialog = new Dialog(context, R.style.dialog);
        View root_view = LayoutInflater.from(context).inflate(R.layout.dialog_oper, null);
        btn_delete = (LinearLayout) root_view.findViewById(R.id.btn_delete);
        btn_accuse = (LinearLayout) root_view.findViewById(R.id.btn_accuse);
        btn_copy = (LinearLayout) root_view.findViewById(R.id.btn_copy);
        btn_top = (LinearLayout) root_view.findViewById(R.id.btn_top);
        tv_text = (CustomFontTextView) root_view.findViewById(R.id.tv_text);

        dialog.setContentView(root_view);
        // The dismiss listener runs for dismiss() and for outside touches, so the caller's
        // onDismiss runs in both cases.
        dialog.setOnDismissListener(this);
        dialog.setCanceledOnTouchOutside(true);

        // A type outside 0 to 5 matches no branch, so all four buttons keep their layout
        // visibility and none gets a click listener.
        if (type == 0) {
            btn_delete.setVisibility(View.VISIBLE);
            btn_accuse.setVisibility(View.GONE);
            btn_copy.setVisibility(View.GONE);
            btn_top.setVisibility(View.GONE);

            btn_delete.setOnClickListener(this);

        } else if (type == 1) {
            btn_delete.setVisibility(View.GONE);
            btn_accuse.setVisibility(View.VISIBLE);
            btn_copy.setVisibility(View.GONE);
            btn_top.setVisibility(View.GONE);

            btn_accuse.setOnClickListener(this);

        } else if (type == 2) {
            btn_delete.setVisibility(View.GONE);
            btn_accuse.setVisibility(View.GONE);
            btn_copy.setVisibility(View.VISIBLE);
            btn_top.setVisibility(View.GONE);

            btn_copy.setOnClickListener(this);
        } else if (type == 3) {
            btn_delete.setVisibility(View.VISIBLE);
            btn_accuse.setVisibility(View.VISIBLE);
            btn_copy.setVisibility(View.GONE);
            btn_top.setVisibility(View.VISIBLE);

            btn_delete.setOnClickListener(this);
            btn_accuse.setOnClickListener(this);
            btn_top.setOnClickListener(this);
        } else if (type == 4) {
            btn_delete.setVisibility(View.GONE);
            // Type 4 reuses the pin button and only replaces its label with the cancel-pin text.
            tv_text.setText("取消置顶");
            btn_accuse.setVisibility(View.GONE);
            btn_copy.setVisibility(View.GONE);
            btn_top.setVisibility(View.VISIBLE);
            btn_top.setOnClickListener(this);
        } else if (type == 5) {
            btn_delete.setVisibility(View.VISIBLE);
            btn_accuse.setVisibility(View.VISIBLE);
            btn_copy.setVisibility(View.GONE);
            btn_top.setVisibility(View.GONE);

            btn_delete.setOnClickListener(this);
            btn_accuse.setOnClickListener(this);
        }

        Window dlgwindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgwindow.getAttributes();
        // The multiplication runs first so integer division does not reduce 2/3 to 0; for example
        // 1080 * 2 / 3 gives 720 pixels.
        lp.width = MyApplication.getWidth() * 2 / 3;
        dlgwindow.setAttributes(lp);
        // Clears the decor view's padding so the content spans the full width set above.
        dlgwindow.getDecorView().setPadding(0, 0, 0, 0);
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        // Hiding keeps the dialog alive and does not fire the dismiss listener, unlike dismiss
        // below.
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OperDialogListener {
        public void onClick(View view);

        public void onDismiss();
    }

    /**
     * Only one listener is held; a later setListener call replaces the earlier one.
     */
    private OperDialogListener listener;

    public void setListener(OperDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The caller tells the actions apart by the clicked view, for example by its id.
        listener.onClick(v);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        listener.onDismiss();
    }
}
