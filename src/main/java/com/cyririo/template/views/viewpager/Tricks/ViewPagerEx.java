/*
 * Gives SliderLayout its own pager type and listener interface over the support library ViewPager.
 */
package com.cyririo.template.views.viewpager.Tricks;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager inside SliderLayout.
 */
public class ViewPagerEx extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public ViewPagerEx(Context context) {
        super(context);
    }
}
