/*
 * Stand-in for ActionBar-PullToRefresh (chrisbanes, uk.co.senab.actionbarpulltorefresh.library),
 * which is not published on Maven Central. Written for this project from the calls its code makes;
 * it is not the library's source.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The header a PullToRefreshLayout shows at its top while it is pulled and while it refreshes: a
 * text (the pull, release or refreshing text) over a progress bar that fills as the pull grows and
 * turns indeterminate while refreshing.
 */
public class DefaultHeaderTransformer {

    private static final int BACKGROUND_COLOR = 0xE0333333;

    private CharSequence mPullText = "";
    private CharSequence mReleaseText = "";
    private CharSequence mRefreshingText = "";

    private LinearLayout mHeaderView;
    private TextView mHeaderTextView;
    private ProgressBar mHeaderProgressBar;
    private boolean mRefreshing;

    public void setPullText(CharSequence pullText) {
        mPullText = pullText;
        if (mHeaderTextView != null && !mRefreshing) {
            mHeaderTextView.setText(pullText);
        }
    }

    public void setRefreshingText(CharSequence refreshingText) {
        mRefreshingText = refreshingText;
        if (mHeaderTextView != null && mRefreshing) {
            mHeaderTextView.setText(refreshingText);
        }
    }

    public void setReleaseText(CharSequence releaseText) {
        mReleaseText = releaseText;
    }

    // region used by PullToRefreshLayout

    View onViewCreated(Activity activity) {
        if (mHeaderView != null) {
            return mHeaderView;
        }
        mHeaderView = new LinearLayout(activity);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.CENTER_HORIZONTAL);
        mHeaderView.setBackgroundColor(BACKGROUND_COLOR);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
        mHeaderView.setPadding(padding, padding, padding, 0);
        mHeaderView.setVisibility(View.GONE);
        // The header takes the touches that land on it, so they do not reach the list below.
        mHeaderView.setClickable(true);

        mHeaderTextView = new TextView(activity);
        mHeaderTextView.setTextColor(Color.WHITE);
        mHeaderTextView.setGravity(Gravity.CENTER);
        mHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mHeaderView.addView(mHeaderTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mHeaderProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        mHeaderProgressBar.setMax(100);
        mHeaderView.addView(mHeaderProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return mHeaderView;
    }

    /** Shows the header for a pull that has reached the given part (0..1 and more) of the distance. */
    void onPulled(float percentagePulled) {
        if (mHeaderView == null) {
            return;
        }
        mRefreshing = false;
        mHeaderView.setVisibility(View.VISIBLE);
        mHeaderProgressBar.setIndeterminate(false);
        mHeaderProgressBar.setProgress(Math.round(Math.min(1f, percentagePulled) * 100));
        mHeaderTextView.setText(percentagePulled >= 1f ? mReleaseText : mPullText);
    }

    void onRefreshStarted() {
        if (mHeaderView == null) {
            return;
        }
        mRefreshing = true;
        mHeaderView.setVisibility(View.VISIBLE);
        mHeaderProgressBar.setIndeterminate(true);
        mHeaderTextView.setText(mRefreshingText);
    }

    void onReset() {
        mRefreshing = false;
        if (mHeaderView == null) {
            return;
        }
        mHeaderView.setVisibility(View.GONE);
        mHeaderProgressBar.setIndeterminate(false);
        mHeaderProgressBar.setProgress(0);
        mHeaderTextView.setText(mPullText);
    }

    // endregion
}
