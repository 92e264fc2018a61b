/*
 * Stand-in for ViewPagerIndicator's CirclePageIndicator (JakeWharton, com.viewpagerindicator), whose
 * only published build is an apklib against the old support-library ViewPager. Written for this
 * project from the calls its code makes (androidx ViewPager); it is not the library's source.
 *
 * Draws one dot per page of the bound ViewPager, in a centred row, and a filled dot on the current
 * page that follows the pager while it scrolls.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Draws a centred horizontal row of outlined dots, one per page of the bound ViewPager, and a
 * filled dot that slides between them with the pager's scroll offset; unlike the library, it reads
 * no XML attributes and has no touch handling, so size and colours are fixed and tapping or
 * dragging it does nothing.
 */
public class CirclePageIndicator extends View {

    private static final float RADIUS_DP = 4f;
    private static final float STROKE_DP = 1f;

    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    private ViewPager mViewPager;
    private int mCurrentPage;
    private float mPageOffset;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPage = position;
            mPageOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            if (mPageOffset == 0f) {
                mCurrentPage = position;
                invalidate();
            }
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        mRadius = RADIUS_DP * density;

        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(0x55AAAAAA);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(0xFFAAAAAA);
        mPaintStroke.setStrokeWidth(STROKE_DP * density);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFF666666);
    }

    /**
     * Unlike the library, which throws when the pager has no adapter, a null pager or adapter here
     * just gives zero dots.
     */
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            notifyDataSetChanged();
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = view;
        if (view != null) {
            view.addOnPageChangeListener(mPageListener);
            mCurrentPage = view.getCurrentItem();
        } else {
            mCurrentPage = 0;
        }
        mPageOffset = 0f;
        notifyDataSetChanged();
    }

    /**
     * The library throws when no pager is bound; this stub then only moves the filled dot.
     */
    public void setCurrentItem(int item) {
        if (mViewPager != null && mViewPager.getCurrentItem() != item) {
            mViewPager.setCurrentItem(item);
        }
        mCurrentPage = item;
        mPageOffset = 0f;
        invalidate();
    }

    public void notifyDataSetChanged() {
        int count = getCount();
        if (mCurrentPage >= count) {
            mCurrentPage = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private float getSpacing() {
        return mRadius * 3f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        float strokeWidth = mPaintStroke.getStrokeWidth();
        int wantedWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * 2 * mRadius + Math.max(0, count - 1) * (getSpacing() - 2 * mRadius) + strokeWidth);
        int wantedHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + strokeWidth);
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float spacing = getSpacing();
        float rowWidth = (count - 1) * spacing;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float firstX = getPaddingLeft() + innerWidth / 2f - rowWidth / 2f;
        float centerY = getPaddingTop() + innerHeight / 2f;
        float strokeRadius = mRadius - mPaintStroke.getStrokeWidth() / 2f;

        for (int i = 0; i < count; i++) {
            float x = firstX + i * spacing;
            canvas.drawCircle(x, centerY, strokeRadius, mPaintPageFill);
            canvas.drawCircle(x, centerY, strokeRadius, mPaintStroke);
        }

        int page = Math.min(mCurrentPage, count - 1);
        float selectedX = firstX + (page + mPageOffset) * spacing;
        canvas.drawCircle(selectedX, centerY, mRadius, mPaintFill);
    }
}
