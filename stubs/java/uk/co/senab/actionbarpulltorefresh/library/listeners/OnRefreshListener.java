/*
 * Stand-in for ActionBar-PullToRefresh (chrisbanes, uk.co.senab.actionbarpulltorefresh.library),
 * which is not published on Maven Central. Written for this project from the calls its code makes;
 * it is not the library's source.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Called when the user has pulled a PullToRefreshLayout far enough and let go.
 */
public interface OnRefreshListener {

    /**
     * @param view the view that was pulled (the layout's scrolling child).
     */
    void onRefreshStarted(View view);
}
