// Stand-in for the ActionSheet library (com.baoyz.actionsheet), which no registry serves:
// a dialog at the bottom of the screen with a button for each choice and a cancel button.
// A tap on choice i calls onOtherButtonClick(i); every dismissal calls onDismiss, with
// isCancel true unless a choice was tapped.
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The library's ActionSheet is a Fragment shown through a FragmentManager; this one is a plain
 * Dialog, so it is found with ShadowDialog.
 */
public class ActionSheet extends Dialog {

    public interface ActionSheetListener {
        void onOtherButtonClick(ActionSheet actionSheet, int index);

        void onDismiss(ActionSheet actionSheet, boolean isCancel);
    }

    private boolean mCancelled = true;

    // The sheet is a plain dialog: it needs no fragment manager.
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    private ActionSheet(Context context, final Builder builder) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < builder.otherButtonTitles.length; i++) {
            final int index = i;
            Button button = new Button(context);
            button.setText(builder.otherButtonTitles[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCancelled = false;
                    dismiss();
                    if (builder.listener != null) {
                        builder.listener.onOtherButtonClick(ActionSheet.this, index);
                    }
                }
            });
            layout.addView(button);
        }
        if (builder.cancelButtonTitle != null) {
            Button cancel = new Button(context);
            cancel.setText(builder.cancelButtonTitle);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
            layout.addView(cancel);
        }
        setContentView(layout);
        setCanceledOnTouchOutside(builder.cancelableOnTouchOutside);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (builder.listener != null) {
                    builder.listener.onDismiss(ActionSheet.this, mCancelled);
                }
            }
        });
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static class Builder {
        private final Context context;
        private String cancelButtonTitle;
        private String[] otherButtonTitles = new String[0];
        private boolean cancelableOnTouchOutside = true;
        private ActionSheetListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet(context, this);
            sheet.show();
            return sheet;
        }
    }
}
