package com.xh.starloop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round joystick. While the knob is dragged out of the centre it reports the angle in degrees
 * (0 = right, 90 = down, 180 = left, 270 = up) and the distance from the centre as movePower 0..100;
 * letting go reports movePower -1 and the knob returns to the centre.
 */
public class JoystickView extends View {

    public interface OnAngleUpdateListener {
        void onAngleUpdate(double angle, int movePower);
    }

    /** Within this share of the radius the knob counts as centred and nothing is reported. */
    private static final float DEAD_ZONE = 0.2f;

    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnAngleUpdateListener listener;
    private float knobX;
    private float knobY;
    private double lastAngle;

    public JoystickView(Context context) {
        this(context, null);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaint.setColor(Color.parseColor("#E5E5E5"));
        knobPaint.setColor(Color.parseColor("#009DFE"));
    }

    public void setAngleUpdateListener(OnAngleUpdateListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        canvas.drawCircle(cx, cy, r, basePaint);
        // the knob (a third of the radius) stays inside the base
        canvas.drawCircle(cx + knobX * 2 / 3, cy + knobY * 2 / 3, r / 3, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                move(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = 0;
                knobY = 0;
                invalidate();
                if (listener != null) listener.onAngleUpdate(lastAngle, -1);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void move(float dx, float dy) {
        float r = radius();
        if (r <= 0) return;
        double distance = Math.hypot(dx, dy);
        if (distance > r) {
            dx *= r / distance;
            dy *= r / distance;
            distance = r;
        }
        knobX = dx;
        knobY = dy;
        invalidate();
        if (distance < r * DEAD_ZONE) return;
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        lastAngle = angle < 0 ? angle + 360 : angle;
        if (listener != null) listener.onAngleUpdate(lastAngle, (int) Math.round(distance * 100 / r));
    }
}
