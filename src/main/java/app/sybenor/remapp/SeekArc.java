/*
 * Keeps a progress from 0 to 100 and draws it as a grey track, a blue arc over the done part and a
 * thumb at its end, all sized from the smaller side of the view. Touches turn a point into a
 * progress by its angle around the centre, while code uses setProgress. Both go through
 * updateProgress, which clamps, redraws and tells the listener with a flag saying whether the
 * change came from a touch.
 */
package app.sybenor.remapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A gauge arc of 270 degrees, open at the bottom, with a thumb and a progress from 0 to 100 that
 * runs clockwise from the lower left end.
 */
public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    /**
     * Canvas angles run clockwise from 3 o'clock because y grows downward, so 135 is the lower
     * left and 135 + 270 = 405, that is 45, the lower right.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private int progress = 0;
    private OnSeekArcChangeListener listener = null;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
        listener = l;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int p) {
        updateProgress(p, false);
    }

    private void updateProgress(int p, boolean fromUser) {
        // Clamps, and tells the listener even when the value does not change.
        progress = Math.max(0, Math.min(100, p));
        invalidate();
        if (listener != null)
            listener.onProgressChanged(this, progress, fromUser);
    }

    private float radius() {
        // 80% of half the smaller side, leaving a margin for the stroke and the thumb, both r / 8
        // wide.
        return Math.min(getWidth(), getHeight()) / 2f * 0.8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setStrokeWidth(r / 8);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);
        // Progress 50 sweeps 135 degrees, putting the thumb at 270, the top.
        float sweep = SWEEP_ANGLE * progress / 100f;
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawArc(oval, START_ANGLE, sweep, false, paint);
        double thumb = Math.toRadians(START_ANGLE + sweep);
        // The thumb needs FILL; the style goes back to STROKE because the arcs of the next draw
        // rely on the constructor's STROKE.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx + (float) (r * Math.cos(thumb)), cy + (float) (r * Math.sin(thumb)), r / 8, paint);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The progress under a touch, from its angle around the centre; a touch in the gap at the
     * bottom goes to the nearer end.
     */
    private int progressAt(float x, float y) {
        // atan2 on screen coordinates gives -180..180 degrees, clockwise-positive like the drawing
        // angles.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // The double modulo maps Java's negative remainders into 0..360: a point straight above,
        // at -90, gives -225, then 135, which is progress 50.
        double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
        // Points in the bottom gap give 270 to 360, with 315 its middle; above it a point is
        // nearer the start. Straight down, 90, gives 315 and so goes to 100.
        if (fromStart > SWEEP_ANGLE)
            fromStart = fromStart > (360 + SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
        return (int) Math.round(fromStart / SWEEP_ANGLE * 100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Start of tracking is told before the first progress change and its stop after the
            // last one on up; cancel stops without moving the thumb.
            case MotionEvent.ACTION_DOWN:
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                return true;
            default:
                return true;
        }
    }
}
