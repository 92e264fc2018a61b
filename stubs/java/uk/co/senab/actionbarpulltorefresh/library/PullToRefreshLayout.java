/*
 * Stand-in for ActionBar-PullToRefresh (chrisbanes, uk.co.senab.actionbarpulltorefresh.library),
 * which is not published on Maven Central. Written for this project from the calls its code makes;
 * it is not the library's source.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Wraps a scrolling view (its child in the layout XML). A downward drag that starts while that view
 * is scrolled to its top pulls a header in; letting go after a long enough pull starts a refresh,
 * which calls the listener given to ActionBarPullToRefresh, and lasts until setRefreshComplete.
 */
public class PullToRefreshLayout extends FrameLayout {

    private static final int MIN_PULL_DISTANCE_DP = 64;
    private static final float PULL_DISTANCE_RATIO = 0.25f;

    private final DefaultHeaderTransformer mHeaderTransformer = new DefaultHeaderTransformer();
    private final int mTouchSlop;
    private final int mMinPullDistance;

    private View mHeaderView;
    private OnRefreshListener mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownX;
    private float mDownY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMinPullDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_PULL_DISTANCE_DP, getResources().getDisplayMetrics());
    }

    public DefaultHeaderTransformer getHeaderTransformer() {
        return mHeaderTransformer;
    }

    public void setRefreshComplete() {
        mRefreshing = false;
        mPulling = false;
        mHeaderTransformer.onReset();
    }

    /** Called by ActionBarPullToRefresh.SetupWizard.setup. */
    void setup(Activity activity, OnRefreshListener listener) {
        mOnRefreshListener = listener;
        if (mHeaderView == null) {
            mHeaderView = mHeaderTransformer.onViewCreated(activity);
            // Added last, so it is drawn over the scrolling child.
            addView(mHeaderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderTransformer.onReset();
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView) {
                return child;
            }
        }
        return null;
    }

    private boolean canStartPull() {
        if (mOnRefreshListener == null || mRefreshing || !isEnabled()) {
            return false;
        }
        View target = getTarget();
        return target == null || !target.canScrollVertically(-1);
    }

    private float getPullDistance() {
        return Math.max(mMinPullDistance, getHeight() * PULL_DISTANCE_RATIO);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && canStartPull()) {
                    float dy = ev.getY() - mDownY;
                    float dx = ev.getX() - mDownX;
                    if (dy > mTouchSlop && dy > Math.abs(dx)) {
                        mPulling = true;
                    }
                }
                return mPulling;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch (for example an empty list): the layout
                // follows the gesture itself if a pull may start.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = false;
                return canStartPull();
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mDownY;
                if (!mPulling) {
                    if (canStartPull() && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)) {
                        mPulling = true;
                    } else {
                        return true;
                    }
                }
                mHeaderTransformer.onPulled(Math.max(0f, dy) / getPullDistance());
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (mPulling) {
                    mPulling = false;
                    float dy = ev.getY() - mDownY;
                    if (dy >= getPullDistance()) {
                        startRefresh();
                    } else {
                        mHeaderTransformer.onReset();
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    mHeaderTransformer.onReset();
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        mHeaderTransformer.onRefreshStarted();
        View target = getTarget();
        mOnRefreshListener.onRefreshStarted(target != null ? target : this);
    }
}
