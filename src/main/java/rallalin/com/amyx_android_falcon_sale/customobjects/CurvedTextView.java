/*
 * Custom TextView that draws its text in white along a circular arc instead of on a straight line.
 * init prepares one reused path and paint for every constructor, and onDraw rebuilds the arc on
 * each draw from dimension resources and the text length.
 */
package rallalin.com.amyx_android_falcon_sale.customobjects;

import rallalin.com.amyx_android_falcon_sale.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class CurvedTextView extends TextView {
    private Path myArc;
    private Paint mPaintText;

    public CurvedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, context);
    }

    public CurvedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public CurvedTextView(Context context) {
        super(context);
        init(null, context);
    }

    private void init(AttributeSet attrs, Context context) {
        myArc = new Path();

        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintText.setColor(getResources().getColor(R.color.white));
        mPaintText.setTextSize(getResources().getDimension(R.dimen.thirteen_sp));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Adding the scroll offsets keeps the arc centred on the visible area when the view is
        // scrolled.
        int centerX = getWidth()/2;
        int centerY = getHeight()/2;
        centerX += getScrollX();
        centerY += getScrollY();

        float threeDp = getResources().getDimension(R.dimen.three_dp);
        float seventyDp = getResources().getDimension(R.dimen.seventy_dp);
        // The oval is measured in three_dp and seventy_dp units: seventy plus four threes to each
        // side, plus three threes above, but only plus one three below, so it sits a little above
        // the view's centre.
        RectF rectf = new RectF((int) (centerX - (seventyDp + threeDp * 4)), (int) (centerY - (seventyDp + threeDp * 3)), (int) (centerX + (seventyDp + threeDp * 4)), (int) (centerY + (seventyDp + threeDp)));

        int length = getText().length();

        // Odd lengths round up to even, so texts of 5 and 6 characters get the same arc.
        if (length % 2 != 0) {
            length += 1;
        }

        // Start from an empty path so arcs from earlier draws don't pile up
        myArc.reset();
        // Angles start at three o'clock and run clockwise, so -90 is the top; a 4-character text
        // starts at -98 and sweeps 104, ending at 6, from just left of the top round to just past
        // the right side, and longer text starts further left and sweeps further.
        myArc.addArc(rectf, -90 - (length*2), length + 100);
        // hOffset 0 starts the glyphs at the arc's start and vOffset moves them 10 pixels off the
        // path; the base TextView drawing is not invoked, so only this curved text is drawn.
        canvas.drawTextOnPath((String) getText(), myArc, 0, 10, mPaintText);
    }
}
