/*
 * Draws a horizontal bar for a percent given by the percent attribute or by setPercent. The full
 * width is drawn in one colour, then a left part as wide as the percent in a low or high colour.
 * Colours come from the view's styled attributes, with gray, green and red as defaults.
 */
package com.t101.filemanager.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.t101.filemanager.R;

/**
 * A usage bar: the whole line in allLineColor, the used part over it in percentLineColorLow, or
 * in percentLineColorHight from HIGH_PERCENT on.
 */
public class ShowPercentView extends PercentView {

	/**
	 * 80 and above draw in the high colour; 79 still uses the low colour.
	 */
	private static final int HIGH_PERCENT = 80;

	private int mPercent;
	private int mAllLineColor;
	private int mLowColor;
	private int mHighColor;
	private Paint mPaint = new Paint();

	public ShowPercentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShowPercentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShowPercentView, defStyle, 0);
		mPercent = a.getInt(R.styleable.ShowPercentView_percent, 0);
		mAllLineColor = a.getColor(R.styleable.ShowPercentView_allLineColor, Color.GRAY);
		mLowColor = a.getColor(R.styleable.ShowPercentView_percentLineColorLow, Color.GREEN);
		mHighColor = a.getColor(R.styleable.ShowPercentView_percentLineColorHight, Color.RED);
		// The TypedArray is handed back once its values are read.
		a.recycle();
	}

	@Override
	public void setPercent(int percent) {
		mPercent = percent;
		// Requests a redraw so onDraw picks up the new value.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(mAllLineColor);
		// The background goes down first and the used part is painted over it. In the other order
		// the background would hide the used part.
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(mPercent < HIGH_PERCENT ? mLowColor : mHighColor);
		// The float division keeps fractions: a 200-pixel bar at 37 percent fills 74 pixels.
		canvas.drawRect(0, 0, getWidth() * mPercent / 100f, getHeight(), mPaint);
	}
}
