/*
 * Draws a background ring, then a progress arc starting at 12 o'clock and sweeping clockwise by
 * progress/max of a full turn. In FILL style the arc is a filled wedge. In STROKE style, if
 * enabled, the whole percentage is drawn in the centre. One Paint is reused for every part, so
 * each part sets its own style, width and colour first.
 */
package com.dravitix.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravitix.player.R;

/**
 * 圆环进度条：底环roundColor，进度弧roundProgressColor从顶部顺时针画，可在中间显示百分比
 */
public class RoundProgressBar extends View {

	/**
	 * These are the values of the style attribute; any value other than FILL draws as STROKE.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar, defStyle, 0);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 3 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 14 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_maxl, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, false);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		// The radius is inset by half the stroke width so the ring stays inside the view. Example:
		// 100×100 with width 6 gives radius 47.
		float radius = Math.min(centreX, centreY) - roundWidth / 2;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centreX, centreY, radius, paint);

		// The ratio is capped at 1, and is 0 when max is 0 or less.
		float ratio = max > 0 ? Math.min(1f, (float) progress / max) : 0;
		paint.setColor(roundProgressColor);
		oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// useCenter is true, so the sweep is drawn as a wedge from the centre.
			canvas.drawArc(oval, -90, 360 * ratio, true, paint);
		} else {
			canvas.drawArc(oval, -90, 360 * ratio, false, paint);
		}

		if (textIsDisplayable && style == STROKE) {
			// The percentage is truncated; a ratio of 0.999 shows 99%.
			String text = (int) (ratio * 100) + "%";
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			float textWidth = paint.measureText(text);
			// The text is centred horizontally, and half the text size is used as an approximate
			// vertical centre.
			canvas.drawText(text, centreX - textWidth / 2, centreY + textSize / 2, paint);
		}
	}

	/**
	 * postInvalidate lets these setters be called off the UI thread.
	 */
	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		// Negative values become 0; values above max are capped only when the ratio is computed in
		// onDraw.
		this.progress = Math.max(0, progress);
		postInvalidate();
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
		postInvalidate();
	}
}
