// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh), which no registry serves:
// a ListView whose first header is the pull indicator (so the app's rows start at position 1),
// and which calls onLastItemVisible when its last row scrolls into view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout's list attributes (divider...) go to the list; its id and visibility stay with this view.
        ListView list = new ListView(context, attrs);
        list.setId(View.NO_ID);
        list.setVisibility(View.VISIBLE);
        list.addHeaderView(mIndicator, null, false);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Row count at the last call, so that one arrival at the end calls once.
            private int notifiedCount = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A scroll gesture that ends at the end, even of a list too short to move.
                if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                        && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    notifyLastItemVisible(view.getCount());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount) {
                    notifiedCount = -1;
                } else if (totalItemCount != notifiedCount && (firstVisibleItem > 0
                        || (view.getChildCount() > 0 && view.getChildAt(0).getTop() < view.getPaddingTop()))) {
                    // The list is scrolled (not merely laid out at its start) and its last row shows.
                    notifyLastItemVisible(totalItemCount);
                }
            }

            private void notifyLastItemVisible(int count) {
                notifiedCount = count;
                if (mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
            }
        });
        return list;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }
}
