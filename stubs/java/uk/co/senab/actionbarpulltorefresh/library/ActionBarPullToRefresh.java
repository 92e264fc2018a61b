/*
 * Stand-in for ActionBar-PullToRefresh (chrisbanes, uk.co.senab.actionbarpulltorefresh.library),
 * which is not published on Maven Central. Written for this project from the calls its code makes;
 * it is not the library's source.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Entry point: ActionBarPullToRefresh.from(activity).listener(listener).setup(layout).
 */
public class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static final class SetupWizard {
        private final Activity mActivity;
        private OnRefreshListener mOnRefreshListener;

        private SetupWizard(Activity activity) {
            mActivity = activity;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mOnRefreshListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout pullToRefreshLayout) {
            pullToRefreshLayout.setup(mActivity, mOnRefreshListener);
        }
    }
}
