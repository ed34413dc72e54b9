package braravo.bassbooster.equalizer.subwooferbass.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek control. Its track runs clockwise for 300 degrees from the lower left to the lower
 * right; progress goes from 0 to the layout's android:max. A touch on the ring starts tracking,
 * dragging along the ring sets the progress, and lifting stops tracking; touches inside the ring
 * are left to the views beneath or above, such as a knob.
 */
public class SeekArc extends View {
    public static final String ANDROID = "http://schemas.android.com/apk/res/android";
    public static final float START_ANGLE = 120;
    public static final float SWEEP_ANGLE = 300;

    public interface OnSeekArcChangeListener {
        void onSeekArcProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingSeekArc(SeekArc seekArc);

        void onStopTrackingSeekArc(SeekArc seekArc);
    }

    public int max;
    public int progress;
    public OnSeekArcChangeListener listener;
    public Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF arcBounds = new RectF();

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        max = Math.max(1, attrs.getAttributeIntValue(ANDROID, "max", 100));
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.DKGRAY);
        progressPaint.set(trackPaint);
        progressPaint.setColor(Color.rgb(0xE9, 0x93, 0x19));
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public void updateProgress(int value, boolean fromUser) {
        progress = Math.max(0, Math.min(max, value));
        if (listener != null) {
            listener.onSeekArcProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        arcBounds.set(left, top, left + size, top + size);
        float sweep = SWEEP_ANGLE * progress / max;
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        canvas.drawArc(arcBounds, START_ANGLE, sweep, false, progressPaint);
        double thumbAngle = Math.toRadians(START_ANGLE + sweep);
        canvas.drawCircle(arcBounds.centerX() + (float) (size / 2 * Math.cos(thumbAngle)),
                arcBounds.centerY() + (float) (size / 2 * Math.sin(thumbAngle)), inset, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the outer half of the control grabs the ring.
                if (Math.hypot(dx, dy) < Math.min(getWidth(), getHeight()) / 4f) {
                    return false;
                }
                if (listener != null) {
                    listener.onStartTrackingSeekArc(this);
                }
                setPressed(true);
                trackTouch(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(dx, dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingSeekArc(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    // Angles are the canvas's: 0 degrees points right and they grow clockwise. A touch in the
    // gap below the centre changes nothing.
    public void trackTouch(float dx, float dy) {
        double fromStart = (Math.toDegrees(Math.atan2(dy, dx)) - START_ANGLE + 720) % 360;
        if (fromStart <= SWEEP_ANGLE) {
            updateProgress((int) Math.round(fromStart / SWEEP_ANGLE * max), true);
        }
    }
}
