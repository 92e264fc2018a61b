/*
 * Stand-in for the SlidingMenu library (jfeinstein10, com.jeremyfeinstein.slidingmenu.lib), which is
 * not published on Maven Central. Written for this project from the calls its code makes; it is not
 * the library's source. Only the members the app uses, plus the glue SlidingFragmentActivity needs.
 *
 * A container with two panels: the "behind" panel (the menu, on the left, behindWidth wide) and the
 * "above" panel (the activity content, full size). Opening the menu slides the above panel right by
 * the behind width. A shadow is drawn on the left edge of the above panel, and the behind panel is
 * darkened by the fade degree while it is only partly uncovered.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * Only a menu on the left is modelled. The library also offers right and left-and-right modes with
 * a secondary menu, and listeners for opening and closing.
 */
public class SlidingMenu extends FrameLayout {

    /** Opening by a drag that starts within a margin at the left edge of the content. */
    private static final int TOUCHMODE_MARGIN = 0;
    /** Opening by a drag that starts anywhere on the content. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** No opening by dragging; only toggle() opens the menu. */
    private static final int TOUCHMODE_NONE = 2;

    /**
     * Every open or close animation here takes this fixed time. The library's settle time depends
     * on the distance to travel and the fling speed.
     */
    private static final int ANIMATION_MS = 250;
    private static final int MARGIN_DP = 48;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final Paint mFadePaint = new Paint();
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMarginThreshold;

    private Drawable mShadowDrawable;
    private int mShadowWidth;
    private float mFadeDegree;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mBehindWidth = -1;

    /** How far the above panel is moved to the right, from 0 (closed) to the behind width (open). */
    private float mOffset;
    private ValueAnimator mAnimator;

    private boolean mDragging;
    private boolean mTracking;
    private float mDownX;
    private float mDownY;
    private float mDownOffset;
    private VelocityTracker mVelocityTracker;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs only reaches the FrameLayout superclass. The library reads its own XML attributes
     * here, such as mode, touch modes, behind offsets, shadow and fade.
     */
    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        mMarginThreshold = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
        mFadePaint.setColor(Color.BLACK);

        mBehind = new FrameLayout(context);
        mBehind.setVisibility(View.INVISIBLE);
        addView(mBehind, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mAbove = new FrameLayout(context);
        addView(mAbove, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    // region members used by the app

    public void setBehindWidth(int width) {
        mBehindWidth = width;
        ViewGroup.LayoutParams params = mBehind.getLayoutParams();
        params.width = width;
        mBehind.setLayoutParams(params);
        if (isMenuShowing()) {
            setOffset(getMenuWidth());
        }
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setFadeDegree(float degree) {
        if (degree < 0f || degree > 1f) {
            throw new IllegalStateException("The fade degree must be between 0.0f and 1.0f");
        }
        mFadeDegree = degree;
        invalidate();
    }

    public void setTouchModeAbove(int touchMode) {
        if (touchMode != TOUCHMODE_FULLSCREEN && touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_NONE) {
            throw new IllegalStateException("Unknown touch mode " + touchMode);
        }
        mTouchModeAbove = touchMode;
    }

    // endregion

    // region glue for SlidingFragmentActivity

    /** The panel that holds the activity content. */
    public ViewGroup getContentFrame() {
        return mAbove;
    }

    /** The panel that holds the menu (behind) view. */
    public ViewGroup getMenuFrame() {
        return mBehind;
    }

    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view, contentParams(view));
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view, contentParams(view));
    }

