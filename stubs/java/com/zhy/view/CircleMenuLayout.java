/*
 * Stand-in for the CircleMenu library (hongyang, com.zhy.view.CircleMenuLayout), which is not
 * published on Maven Central. Written for this project from the calls its code makes; it is not the
 * library's source. setTypeface is a member the app's copy had and the original lacks.
 *
 * Lays out one item (an icon over a text) per array slot, evenly on a circle. A slot with neither
 * icon nor text is left out of the circle, but every item keeps its slot index as its position.
 * Clicking an item reports that position; clicking the middle of the circle (or a view declared
 * inside the layout in XML, which is placed in the middle) reports a center click.
 */
package com.zhy.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Places the menu items evenly on a circle, the first at the top and the rest clockwise, and any
 * other child in the middle; unlike the library, the circle cannot be dragged or flung to rotate,
 * so the item positions stay fixed.
 */
public class CircleMenuLayout extends ViewGroup {

    public interface OnMenuItemClickListener {
        void itemClick(View view, int pos);

        void itemCenterClick(View view);
    }

    private static final int DEFAULT_DIAMETER_DP = 300;
    private static final float ITEM_SIZE_RATIO = 1f / 4f;
    private static final float CENTER_SIZE_RATIO = 1f / 3f;
    private static final float ITEM_TEXT_SIZE_SP = 11f;

    private final List<View> mItemViews = new ArrayList<View>();
    private final List<TextView> mItemTexts = new ArrayList<TextView>();
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private Typeface mTypeface;
    private float mDownX;
    private float mDownY;
    private boolean mCenterPressed;

    public CircleMenuLayout(Context context) {
        this(context, null);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    /**
     * The library throws when both arrays are null and, when both are given, uses the shorter
     * length; here both null gives an empty menu and the longer length wins, with a missing icon
     * or text hidden.
     */
    public void setMenuItemIconsAndTexts(int[] resIds, String[] texts) {
        for (View item : mItemViews) {
            removeView(item);
        }
        mItemViews.clear();
        mItemTexts.clear();

        int count = Math.max(resIds == null ? 0 : resIds.length, texts == null ? 0 : texts.length);
        for (int i = 0; i < count; i++) {
            int resId = resIds != null && i < resIds.length ? resIds[i] : 0;
            String text = texts != null && i < texts.length ? texts[i] : null;
            View item = createItem(i, resId, text);
            mItemViews.add(item);
            addView(item);
        }
        requestLayout();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!mItemViews.contains(child)) {
                bindCenterClick(child);
            }
        }
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
        for (TextView textView : mItemTexts) {
            textView.setTypeface(typeface);
        }
    }

    private View createItem(final int position, int resId, String text) {
        Context context = getContext();
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setClickable(true);

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (resId != 0) {
            icon.setImageResource(resId);
        } else {
            icon.setVisibility(View.GONE);
        }
        item.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3f));

        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, ITEM_TEXT_SIZE_SP);
        label.setMaxLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTypeface(mTypeface);
        if (text != null) {
            label.setText(text);
        } else {
            label.setVisibility(View.GONE);
        }
        mItemTexts.add(label);
        item.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (resId == 0 && text == null) {
            item.setVisibility(View.GONE);
        }
        item.setContentDescription(text);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMenuItemClickListener != null) {
                    mOnMenuItemClickListener.itemClick(v, position);
                }
            }
        });
        return item;
    }

    private void bindCenterClick(View child) {
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMenuItemClickListener != null) {
                    mOnMenuItemClickListener.itemCenterClick(v);
                }
            }
        });
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!mItemViews.contains(child) && mOnMenuItemClickListener != null) {
            bindCenterClick(child);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultDiameter = (int) (DEFAULT_DIAMETER_DP * getResources().getDisplayMetrics().density);
        int width = resolveSide(widthMeasureSpec, defaultDiameter);
        int height = resolveSide(heightMeasureSpec, defaultDiameter);
        int diameter = Math.min(width, height);
        setMeasuredDimension(
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : diameter,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : diameter);

        int itemSize = (int) (diameter * ITEM_SIZE_RATIO);
        int centerSize = (int) (diameter * CENTER_SIZE_RATIO);
        int itemSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
        int centerSpec = MeasureSpec.makeMeasureSpec(centerSize, MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            if (mItemViews.contains(child)) {
                child.measure(itemSpec, itemSpec);
            } else {
                child.measure(centerSpec, centerSpec);
            }
        }
    }

    private static int resolveSide(int measureSpec, int defaultSize) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return Math.min(size, defaultSize);
            default:
                return defaultSize;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int diameter = Math.min(width - getPaddingLeft() - getPaddingRight(), height - getPaddingTop() - getPaddingBottom());
        float centerX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2f;

        List<View> visibleItems = new ArrayList<View>();
        for (View item : mItemViews) {
            if (item.getVisibility() != View.GONE) {
                visibleItems.add(item);
            }
        }
        int count = visibleItems.size();
        for (int i = 0; i < count; i++) {
            View item = visibleItems.get(i);
            int itemWidth = item.getMeasuredWidth();
            int itemHeight = item.getMeasuredHeight();
            float radius = diameter / 2f - Math.max(itemWidth, itemHeight) / 2f;
            // The first item is at the top; the others follow clockwise.
            double angle = Math.toRadians(-90d + 360d * i / count);
            int x = Math.round((float) (centerX + radius * Math.cos(angle) - itemWidth / 2f));
            int y = Math.round((float) (centerY + radius * Math.sin(angle) - itemHeight / 2f));
            item.layout(x, y, x + itemWidth, y + itemHeight);
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mItemViews.contains(child) || child.getVisibility() == View.GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int x = Math.round(centerX - childWidth / 2f);
            int y = Math.round(centerY - childHeight / 2f);
            child.layout(x, y, x + childWidth, y + childHeight);
        }
    }

    private boolean isInCenter(float x, float y) {
        int diameter = Math.min(getWidth(), getHeight());
        float radius = diameter / 2f - diameter * ITEM_SIZE_RATIO;
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        return dx * dx + dy * dy <= radius * radius;
    }

    /**
     * The library turns touch moves into rotation and flings; this stub only tracks whether a
     * press starts and ends inside the middle, so that it can report a center click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mCenterPressed = isInCenter(mDownX, mDownY);
                return true;
            case MotionEvent.ACTION_UP:
                if (mCenterPressed && isInCenter(event.getX(), event.getY())) {
                    mCenterPressed = false;
                    performClick();
                    return true;
                }
                mCenterPressed = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mCenterPressed = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.itemCenterClick(this);
            return true;
        }
        return handled;
    }
}
