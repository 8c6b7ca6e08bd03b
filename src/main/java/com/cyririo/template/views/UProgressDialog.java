/*
 * Builds its content in code: a horizontal layout on a padded white rounded background, holding a
 * default ProgressBar and a monospace message, shown in the R.style.dialog theme. Touching outside
 * the dialog does not close it.
 */
package com.cyririo.template.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyririo.fgo.R;

/**
 * Waiting dialog: a spinner and a message on a white rounded card.
 */
public class UProgressDialog extends Dialog {

    public UProgressDialog(Context context, String message) {
        super(context, R.style.dialog);
        // 16dp converted to pixels; at density 2 this is 32, giving 32px padding and a 16px corner
        // radius.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // Integer division: at density 1.5, pad is 24 and the radius 12.
        bg.setCornerRadius(pad / 2);
        layout.setBackground(bg);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setTypeface(Typeface.MONOSPACE);
        text.setTextColor(Color.DKGRAY);
        text.setPadding(pad, 0, 0, 0);
        text.setText(message);
        layout.addView(text);
        setContentView(layout);
        // Only outside touches are disabled, so the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
    }
}
