/*
 * Collects a finger-drawn signature and hands it back to the activity that started it. buildView
 * assembles the prompt, the SignatureView box and three equal buttons in code, with no layout
 * file. The buttons clear the box, return without a signature, or call acceptSignature.
 * acceptSignature refuses an empty box and otherwise passes SignatureView's bitmap to
 * CustomImageUtil.convert and finishes. SignatureView records all strokes in one Path and sets its
 * signed flag only once a stroke draws something, which is the flag acceptSignature checks.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomImageUtil;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Popup started for result (request code 20) by InvoiceMainActivity before an order is created.
 * The client signs with a finger inside the box. "Aceptar" returns RESULT_OK with "status" =
 * "done" and "signatureBase64" (the signature as a PNG, Base64 encoded); "Sin firma" returns
 * RESULT_OK with "status" = "noSign". Back returns RESULT_CANCELED, and the caller then creates
 * nothing.
 */
public class CaptureSignaturePopupActivity extends Activity {

    /**
     * Tag passed to CustomError so logged failures name this activity.
     */
    private static final String LOG_TAG = "CaptureSignaturePopupActivity";
    private CustomError log;
    /**
     * Set in buildView and used by the clear and accept handlers.
     */
    private SignatureView signatureView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources always load in Spanish, as in the other activities.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log = new CustomError(getApplicationContext(), LOG_TAG);
        try {
            setTitle(getString(R.string.captureSignaturePopupActivity_msg_title));
            setContentView(buildView());
            // Runs after the content is set: the popup window spans the screen width and takes
            // only the height its content needs.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            log.RegError(e, "onCreate");
        }
    }

    private View buildView() {
        // The same spacing serves as the root padding and the gap between rows, for example 24 px
        // on a density-2.0 screen.
        int padding = dp(12);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView lbSignHere = new TextView(this);
        lbSignHere.setText(getString(R.string.captureSignaturePopupActivity_msg_signHere));
        lbSignHere.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(lbSignHere, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        signatureView = new SignatureView(this);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(dp(1), Color.GRAY);
        signatureView.setBackground(border);
        // Fixed 220 dp box height, so the returned bitmap has this height in pixels (440 at
        // density 2.0) and the full width.
        LinearLayout.LayoutParams signatureParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(220));
        signatureParams.topMargin = padding;
        root.addView(signatureView, signatureParams);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = padding;
        root.addView(buttons, buttonsParams);

        // Buttons are added left to right in this order: clear, no signature, accept.
        Button btnClear = addButton(buttons, R.string.captureSignaturePopupActivity_msg_clearBtn);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });

        Button btnNoSign = addButton(buttons, R.string.captureSignaturePopupActivity_msg_noSignBtn);
        btnNoSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A no-signature result is still RESULT_OK; only the status extra tells the
                // caller, and no signatureBase64 is sent.
                Intent data = new Intent();
                data.putExtra("status", "noSign");
                setResult(RESULT_OK, data);
                finish();
            }
        });

        Button btnAccept = addButton(buttons, R.string.captureSignaturePopupActivity_msg_acceptBtn);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptSignature();
            }
        });
        return root;
    }

    private Button addButton(LinearLayout parent, int textResId) {
        Button button = new Button(this);
        button.setText(getString(textResId));
        // Zero width with weight 1 splits the row equally, so each of the three buttons gets a
        // third of the width whatever its label length.
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    private void acceptSignature() {
        try {
            // Guard for an empty box: a toast asks for a signature, and the popup stays open with
            // no result set.
            if (!signatureView.hasSignature()) {
                Toast.makeText(getApplicationContext(), getString(R.string.captureSignaturePopupActivity_msg_signatureRequired), Toast.LENGTH_LONG).show();
                return;
            }
            Intent data = new Intent();
            data.putExtra("status", "done");
            data.putExtra("signatureBase64", CustomImageUtil.convert(signatureView.getSignatureBitmap()));
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            // On a failure the message is shown and the popup stays open, so the user can try
            // again or pick another button.
            log.RegError(e, "acceptSignature");
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private int dp(int dips) {
        // Converts and truncates: dp(12) gives 24 px at density 2.0 and 18 px at density 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getResources().getDisplayMetrics());
    }

    /**
     * Drawing surface: every finger stroke is added to one path, drawn in black.
     */
    private static class SignatureView extends View {

        /**
         * All strokes share this path: each ACTION_DOWN starts a new subpath with moveTo, and
         * clear empties it.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * True once any stroke adds a segment or a tap leaves a dot; clear is the only place that
         * resets it.
         */
        private boolean signed;
        /**
         * Per stroke: reset on ACTION_DOWN and set by lineTo, so ACTION_UP can tell a tap from a
         * drag.
         */
        private boolean strokeMoved;
        /**
         * Last point added to the path; lineTo compares new points with it to skip repeats.
         */
        private float lastX;
        private float lastY;

        SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // A 3 dp stroke with round joins and caps, which also gives the tap dot a visible
            // round shape.
            paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics()));
        }

        boolean hasSignature() {
            return signed;
        }

        void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        /** The signature in black on white, the size of the box. */
        Bitmap getSignatureBitmap() {
            // createBitmap rejects a zero width or height, so a box not yet laid out still gives a
            // 1 by 1 bitmap.
            int width = Math.max(1, getWidth());
            int height = Math.max(1, getHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // White fill comes first because a new ARGB_8888 bitmap starts transparent; the path
            // is then drawn with the same paint as on screen.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops a parent, such as a scroll container, from taking the gesture in the
                    // middle of a stroke.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    path.moveTo(x, y);
                    strokeMoved = false;
                    lastX = x;
                    lastY = y;
                    // Returning true on the down event is what makes the view receive the move and
                    // up events of the same gesture.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Move events batch several samples; adding the historical ones first keeps
                    // fast strokes from turning into straight chords.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    lineTo(x, y);
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    // Adds the lift point. For a tap at (10, 10) the down and up points are the
                    // same, so lineTo skips the point, strokeMoved stays false, and the tiny
                    // segment to (10.1, 10.1) becomes the dot.
                    lineTo(x, y);
                    if (!strokeMoved) {
                        // A tap without movement leaves a dot.
                        path.lineTo(x + 0.1f, y + 0.1f);
                        signed = true;
                    }
                    invalidate();
                    return true;
                default:
                    // Other actions, including a cancel or extra pointers, go to the base View and
                    // add nothing to the path.
                    return super.onTouchEvent(event);
            }
        }

        private void lineTo(float x, float y) {
            // Identical consecutive points are dropped, so only real movement marks the stroke as
            // moved and the view as signed.
            if (x != lastX || y != lastY) {
                path.lineTo(x, y);
                lastX = x;
                lastY = y;
                strokeMoved = true;
                signed = true;
            }
        }
    }
}
