/*
 * Shows the slide position as a centred horizontal row of dots. setCount rebuilds one dot view per
 * slide, and setCurrent recolours them. Call setCount before setCurrent, because setCurrent only
 * touches the children that exist.
 */
package com.cyririo.template.views.viewpager.Indicators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per slide; the current slide's dot is white, the others grey.
 */
public class PagerIndicator extends LinearLayout {

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setCount(int count) {
        removeAllViews();
        // Dots are 6dp with 3dp margins on each side, so each one takes 12dp of width.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, lp);
        }
        // Highlights the first dot at once; with count 0 there are no dots and nothing is
        // coloured.
        setCurrent(0);
    }

    public void setCurrent(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each dot gets a fresh drawable; if all dots shared one, every dot would show the
            // last colour set.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // A position outside 0 to count-1 leaves every dot grey.
            dot.setColor(i == position ? Color.WHITE : Color.GRAY);
            getChildAt(i).setBackground(dot);
        }
    }
}
