/*
 * Maps a position from 0 to 100 onto the colour seeds by straight interpolation, and keeps that
 * position as the view's one piece of selection state. Code sets the position either directly or
 * by colour, searching all 101 positions for the nearest one; touches set it from their x
 * coordinate. Every position change goes through setColorBarPosition, which clamps, redraws and
 * tells the listener. The bar height doubles as the thumb radius, so it fixes the measured height
 * and how far the bar's ends sit in from the padding.
 */
package app.sybenor.remapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar painted as the gradient through its colour seeds, with a thumb at a position
 * from 0 to 100. Dragging the thumb reports the colour under it.
 */
public class ColorSeekBar extends View {

    /**
     * The listener hears of each position change, from code or touch; touches always pass true for
     * doListener, while code passes its caller's flag through.
     */
    public interface OnColorChangeListener {
        /**
         * alphaBarPosition is always 0, as the bar has no alpha part.
         */
        void onColorChangeListener(View view, int colorBarPosition, int alphaBarPosition, int color, boolean doListener);
    }

    private int[] colorSeeds = {Color.BLACK, Color.WHITE};
    /**
     * Bar thickness in pixels, also used as the thumb radius, so the thumb is twice as tall as the
     * bar.
     */
    private int barHeightPx = 12;
    /**
     * Held within 0..100 by setColorBarPosition.
     */
    private int colorBarPosition = 0;
    private OnColorChangeListener listener = null;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorSeeds(int[] seeds) {
        colorSeeds = seeds;
        invalidate();
    }

    public void setBarHeightPx(int px) {
        barHeightPx = px;
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener l) {
        listener = l;
    }

    public int getColorBarPosition() {
        return colorBarPosition;
    }

    public void setColorBarPosition(int position, boolean doListener) {
        // Out-of-range input, such as a touch left of the bar, is clamped, and the listener is
        // called even when the value did not change.
        colorBarPosition = Math.max(0, Math.min(100, position));
        invalidate();
        if (listener != null)
            listener.onColorChangeListener(this, colorBarPosition, 0, colorAt(colorBarPosition), doListener);
    }

    /**
     * Moves the thumb to the position whose colour is nearest to the given one.
     */
    public void setColor(int color, boolean doListener) {
        // Strict less-than keeps the lowest position on ties, and alpha is left out of the
        // distance. With black and white seeds, grey 128 matches exactly at 50, where 0 + 255 ×
        // 0.5 = 127.5 rounds to 128.
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int p = 0; p <= 100; p++) {
            int c = colorAt(p);
            long dr = Color.red(c) - Color.red(color);
            long dg = Color.green(c) - Color.green(color);
            long db = Color.blue(c) - Color.blue(color);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = p;
            }
        }
        setColorBarPosition(best, doListener);
    }

    /**
     * The colour of the gradient at a position from 0 to 100.
     */
    private int colorAt(int position) {
        if (colorSeeds.length == 1)
            return colorSeeds[0];
        // Scales the position over the gaps between seeds: with six seeds, 40 gives x = 2.0, seed
        // 2 exactly, and 50 gives x = 2.5, half way from seed 2 to seed 3.
        float x = position / 100f * (colorSeeds.length - 1);
        // At position 100 x equals the last index; clamping i to length − 2 turns that into the
        // last gap with t = 1 instead of reading past the array.
        int i = Math.min((int) x, colorSeeds.length - 2);
        float t = x - i;
        int a = colorSeeds[i];
        int b = colorSeeds[i + 1];
        return Color.argb(mix(Color.alpha(a), Color.alpha(b), t), mix(Color.red(a), Color.red(b), t),
                mix(Color.green(a), Color.green(b), t), mix(Color.blue(a), Color.blue(b), t));
    }

    private static int mix(int a, int b, float t) {
        // Rounding to the nearest channel value hits both ends exactly at t = 0 and t = 1.
        return Math.round(a + (b - a) * t);
    }

    private float thumbRadius() {
        return barHeightPx;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the thumb's diameter plus vertical padding so the thumb fits; the parent's spec
        // may still override it.
        int height = resolveSize((int) (thumbRadius() * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar's ends sit one thumb radius inside the padding so the thumb circle stays within
        // the view at 0 and 100; onTouchEvent uses the same insets.
        float left = getPaddingLeft() + thumbRadius();
        float right = getWidth() - getPaddingRight() - thumbRadius();
        float centerY = getHeight() / 2f;
        paint.setShader(new LinearGradient(left, 0, right, 0, colorSeeds, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, centerY - barHeightPx / 2f, right, centerY + barHeightPx / 2f, paint);
        // The shader has to be cleared, or the thumb fill would be painted with the gradient
        // instead of its own colour.
        paint.setShader(null);
        paint.setColor(colorAt(colorBarPosition));
        float x = left + (right - left) * colorBarPosition / 100f;
        canvas.drawCircle(x, centerY, thumbRadius(), paint);
        // The same paint is reused on the next draw, so after the outline its style goes back to
        // FILL.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, centerY, thumbRadius(), paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches on a disabled bar unconsumed.
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float left = getPaddingLeft() + thumbRadius();
                float width = getWidth() - getPaddingRight() - thumbRadius() - left;
                // Example: width 300, no padding and radius 12 give left 12 and width 276; a touch
                // at x 150 is 138/276 of the way, position 50. A width of zero or less, before
                // layout, gives 0.
                int position = width > 0 ? Math.round((event.getX() - left) / width * 100) : 0;
                setColorBarPosition(position, true);
                return true;
            // Other actions, cancel included, are consumed with no change.
            default:
                return true;
        }
    }
}
