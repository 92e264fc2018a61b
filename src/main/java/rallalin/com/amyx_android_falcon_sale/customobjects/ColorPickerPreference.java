/*
 * Stores and edits a colour preference entirely in code. The value field mirrors the persisted
 * int: onSetInitialValue loads it or writes the default, and onBindView paints it into the row's
 * widget frame. showPickerDialog edits a working copy, which setPickedColor commits only after OK
 * and the change listener. Inside the dialog, preset clicks and the four channel bars share that
 * one working colour, and the preview swatch is redrawn after each change.
 */
package rallalin.com.amyx_android_falcon_sale.customobjects;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Preference that keeps a colour as an int (ARGB) in the SharedPreferences under its key. A swatch
 * of the colour is shown beside the title; a click opens a picker with a row of preset colours and
 * one bar per channel (alpha, red, green, blue). Accepting the picker hands the new colour (an
 * Integer) to the change listener first; the colour is stored only when the listener accepts it, so
 * getValue still gives the previous colour while the listener runs.
 */
public class ColorPickerPreference extends Preference {

    /**
     * 18 presets laid out six per row, which gives three rows; the order here is the grid order.
     */
    private static final int[] PRESET_COLORS = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE, Color.TRANSPARENT,
            Color.RED, 0xFFFF8800, Color.YELLOW, Color.GREEN, 0xFF008800, Color.CYAN,
            0xFF33B5E5, Color.BLUE, 0xFF000088, Color.MAGENTA, 0xFF880088, 0xFF884400
    };
    private static final int PRESET_COLUMNS = 6;

    /**
     * Black until onSetInitialValue runs; it is also the fallback when nothing is persisted and no
     * default is given.
     */
    private int value = Color.BLACK;

    public ColorPickerPreference(Context context) {
        super(context);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The colour now stored (or the default one while nothing is stored).
     */
    public int getValue() {
        return value;
    }

    /**
     * Accepts a default written as colour text, parsed with Color.parseColor, which throws on text
     * it cannot parse. Otherwise it takes anything getInt can read, such as an integer or a colour
     * resource, and falls back to black.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        TypedValue typedValue = a.peekValue(index);
        if (typedValue != null && typedValue.type == TypedValue.TYPE_STRING) {
            // android:defaultValue="#AARRGGBB" given as text
            return Color.parseColor(a.getString(index));
        }
        return a.getInt(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // getPersistedInt returns its argument, the current value, when nothing is stored
            // under the key.
            value = getPersistedInt(value);
        } else {
            // A default that is not an Integer, or no default, keeps the current value; that value
            // is then written so the key exists from now on.
            value = defaultValue instanceof Integer ? (Integer) defaultValue : value;
            persistInt(value);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View frame = view.findViewById(android.R.id.widget_frame);
        // Only when the row layout has a widget frame; otherwise no swatch is shown.
        if (frame instanceof ViewGroup) {
            ViewGroup widgetFrame = (ViewGroup) frame;
            // Rows are recycled, so the old swatch is removed before the new one is added;
            // otherwise each bind would add another.
            widgetFrame.removeAllViews();
            int size = dp(32);
            View swatch = new View(getContext());
            swatch.setBackground(swatchDrawable(value));
            widgetFrame.addView(swatch, new ViewGroup.LayoutParams(size, size));
            widgetFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onClick() {
        showPickerDialog();
    }

    private void showPickerDialog() {
        Context context = getContext();
        // One-element array so the anonymous listeners can change the working colour; value itself
        // stays untouched until OK.
        final int[] picked = {value};

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        content.setPadding(padding, padding, padding, padding);

        final View preview = new View(context);
        preview.setBackground(swatchDrawable(picked[0]));
        content.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        // One bar per channel: alpha, red, green, blue.
        final SeekBar[] bars = new SeekBar[4];
        // Tints for the alpha, red, green and blue bars, in the same order as shifts.
        final int[] barColors = {Color.GRAY, Color.RED, Color.GREEN, Color.BLUE};
        // Bit offset of each channel in the ARGB int, from alpha in bits 24 to 31 down to blue in
        // bits 0 to 7.
        final int[] shifts = {24, 16, 8, 0};

        GridLayout presets = new GridLayout(context);
        presets.setColumnCount(PRESET_COLUMNS);
        int swatchSize = dp(36);
        int margin = dp(4);
        for (final int presetColor : PRESET_COLORS) {
            View swatch = new View(context);
            swatch.setBackground(swatchDrawable(presetColor));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picked[0] = presetColor;
                    // bars is filled by the later loop before the dialog shows, so it is complete
                    // by the time any swatch can be clicked.
                    for (int i = 0; i < bars.length; i++) {
                        // Moves every bar to the preset's channels; setProgress reports fromUser
                        // as false, so the bar listeners do not rewrite picked, which is already
                        // set.
                        bars[i].setProgress((presetColor >>> shifts[i]) & 0xFF);
                    }
                    preview.setBackground(swatchDrawable(picked[0]));
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = swatchSize;
            params.height = swatchSize;
            params.setMargins(margin, margin, margin, margin);
            presets.addView(swatch, params);
        }
        LinearLayout.LayoutParams presetsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        presetsParams.topMargin = margin * 2;
        content.addView(presets, presetsParams);

        // Bars go below the presets, from top to bottom alpha, red, green, blue.
        for (int i = 0; i < bars.length; i++) {
            final int shift = shifts[i];
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            // The unsigned shift and the mask take one channel as 0 to 255; for example, the alpha
            // of 0x80FF0000 is 0x80, which is 128.
            bar.setProgress((picked[0] >>> shift) & 0xFF);
            bar.setProgressTintList(ColorStateList.valueOf(barColors[i]));
            bar.setThumbTintList(ColorStateList.valueOf(barColors[i]));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags edit picked; programmatic moves from a preset click are
                    // ignored here.
                    if (fromUser) {
                        // Clears the channel's eight bits and puts the new value in. For example,
                        // setting red (shift 16) to 0xAA on 0xFF336699 gives 0xFF006699 and then
                        // 0xFFAA6699.
                        picked[0] = (picked[0] & ~(0xFF << shift)) | ((progress & 0xFF) << shift);
                        preview.setBackground(swatchDrawable(picked[0]));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bars[i] = bar;
            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            barParams.topMargin = margin * 2;
            content.addView(bar, barParams);
        }

        new AlertDialog.Builder(context)
                .setTitle(getTitle())
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK commits; Cancel has no listener, so the dialog closes and picked
                        // is dropped.
                        setPickedColor(picked[0]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void setPickedColor(int color) {
        // The listener sees the new colour while value still holds the old one; if it returns
        // false, nothing is stored or redrawn.
        if (callChangeListener(color)) {
            value = color;
            persistInt(color);
            // Makes the preference row rebind, so onBindView draws the swatch in the new colour.
            notifyChanged();
        }
    }

    private GradientDrawable swatchDrawable(int color) {
        // A fresh drawable per call, with a grey 1 dp border so white and transparent swatches
        // still show an outline.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setStroke(dp(1), Color.GRAY);
        return drawable;
    }

    private int dp(int dips) {
        // Truncated like the other dp helpers: at density 1.5, dp(36) is 54 px and dp(1) is 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getContext().getResources().getDisplayMetrics());
    }
}
