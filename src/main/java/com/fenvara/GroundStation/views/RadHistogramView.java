package com.fenvara.GroundStation.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * Line histogram of the latest measurements, newest on the right.
 */
public class RadHistogramView extends View {
    //constants for the start canvas
    private static final float MIN_SPACE_BETWEEN_LINES = 1F;
    /**
     * The minimum width reserves one gap plus one line per slot. With the default length of 60
     * this is 60 * (1 + 2) = 180 px.
     */
    private static final float MIN_LINE_WIDTH = 2F;

    private Paint mLinePaint;
    private Paint mXAxisPaint;
    //max histogram length
    private int mMaxHistogramLength = 60;
    //keep track of the largest historical measurement
    private float mLargestMeasurement = 0F;
    //the linked list with the measurements. allow to add and remove at each side
    private LinkedList<Float> mLinesList;

    public RadHistogramView(Context context) {
        super(context);
        init();
    }

    public RadHistogramView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadHistogramView(Context context, @Nullable AttributeSet attrs,  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mLinesList = new LinkedList<>();

        mLinePaint = new Paint();
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(MIN_LINE_WIDTH);

        mXAxisPaint = new Paint();
        mXAxisPaint.setColor(Color.WHITE);
        mXAxisPaint.setStrokeWidth(MIN_LINE_WIDTH);

        setMinimumWidth((int)(mMaxHistogramLength * (MIN_SPACE_BETWEEN_LINES + MIN_LINE_WIDTH)));
    }

    /**
     * set the new histogram length of history
     * @param len history length
     */
    public void setHistorgramLength(int len) {
        // The oldest values sit at the tail, so shortening the history drops them first. The
        // minimum width is then recomputed for the new length.
        if(mLinesList.size() > len){
            while(mLinesList.size() > len)
                mLinesList.removeLast();
            mLargestMeasurement = findLargestMeasurement();
        }
        mMaxHistogramLength = len;
        setMinimumWidth((int)(mMaxHistogramLength * (MIN_SPACE_BETWEEN_LINES + MIN_LINE_WIDTH)));
    }

    /**
     * return the current histogram length
     * @return current length of history
     */
    public int getHistorgramLength() {
        return mMaxHistogramLength;
    }

    /**
     * add a new measurement to the base
     * @param newMeasure new measurement
     */
    public void addMeasurement(float newMeasure) {
        // The newest value goes to the head, and onDraw starts at the right edge with the head.
        // The maximum is rescanned only when the dropped oldest value was the current maximum.
        // Otherwise it is updated in constant time.
        mLinesList.addFirst(newMeasure);

        if(newMeasure > mLargestMeasurement) {
            mLargestMeasurement = newMeasure;
        }

        if(mLinesList.size() > mMaxHistogramLength) {
            float removedValue = mLinesList.removeLast();
            if(removedValue >= mLargestMeasurement)
                mLargestMeasurement = findLargestMeasurement();
        }

        invalidate();
    }

    private float findLargestMeasurement() {
        float newLargest = Float.MIN_VALUE;
        for (float el: mLinesList) {
            if(el > newLargest)
                newLargest = el;
        }
        return newLargest;
    }

    /**
     * main draw function for histogram
     * @param canvas canvas for drawing
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //determine how much space is available for each line element
        final float centerSpace = (float)getWidth() / (float)mMaxHistogramLength;

        //gap width between lines and line width are dependent of the canvas space and the max histogram length
        final float gap = Math.round(Math.max(centerSpace / 2.5F, MIN_SPACE_BETWEEN_LINES));
        final float lineWidth = Math.round(Math.max(centerSpace - gap, MIN_LINE_WIDTH));

        mLinePaint.setStrokeWidth(lineWidth);

        final float elemSpace = gap + lineWidth;
        final float width = super.getWidth();
        // This is the left end of the axis: the width minus the space of all slots. With the
        // example above it is 600 - 10 * 60 = 0.
        final float hLine = super.getWidth() - elemSpace * mMaxHistogramLength;
        float currentPosX = width;
        final float baseHeight = getHeight() - 2f;

        //draw each line
        for (float el: mLinesList) {
            // This maps 0 to the baseline, 2 px above the bottom, and the largest kept value to y
            // = 5 near the top.
            float endY = (el / mLargestMeasurement) * (5f - baseHeight) + baseHeight;
            canvas.drawLine(currentPosX, baseHeight, currentPosX, endY, mLinePaint);

            currentPosX -= elemSpace;
        }

        //draw the lower x axis
        canvas.drawLine(hLine, baseHeight, width, baseHeight, mXAxisPaint);

    }
}
