/*
 * Shows a modal color picker: onCreate stacks a title, a round color wheel sized from the screen,
 * an OK button and a preview swatch in a vertical layout. Touching or dragging inside the wheel
 * turns the point's angle and distance into a color, stores it in the shared selectedColor field
 * and repaints the preview. The OK button hands selectedColor to the caller's listener and
 * dismisses the dialog, so the touch handling itself does not report a color.
 */
package com.AlsaTec.VoiceToText_memo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Allows the user to pick a color.
 */
public class ColorPickerDialog extends Dialog {

    /**
     * Callback interface for selected color.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final OnColorSelectedListener listener;
    private final int initialColor;
    /**
     * Starts as initialColor so that pressing OK without touching the wheel returns the initial
     * color; the wheel's touch handler overwrites it.
     */
    private int selectedColor;
    private final String title;

    private ImageView colorPreview;

    private final String tag = ColorPickerDialog.class.getSimpleName();

    /**
     * A color picker dialog.
     *
     * @param context
     *            The containing context.
     * @param listener
     *            The callback which will receive the selected color.
     * @param initialColor
     *            The initially selected color.
     * @param title
     *            The header text.
     */
    ColorPickerDialog(Context context, OnColorSelectedListener listener, int initialColor, String title) {
        super(context);

        this.listener = listener;
        this.initialColor = initialColor;
        this.selectedColor = initialColor;

        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        OnColorSelectedListener inColorSelectedListener = new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                ColorPickerDialog.this.listener.onColorSelected(color);
                ColorPickerDialog.this.dismiss();
            }
        };

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dispMetrics = new DisplayMetrics();
        int displayWidth;
        int displayHeight;
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dispMetrics);
            displayWidth = dispMetrics.widthPixels;
            displayHeight = dispMetrics.heightPixels;
        } else {
            // Fallback size when no window manager is available
            displayWidth = 1080;
            displayHeight = 1920;
        }

        LinearLayout lLayout = new LinearLayout(getContext());
        lLayout.setOrientation( LinearLayout.VERTICAL );
        lLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        TextView header = new TextView(getContext());
        header.setText(title);
        header.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.colorGreyLight));
        header.setTextSize(18);

        lLayout.addView(header);

        Log.d(tag, "displayWidth: " + displayWidth + ",  displayHeight: " + displayHeight);
        // Radius of the color wheel
        int wheelRadius;
        // The wheel is a square twice this radius wide: on a 1080x1920 portrait screen the radius
        // is 360, giving 720 pixels; in landscape a quarter of the height is used instead.
        if(displayWidth < displayHeight) {
            wheelRadius = displayWidth / 3;
        } else {
            wheelRadius = displayHeight / 4;
        }

        View view = new ColorWheelView(getContext(), inColorSelectedListener, this.initialColor, wheelRadius);
        view.setBackgroundColor(0xFFF0F0F0);
        int osBuildVersion = Build.VERSION.SDK_INT;
        if ( osBuildVersion >= Build.VERSION_CODES.O) {
            view.setTooltipText(getContext().getString(R.string.selectBG_summary));
        }
        lLayout.addView(view);

        Button closeButton = new Button(getContext());
        closeButton.setText(R.string.OK);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        closeButton.setLayoutParams(layoutParams);
        lLayout.addView(closeButton);
        // Reports whatever selectedColor holds at the moment of the click, then closes the dialog.
        closeButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog.this.listener.onColorSelected(ColorPickerDialog.this.selectedColor);
                ColorPickerDialog.this.dismiss();
            }
        });
        colorPreview = new ImageView(getContext());
        colorPreview.setMinimumWidth(200);
        colorPreview.setMinimumHeight(100);
        colorPreview.setBackgroundColor(this.initialColor);
        colorPreview.setLayoutParams(layoutParams);
        colorPreview.setPadding(300, 0, 300, 0);
        colorPreview.setCropToPadding(true);
        if ( osBuildVersion >= Build.VERSION_CODES.O) {
            colorPreview.setTooltipText(getContext().getString(R.string.stColor));
        }
        lLayout.addView(colorPreview);

        setContentView(lLayout, layoutParams);
    }

    /**
     * Render a color gradient.
     */
    private class ColorWheelView extends View {
        /**
         * Both the sweep gradient and colorAt spread these nine entries evenly around the wheel,
         * giving eight segments of one-eighth turn each; first and last are equal so the wheel
         * closes without a seam at angle zero.
         */
        private final int[] colors = new int[] { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFFFFFFFF,
                0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFF000000, 0xFFFF0000 };

        /**
         * Both equal the radius passed in, so the center lies at (radius, radius) in the square;
         * centerX also acts as the radius in colorAt and in the touch test.
         */
        private final int centerX;
        private final int centerY;
        private final int ringWidth;

        private Paint arcPaint;
        RectF arcBounds1;
        private Paint indicatorPaint;

        ColorWheelView(Context context, OnColorSelectedListener listener, int initialColor, int width) {
            super(context);

            this.centerX = width;
            this.centerY = width;
            this.ringWidth = width / 8;

            // Both shaders are centered at the origin, which onDraw moves to the view center; the
            // radial layer runs from opaque white at the center to transparent at the radius and
            // is drawn over the sweep, so colors fade to white toward the middle.
            SweepGradient sweepGradient = new SweepGradient(0, 0, colors, null);
            RadialGradient radialGradient = new RadialGradient(0, 0, width, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
            ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);

            arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            arcPaint.setShader(composeShader);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setStrokeWidth(width);
            // A stroke as wide as the radius on an oval of half the radius covers distances 0 to
            // radius, painting a full disc: for radius 360, iRad is 180 and the stroke spans 0 to
            // 360.
            float iRad = width - arcPaint.getStrokeWidth() * 0.5f;
            arcBounds1 = new RectF(-iRad, -iRad, iRad, iRad);

            indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            indicatorPaint.setColor(initialColor);
            indicatorPaint.setStrokeWidth(5);
        }

        // Blends the color towards white by its transparency
        private int mixColor(int alpha, int red, int green, int blue) {
            // a is the share of white, so alpha 255 keeps the color and alpha 0 gives white; with
            // alpha 127 a blue of 0 becomes 128.
            double a = (255 - alpha) / 255.0;
            return Color.rgb((int) Math.round((255 - red) * a + red), (int) Math.round((255 - green) * a + green),
                    (int) Math.round((255 - blue) * a + blue));
        }
        private int lerp(int a, int b, float t) {
            return a + Math.round(t * (b - a));
        }
        /**
         * Computes on touch the same color the shaders paint: p selects two neighbouring entries
         * and the fraction between them, and the distance from the center scales alpha so points
         * near the middle blend toward white.
         */
        private int colorAt(int[] sweepColor, float p, double ringAlfunc) {
            if (p <= 0) {
                return sweepColor[0];
            } else if(p >= 1) {
                return sweepColor[sweepColor.length-1];
            } else {
                // Because p is below 1 here, i is at most 7 and i + 1 stays in range; for p = 0.1,
                // k = 0.8, i = 0 and t = 0.8, between red and yellow, giving (255, 204, 0).
                float k = p * (sweepColor.length - 1);
                int i = (int)k;
                float t = k - i; // offset portion
                int a, r, g, b;
                int c_c0 = sweepColor[i], c_c1 = sweepColor[i + 1];
                // Alpha scales with distance over radius: at half the radius 255 becomes 127 after
                // truncation, and mixColor turns (255, 204, 0) into (255, 230, 128).
                a =  (int)(lerp(Color.alpha(c_c0), Color.alpha(c_c1), t) * ringAlfunc / centerX);
                r = lerp(Color.red(c_c0), Color.red(c_c1), t);
                g = lerp(Color.green(c_c0), Color.green(c_c1), t);
                b = lerp(Color.blue(c_c0), Color.blue(c_c1), t);

                return mixColor(a, r, g, b);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Moves the origin to the view center so that the origin-centered shaders and
            // arcBounds1 land on it.
            canvas.translate(centerX, centerY);
            canvas.drawOval(arcBounds1, arcPaint);// Radius is function of centerX
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(centerX * 2, centerY * 2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX() - centerX;
            float y = event.getY() - centerY;
            double radius2 = x * x + y * y;
            double cr = Math.sqrt(radius2);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    double rad = Math.sqrt(radius2);
                    // Touches outside the disc, such as the corners of the square, are ignored and
                    // keep the last color.
                    if (rad < centerX) {
                        // Angle as a fraction of a full turn
                        float angle = (float) Math.atan2(y, x) / 6.283185F;
                        // atan2 gives -pi to pi, so the fraction is -0.5 to 0.5 and adding 1 maps
                        // it into 0 to 1; straight up gives -0.25, which becomes 0.75 and lands on
                        // the seventh entry, magenta.
                        if(angle < 0) {
                            angle += 1;
                        }
                        selectedColor = colorAt(colors, angle, rad);

                        colorPreview.setBackgroundColor(selectedColor);
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            // Returning true for every action keeps the move events of a drag coming to this view.
            return true;
        }
    }
}
