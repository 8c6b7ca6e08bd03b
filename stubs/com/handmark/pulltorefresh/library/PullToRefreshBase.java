// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh), which no registry serves:
// wraps a scrolling view; pulling down at its top (unless the mode is DISABLED) or setRefreshing()
// shows "正在刷新…" in an indicator and calls the OnRefreshListener; onRefreshComplete() hides it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * Only two modes exist here; the library also has pull-from-end, both and manual-refresh-only
     * modes.
     */
    public enum Mode {
        PULL_FROM_START, DISABLED
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public class LoadingLayoutProxy {
        public void setTextTypeface(Typeface tf) {
            mLabel.setTypeface(tf);
            mUpdatedLabel.setTypeface(tf);
        }

        public void setLastUpdatedLabel(CharSequence label) {
            mUpdatedLabel.setText(label);
            mUpdatedLabel.setVisibility(mLabel.getVisibility() == VISIBLE && !TextUtils.isEmpty(label) ? VISIBLE : GONE);
        }
    }

    // The indicator: empty (no height) until a pull or a refresh shows its labels.
    protected final LinearLayout mIndicator;
    private final TextView mLabel;
    private final TextView mUpdatedLabel;
    private final LoadingLayoutProxy mProxy = new LoadingLayoutProxy();
    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mPullThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mStartY;
    private OnRefreshListener<T> mOnRefreshListener;
    protected OnLastItemVisibleListener mOnLastItemVisibleListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullThreshold = pad * 6;
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.VERTICAL);
        mIndicator.setGravity(Gravity.CENTER_HORIZONTAL);
        mLabel = new TextView(context);
        mLabel.setPadding(0, pad, 0, pad);
        mUpdatedLabel = new TextView(context);
        mUpdatedLabel.setPadding(0, 0, 0, pad);
        mIndicator.addView(mLabel);
        mIndicator.addView(mUpdatedLabel);
        showIndicator(null, 0);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // Creates the wrapped view; it must show mIndicator at its top.
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    // True when the wrapped view is scrolled to its very top.
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return mProxy;
    }

    // There is one indicator, at the start: it serves for both.
    public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return mProxy;
    }

    public void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        showIndicator("正在刷新…", 0);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        showIndicator(null, 0);
    }

    // Watches the touches on their way to the wrapped view, which still scrolls as usual.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mMode != Mode.DISABLED && !mRefreshing) {
            float dy = ev.getY() - mStartY;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mStartY = ev.getY();
                    mPulling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mPulling) {
                        if (!isReadyForPull() || dy < 0) {
                            mStartY = ev.getY();
                        } else if (dy > mTouchSlop) {
                            mPulling = true;
                        }
                    }
                    if (mPulling) {
                        showIndicator(dy >= mPullThreshold ? "松开刷新" : "下拉刷新", (int) Math.max(0, Math.min(dy, mPullThreshold) / 2));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mPulling) {
                        mPulling = false;
                        if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= mPullThreshold) {
                            setRefreshing();
                        } else {
                            showIndicator(null, 0);
                        }
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showIndicator(CharSequence text, int pull) {
        mLabel.setText(text);
        mLabel.setVisibility(text == null ? GONE : VISIBLE);
        mUpdatedLabel.setVisibility(text == null || TextUtils.isEmpty(mUpdatedLabel.getText()) ? GONE : VISIBLE);
        mIndicator.setPadding(0, pull, 0, 0);
    }
}
