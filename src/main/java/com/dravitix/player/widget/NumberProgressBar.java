/*
 * Draws a horizontal bar in three parts: a reached segment, a text label, then an unreached
 * segment. The label moves with the reached end. Colours, heights, text size, gap, visibility, max
 * and progress come from styled attributes with built-in defaults. The two setters change progress
 * and label independently, and each only triggers a redraw.
 */
package com.dravitix.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dravitix.player.R;

/**
 * 带文字的水平进度条：已完成段、文字、未完成段。
 * setProgress(int)只移动进度，setProgress(int,int)设置文字（当前秒数/总秒数）。
 */
public class NumberProgressBar extends View {

	/**
	 * The text-visibility attribute is compared with this value; any other value hides the label.
	 */
	private static final int VISIBLE = 0;

	private int max;
	private int progress;
	private String text = "";
	private int reachedColor;
	private int unreachedColor;
	private int textColor;
	private float reachedBarHeight;
	private float unreachedBarHeight;
	private float textSize;
	private float textOffset;
	private boolean textVisible;
	private Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		// The numberProgressBarStyle theme attribute supplies the default style.
		this(context, attrs, R.attr.numberProgressBarStyle);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		float scaled = getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar, defStyle, 0);
		reachedColor = a.getColor(R.styleable.NumberProgressBar_progress_reached_color, Color.rgb(66, 145, 241));
		unreachedColor = a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, Color.rgb(204, 204, 204));
		textColor = a.getColor(R.styleable.NumberProgressBar_progress_text_color, Color.rgb(66, 145, 241));
		reachedBarHeight = a.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, 1.5f * density);
		unreachedBarHeight = a.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, 1f * density);
		textSize = a.getDimension(R.styleable.NumberProgressBar_progress_text_size, 10 * scaled);
		textOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, 3 * density);
		textVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, VISIBLE) == VISIBLE;
		max = a.getInt(R.styleable.NumberProgressBar_max, 100);
		progress = a.getInt(R.styleable.NumberProgressBar_progress, 0);
		a.recycle();
		reachedPaint.setColor(reachedColor);
		unreachedPaint.setColor(unreachedColor);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted height is the tallest of the text size and the two bar heights, plus vertical
		// padding.
		int wanted = (int) Math.max(textSize, Math.max(reachedBarHeight, unreachedBarHeight))
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		// The ratio is capped at 1 and is 0 when max is 0 or less, so a zero max never divides.
		float ratio = max > 0 ? Math.min(1f, (float) progress / max) : 0;
		float textWidth = textVisible ? textPaint.measureText(text) : 0;
		// The gap around the label applies only when the label is visible and has text.
		float gap = textVisible && text.length() > 0 ? textOffset : 0;
		// The reached length is scaled over the width left after the label and both gaps, so at
		// 100% the label still fits. Example: 300 px wide, label 40, gap 6, ratio 0.5 gives left +
		// 124.
		float reachedEnd = left + (right - left - textWidth - gap * 2) * ratio;
		if (reachedEnd > left) {
			canvas.drawRect(left, centerY - reachedBarHeight / 2, reachedEnd, centerY + reachedBarHeight / 2,
					reachedPaint);
		}
		float textStart = reachedEnd + gap;
		if (textVisible) {
			// This centres the text vertically on the bar; ascent is negative.
			float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(text, textStart, baseline, textPaint);
		}
		float unreachedStart = textStart + textWidth + gap;
		// The unreached segment is skipped when the label already reaches the right edge.
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, centerY - unreachedBarHeight / 2, right,
					centerY + unreachedBarHeight / 2, unreachedPaint);
		}
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	/**
	 * progress is stored unclamped; the ratio in onDraw caps values above max. A negative value
	 * puts reachedEnd left of the start, so no reached segment is drawn.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	/**
	 * 设置进度文字，如 3"/10"
	 */
	public void setProgress(int current, int total) {
		// Only the label changes here, not the bar's progress; (3, 10) gives 3"/10".
		text = current + "\"/" + total + "\"";
		invalidate();
	}
}
