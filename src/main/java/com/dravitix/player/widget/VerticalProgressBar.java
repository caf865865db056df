/*
 * Shows a horizontal-style ProgressBar upright by swapping width and height during measurement and
 * sizing, then rotating the canvas a quarter turn when drawing. The bar fills from bottom to top.
 */
package com.dravitix.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 竖直的水平样式进度条：把水平进度条旋转90度，进度从下往上增长
 */
public class VerticalProgressBar extends ProgressBar {

	public VerticalProgressBar(Context context) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
	}

	public VerticalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent is measured with the specs swapped, and the swapped result is then stored, so
		// a view that is tall is measured as a wide horizontal bar.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The parent sizes its drawable for the swapped dimensions.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// After rotating by -90°, shifting by -height brings the horizontal drawing back into
		// view, with its left end at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Re-running the size change keeps the parent's drawable bounds in the swapped orientation
		// after each progress change.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
