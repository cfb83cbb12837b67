package com.t0750.dd.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with pull-down refresh and load-more at the last row. It adds no header or footer
 * rows, so list positions equal adapter positions.
 */
public class CustomListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadListener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean canLoadMore;
    private int endReachedAt = -1;
    // Set on a touch down while the first row is at the top; the release then decides.
    private boolean pulling;
    private float startY;
    private final float pullDistance;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = 60 * context.getResources().getDisplayMetrics().density;
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (!atEnd) {
                    endReachedAt = -1;
                } else if (totalItemCount != endReachedAt && canLoadMore && !loadingMore
                        && loadListener != null) {
                    // Once each time the last row is reached: a failed load is asked again only
                    // after the list has scrolled away from the end and back.
                    endReachedAt = totalItemCount;
                    loadingMore = true;
                    // Posted, so the load does not start inside a layout pass.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loadListener.onLoadMore();
                        }
                    });
                }
            }
        });
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulling = isAtTop();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (pulling && !refreshing && refreshListener != null
                        && ev.getY() - startY > pullDistance) {
                    refreshing = true;
                    refreshListener.onRefresh();
                }
                pulling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Without a header row at position 0, an empty list has no row to select. */
    @Override
    public void setSelection(int position) {
        if (position < getCount()) {
            super.setSelection(position);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        loadListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * true: nothing more is to be loaded (set before the first load and for an empty list), so
     * load-more stays off until setCanLoadMore(true).
     */
    public void LoadingMoreFinish(boolean finish) {
        canLoadMore = !finish;
        if (finish) {
            loadingMore = false;
        }
    }
}
