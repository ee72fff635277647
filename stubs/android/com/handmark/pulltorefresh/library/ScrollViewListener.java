package com.handmark.pulltorefresh.library;

import android.widget.ScrollView;

/**
 * Stand-in for the pull-to-refresh library's scroll listener.
 */
public interface ScrollViewListener {
    void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
}
