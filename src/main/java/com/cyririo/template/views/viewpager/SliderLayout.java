/*
 * Shows a list of slides in a pager that fills the layout, and turns to the next slide on its own.
 * The list of slides is shared by the adapter, the timer and the page listener. It changes only
 * through addSlider and removeAllSliders. Each change goes through changed(), which rebuilds the
 * pages, updates the indicator and reschedules the timer. The timer runs only while the layout is
 * attached and holds more than one slide. Detaching stops it, and attaching starts it again.
 */
package com.cyririo.template.views.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyririo.template.views.viewpager.Animations.DescriptionAnimation;
import com.cyririo.template.views.viewpager.Indicators.PagerIndicator;
import com.cyririo.template.views.viewpager.SliderTypes.BaseSliderView;
import com.cyririo.template.views.viewpager.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Image slider: a pager of slides that turns to the next one every few seconds, with dots in an
 * indicator.
 */
public class SliderLayout extends RelativeLayout {

    public enum Transformer {
        Default
    }

    /**
     * Private and changed only by addSlider and removeAllSliders, so every change passes through
     * changed() and the timer is rescheduled with the list.
     */
    private final List<BaseSliderView> sliders = new ArrayList<BaseSliderView>();
    private final ViewPagerEx pager;
    private PagerIndicator indicator;
    private DescriptionAnimation animation;
    /**
     * Default gap of 4000 ms between automatic turns, until setDuration replaces it.
     */
    private long duration = 4000;

    /**
     * Only restartTimer posts this, and only with more than one slide. Every list change cancels
     * and reposts it, so the modulo below never divides by zero.
     */
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // Wraps around at the end. With 3 slides on item 2, (2 + 1) % 3 = 0, so the pager
            // slides back to the first one.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % sliders.size(), true);
            // Each turn schedules the next one, which keeps the slideshow running.
            restartTimer();
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPagerEx(context);
        // The pager is the first child and fills the whole layout, so the indicator and other
        // children can be laid over it.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return sliders.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // getView builds the slide's view once and then returns that same view. The one
                // view is added here and removed in destroyItem.
                View v = sliders.get(position).getView();
                container.addView(v);
                // The view is also the page key, which is why isViewFromObject compares by
                // identity.
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // rebuild every page when the slides change
                return POSITION_NONE;
            }
        });
        // Also fires for turns made by the timer, so the indicator and the description animation
        // follow every page change.
        pager.addOnPageChangeListener(new ViewPagerEx.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setCurrent(position);
                }
                if (animation != null) {
                    animation.onNextItemAppear(sliders.get(position).getView());
                }
            }
        });
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        this.indicator = indicator;
        // Takes the current slide count at the time it is set; changed() keeps the count up to
        // date after that.
        indicator.setCount(sliders.size());
    }

    /**
     * Transformer has only Default, so the argument isn't read. A null transformer leaves the
     * pager with its normal paging.
     */
    public void setPresetTransformer(Transformer transformer) {
        // Default is the pager's own sideways slide
        pager.setPageTransformer(false, null);
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
        this.animation = animation;
    }

    /**
     * Time in ms between automatic page turns.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        // Cancels the pending turn and posts it again, so the page now shown stays up for the full
        // new duration.
        restartTimer();
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public void removeAllSliders() {
        sliders.clear();
        changed();
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        changed();
    }

    private void changed() {
        // Together with getItemPosition returning POSITION_NONE, this makes the pager drop and
        // rebuild every page from the new list.
        pager.getAdapter().notifyDataSetChanged();
        if (indicator != null) {
            indicator.setCount(sliders.size());
            // The indicator follows whatever item the pager reports after the rebuild.
            indicator.setCurrent(pager.getCurrentItem());
        }
        restartTimer();
    }

    // pages turn by themselves only while shown and with more than one slide
    private void restartTimer() {
        // Removing first keeps at most one turn pending. Without it, each call would add another
        // callback and pages would turn faster and faster.
        removeCallbacks(turnPage);
        if (sliders.size() > 1 && isAttachedToWindow()) {
            postDelayed(turnPage, duration);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // No turn runs while the layout is off screen.
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the turns stopped in onDetachedFromWindow, a full duration after the layout is
        // attached again.
        restartTimer();
    }
}
