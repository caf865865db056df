package com.kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.kankan.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the kankan WheelView, written from this app's calls: a vertical picker showing
 * five items with the current one in the middle band. Dragging or flinging turns it item by item;
 * each change of the current item (by touch or setCurrentItem) goes to the changing listeners.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int FRAME_MILLIS = 16;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	/** How far, in pixels, the items are drawn below their places while turning. */
	private float offset = 0;
	private final int itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	private int lastFlingY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		itemHeight = (int) (paint.getTextSize() * 2);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				removeCallbacks(flingStep);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastFlingY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(flingStep);
				return true;
			}
		});
	}

	private final Runnable flingStep = new Runnable() {

		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastFlingY);
			lastFlingY = y;
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_MILLIS);
			} else {
				justify();
			}
		}
	};

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		offset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index outside the adapter's items is ignored. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** Moves the items down by delta pixels, turning one item per item height, stopping at the ends. */
	private void doScroll(float delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int last = adapter.getItemsCount() - 1;
		offset += delta;
		int count = (int) (offset / itemHeight);
		int pos = currentItem - count;
		if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos > last) {
			count = currentItem - last;
			pos = last;
		}
		offset -= count * itemHeight;
		if ((pos == 0 && offset > 0) || (pos == last && offset < 0)) {
			offset = 0;
		}
		setCurrentItem(pos);
		invalidate();
	}

	/** Settles on the item nearest the middle band. */
	private void justify() {
		if (offset > itemHeight / 2f) {
			setCurrentItem(currentItem - 1);
		} else if (offset < -itemHeight / 2f) {
			setCurrentItem(currentItem + 1);
		}
		offset = 0;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float widest = 0;
		for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
			CharSequence text = adapter.getItemText(i);
			widest = Math.max(widest, paint.measureText(text, 0, text.length()));
		}
		int width = getPaddingLeft() + getPaddingRight() + (int) widest + itemHeight;
		int height = getPaddingTop() + getPaddingBottom() + itemHeight * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float center = getHeight() / 2f;
		paint.setColor(0xFF999999);
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, paint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
		if (adapter == null) {
			return;
		}
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float baseline = center - (metrics.ascent + metrics.descent) / 2 + offset;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			CharSequence text = adapter.getItemText(currentItem + i);
			if (text != null) {
				paint.setColor(i == 0 ? 0xFF222222 : 0xFF888888);
				canvas.drawText(text, 0, text.length(), getWidth() / 2f, baseline + i * itemHeight, paint);
			}
		}
	}
}
