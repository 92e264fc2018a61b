/*
 * Tints all layers of a layered drawable with one colour through a SRC_ATOP colour filter, and
 * swaps to a darker shade of that colour whenever the state set holds pressed or focused.
 */
package rallalin.com.amyx_android_falcon_sale.customobjects;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class ColorStateDrawable extends LayerDrawable {

    private static final float PRESSED_STATE_MULTIPLIER = 0.7f;

    private int mColor;

    public ColorStateDrawable(Drawable[] layers, int color) {
        super(layers);
        mColor = color;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressedOrFocused = false;
        for (int state : states) {
            // Either state is enough, so the loop stops at the first match.
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused) {
                pressedOrFocused = true;
                break;
            }
        }
        if (pressedOrFocused) {
            super.setColorFilter(getPressedColor(mColor), PorterDuff.Mode.SRC_ATOP);
        } else {
            super.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
        }

        return super.onStateChange(states);
    }

    private int getPressedColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only brightness drops: a value of 1.0 becomes 0.7 while hue and saturation stay, and the
        // rebuilt colour comes back fully opaque.
        hsv[2] *= PRESSED_STATE_MULTIPLIER;
        return Color.HSVToColor(hsv);
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the framework deliver state changes, which onStateChange needs to
        // swap the filter.
        return true;
    }
}
