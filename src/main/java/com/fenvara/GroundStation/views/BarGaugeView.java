/*
 * Custom view that draws one filled bar growing up from the bottom padding edge in proportion to a
 * value within a min/max range, coloured normal, warning or critical by that value's ratio of the
 * range. Each setter stores its input, recomputes bar height and colour through updateValue, then
 * invalidates so onDraw paints the cached rectangle; onSizeChanged supplies the bar's edges from
 * the padding.
 */
package com.fenvara.GroundStation.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.fenvara.GroundStation.R;

public class BarGaugeView extends View {
	private static final String TAG = "BarGaugeView";
	private float mMin = 0.0f;
	private float mMax = 100.0f;
	private float mValue = 50.0f;
	private int mBarTop = 0;
	private int mBarBottom = 20;
	private int mBarLeft = 0;
	private int mBarRight = 20;
	private int mBarLength = 10;
	private Paint mBarPaint;
	private int mNormalColor;
	private int mWarningColor;
	private int mCriticalColor;
	private Rect mBarRect = new Rect();
	private float mWarningRatio = 0.5f;
	private float mCriticalRatio = 0.75f;
	private boolean mReverse = false;

	public BarGaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		mBarPaint = new Paint();
		mBarPaint.setStyle(Paint.Style.FILL);

		mBarRect = new Rect();

		mNormalColor = ContextCompat.getColor(getContext(), R.color.theme_2);
		mWarningColor = ContextCompat.getColor(getContext(), R.color.theme_3);
		mCriticalColor = ContextCompat.getColor(getContext(), R.color.theme_red);
		updateValue();
	}

	public float getMin() {
		return mMin;
	}

	public void setMin(float min) {
		mMin = min;

		updateValue();
		invalidate();
	}

	public float getMax() {
		return mMax;
	}

	public void setMax(float max) {
		mMax = max;

		updateValue();
		invalidate();
	}

	public float getValue() {
		return mValue;
	}

	public void setValue(float value) {
		mValue = value;

		updateValue();
		invalidate();
	}

	public void setThresholdRatios(float warningRatio, float criticalRatio, boolean reverse) {
		mWarningRatio = warningRatio;
		mCriticalRatio = criticalRatio;
		mReverse = reverse;

		updateValue();
		invalidate();
	}

	private void updateValue() {
		int bar_height = mBarBottom - mBarTop;
		// Length is the value's fraction of the range times the padded height; e.g. height 200
		// with no padding, range 0 to 100 and value 50 give length 100.
		mBarLength = (int)(bar_height * (mValue - mMin) / (mMax - mMin));
		// Only the top moves here; the bottom stays where onSizeChanged put it, so before the
		// first layout the bottom is 0 and the top goes negative (default height 20 at value 50
		// gives top -10).
		mBarRect.top = mBarRect.bottom - mBarLength;

		float value_ratio = (mValue - mMin) / (mMax - mMin);
		// In reverse mode low ratios are the bad ones, and the critical test runs first, so any
		// ratio below mCriticalRatio is critical even when it is also below mWarningRatio.
		if (mReverse) {
			if (value_ratio < mCriticalRatio) {
				mBarPaint.setColor(mCriticalColor);
			} else if (value_ratio < mWarningRatio) {
				mBarPaint.setColor(mWarningColor);
			} else {
				mBarPaint.setColor(mNormalColor);
			}
		} else {
			// Comparisons are strict: with the default ratios 0.5 and 0.75, a ratio of exactly 0.5
			// stays normal.
			if (value_ratio > mCriticalRatio) {
				mBarPaint.setColor(mCriticalColor);
			} else if (value_ratio > mWarningRatio) {
				mBarPaint.setColor(mWarningColor);
			} else {
				mBarPaint.setColor(mNormalColor);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw value bar
		canvas.drawRect(mBarRect, mBarPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Copy padding of widget
		mBarLeft = getPaddingLeft();
		mBarRight = w - getPaddingRight();
		mBarTop = getPaddingTop();
		mBarBottom = h - getPaddingBottom();

		// Update bar coordinates
		mBarRect.left = mBarLeft;
		mBarRect.right = mBarRight;
		mBarRect.bottom = mBarBottom;

		// Recomputes the top so it sits the right length above the new bottom for the new height.
		updateValue();
	}
}