    public boolean isMenuShowing() {
        return mOffset > 0f;
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void showMenu() {
        animateTo(getMenuWidth());
    }

    private void showContent() {
        animateTo(0f);
    }

    // endregion

    private static ViewGroup.LayoutParams contentParams(View view) {
        ViewGroup.LayoutParams given = view.getLayoutParams();
        if (given instanceof FrameLayout.LayoutParams) {
            return given;
        }
        if (given != null) {
            return new FrameLayout.LayoutParams(given);
        }
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private float getMenuWidth() {
        // Until setBehindWidth is called the menu is as wide as the whole container.
        return mBehindWidth >= 0 ? mBehindWidth : getWidth();
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!isLaidOut() || getWidth() == 0) {
            setOffset(target);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        final float end = target;
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setOffset(end);
                mAnimator = null;
            }
        });
        mAnimator.start();
    }

    private void setOffset(float offset) {
        float max = getMenuWidth();
        mOffset = Math.max(0f, Math.min(offset, max));
        // Only the above panel moves, and the behind panel stays still. The library also scrolls
        // the behind panel, by its behind scroll scale, while the menu opens.
        mAbove.setTranslationX(mOffset);
        mBehind.setVisibility(mOffset > 0f ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isMenuShowing()) {
            setOffset(getMenuWidth());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == mBehind && mOffset > 0f && mFadeDegree > 0f) {
            // The behind panel is darkened while it is only partly uncovered.
            float menuWidth = getMenuWidth();
            float percentOpen = menuWidth > 0 ? mOffset / menuWidth : 1f;
            int alpha = (int) (mFadeDegree * 255 * (1f - percentOpen));
            if (alpha > 0) {
                mFadePaint.setAlpha(alpha);
                canvas.drawRect(mBehind.getLeft(), mBehind.getTop(), mBehind.getLeft() + mOffset, mBehind.getBottom(), mFadePaint);
            }
        } else if (child == mAbove && mOffset > 0f && mShadowDrawable != null && mShadowWidth > 0) {
            int left = (int) (mAbove.getLeft() + mOffset);
            mShadowDrawable.setBounds(left - mShadowWidth, mAbove.getTop(), left, mAbove.getBottom());
            mShadowDrawable.draw(canvas);
        }
        return result;
    }

    // region dragging

    private boolean canStartDrag(float downX) {
        if (isMenuShowing()) {
            return true;
        }
        switch (mTouchModeAbove) {
            case TOUCHMODE_FULLSCREEN:
                return true;
            case TOUCHMODE_MARGIN:
                return downX <= mMarginThreshold;
            default:
                return false;
        }
    }

    private boolean isOnContent(float x) {
        return x >= mOffset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                mDragging = false;
                // While the menu is open, the uncovered strip of content belongs to the menu: a
                // tap there closes it and a drag moves it.
                mTracking = isMenuShowing() && isOnContent(mDownX);
                if (mTracking) {
                    startVelocity(ev);
                }
                return mTracking;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && canStartDrag(mDownX)) {
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    boolean rightDirection = isMenuShowing() ? dx < 0 : dx > 0;
                    if (rightDirection && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mDragging = true;
                        mTracking = true;
                        startVelocity(ev);
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mOffset;
                mDragging = false;
                mTracking = canStartDrag(mDownX);
                if (mTracking) {
                    startVelocity(ev);
                }
                return mTracking;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking) {
                    return false;
                }
                addVelocity(ev);
                float dx = ev.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    setOffset(mDownOffset + dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mTracking) {
                    return false;
                }
                addVelocity(ev);
                if (mDragging) {
                    settle();
                } else if (isMenuShowing() && isOnContent(ev.getX())) {
                    showContent();
                }
                endTracking();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    settle();
                }
                endTracking();
                return true;
            default:
                return mTracking;
        }
    }

    private void settle() {
        float velocity = 0f;
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            velocity = mVelocityTracker.getXVelocity();
        }
        if (velocity > mMinFlingVelocity) {
            showMenu();
        } else if (velocity < -mMinFlingVelocity) {
            showContent();
        } else if (mOffset > getMenuWidth() / 2f) {
            showMenu();
        } else {
            showContent();
        }
    }

    private void startVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void addVelocity(MotionEvent ev) {
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
    }

    private void endTracking() {
        mDragging = false;
        mTracking = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    // endregion
}
