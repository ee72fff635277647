package com.handmark.pulltorefresh.library;

import android.widget.ScrollView;

/**
 * Stand-in for the pull-to-refresh library's scroll listener, under the names the app calls.
 */
public interface d {
    void a(ScrollView scrollView, int x, int y, int oldx, int oldy);
}
