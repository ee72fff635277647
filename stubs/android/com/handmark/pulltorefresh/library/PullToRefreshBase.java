package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library: a label row above the refreshable view, which holds
 * the children given in XML. Pulling the view down past its top and letting go, or
 * setRefreshing, starts one refresh and calls the listener; onRefreshComplete() or i() end it.
 * The label row shows the pull, release and refreshing labels set through
 * getLoadingLayoutProxy().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The labels of the pull, release and refreshing states.
     */
    public class LoadingLayout {
        private CharSequence pullLabel = "", releaseLabel = "", refreshingLabel = "";

        public void setPullLabel(CharSequence label) {
            pullLabel = label;
        }

        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
        }

        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
        }
    }

    private final LoadingLayout loadingLayout = new LoadingLayout();
    private final TextView header;
    private final T refreshableView;
    private final int releaseDistance;
    private OnRefreshListener<T> refreshListener;
    private boolean refreshing, pulling;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        releaseDistance = (int) (64 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.WHITE);
        header.setVisibility(GONE);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the refreshable view shows its top, so that a pull down starts.
     */
    protected abstract boolean isReadyForPull();

    /**
     * Children from XML go into the refreshable view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public LoadingLayout getLoadingLayoutProxy() {
        return loadingLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    /**
     * Starts a refresh unless one is running.
     */
    public void setRefreshing(boolean doScroll) {
        if (!refreshing) {
            refreshing = true;
            showLabel(loadingLayout.refreshingLabel);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        }
    }

    /**
     * Ends the refresh.
     */
    public void i() {
        onRefreshComplete();
    }

    /**
     * Ends the refresh.
     */
    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && isReadyForPull()
                && event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return false;
        }
        boolean release = event.getY() - downY >= releaseDistance;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                showLabel(release ? loadingLayout.releaseLabel : loadingLayout.pullLabel);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                header.setVisibility(GONE);
                if (release && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing(true);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void showLabel(CharSequence label) {
        header.setText(label);
        header.setVisibility(VISIBLE);
    }
}
