package com.nc.rac.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A pull-down to refresh around one content view: while canPullDown is true and the content
 * (when it is Pullable) is at its top, pulling down past a threshold calls onRefresh; the caller
 * ends it with refreshFinish. Pulling up at the end calls onLoadMore the same way.
 */
public class PullToRefreshLayout extends RelativeLayout {
    public boolean canPullDown;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /** Ends a refresh; 0 is success. */
    public void refreshFinish(int result) {
        refreshing = false;
    }

    private Pullable content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Pullable) {
                return (Pullable) child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                int threshold = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 6;
                Pullable pullable = content();
                if (!refreshing && onRefreshListener != null) {
                    if (dy > threshold && canPullDown && (pullable == null || pullable.canPullDown())) {
                        refreshing = true;
                        onRefreshListener.onRefresh(this);
                    } else if (dy < -threshold && pullable != null && pullable.canPullUp()) {
                        refreshing = true;
                        onRefreshListener.onLoadMore(this);
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
