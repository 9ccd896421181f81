/*
 * A custom view that shows and toggles an on/off state. A tap reaches performClick, which calls
 * toggle and then setChecked. setChecked stores the flag, asks for a redraw and tells the
 * listener, but only when the value really changes. onDraw reads the flag again to choose the
 * track colour and the side the knob sits on.
 */
package com.fenvara.GroundStation.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A two-state switch: a rounded track, green when checked and grey when not, with a white knob on
 * the checked (right) or unchecked (left) side. A tap toggles it. Like a CompoundButton, the
 * listener hears every change, from a tap or from setChecked.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }

    private static final int CHECKED_COLOR = 0xFF4CAF50;
    private static final int UNCHECKED_COLOR = 0xFF9E9E9E;

    private boolean mChecked = false;
    private OnCheckedChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain View only turns a touch into a click when it is clickable, so without this line
        // a tap would never reach performClick.
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        // Setting the value the switch already has returns here, so the listener is not called
        // again and no redraw is asked for.
        if (mChecked == checked) return;
        mChecked = checked;
        invalidate();
        if (mListener != null) {
            mListener.onCheckedChanged(this, checked);
        }
    }

    private void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick runs, so an OnClickListener attached to this
        // view already reads the new isChecked value.
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The switch asks for 56 by 32 dp. At density 2.0 that is 112 by 64 px, and resolveSize
        // keeps this wish unless the parent's spec forces a size or caps it.
        setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        // Using half the height as the corner radius gives the track round ends, and it puts the
        // knob's centre on the vertical middle.
        float radius = height / 2f;
        mRect.set(0, 0, getWidth(), height);
        mPaint.setColor(mChecked ? CHECKED_COLOR : UNCHECKED_COLOR);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // The knob's centre sits one radius in from the edge it belongs to. With a 112 by 64 view
        // the radius is 32, so the centre is at x 80 when checked and x 32 when not, and the knob
        // is drawn with radius 25.6.
        float knobX = mChecked ? getWidth() - radius : radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(knobX, radius, radius * 0.8f, mPaint);
    }
}
