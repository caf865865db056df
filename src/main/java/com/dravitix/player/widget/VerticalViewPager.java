/*
 * A ViewGroup that stacks pages vertically, one full view height each, and scrolls between them
 * with a Scroller. setAdapter destroys the old pages, resets the scroll, and creates every page at
 * once. setCurrentItem clamps the index, reports the selection, and starts an animated scroll.
 * computeScroll advances it each frame and reports offsets and state changes to the listener.
 */
package com.dravitix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 竖直方向翻页的ViewPager：页面上下排列，setCurrentItem时平滑滚动到该页。
 * 页面由PagerAdapter创建，设置adapter时全部创建。
 */
public class VerticalViewPager extends ViewGroup {

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_SETTLING = 2;

	private static final int DURATION = 400;

	private PagerAdapter adapter;
	/**
	 * Entry i is the object returned by instantiateItem for position i; layout uses it to find
	 * each child's position.
	 */
	private Object[] items = new Object[0];
	private int currentItem;
	private int scrollState = SCROLL_STATE_IDLE;
	private Scroller scroller;
	private OnPageChangeListener listener;

	public VerticalViewPager(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setAdapter(PagerAdapter pagerAdapter) {
		if (adapter != null) {
			for (int i = 0; i < items.length; i++) {
				// The old adapter destroys its pages before the new one is installed.
				adapter.destroyItem(this, i, items[i]);
			}
		}
		// Any running scroll is stopped and the view returns to page 0, so no animation targets a
		// page that no longer exists.
		scroller.abortAnimation();
		scrollTo(0, 0);
		currentItem = 0;
		adapter = pagerAdapter;
		int count = adapter == null ? 0 : adapter.getCount();
		items = new Object[count];
		for (int i = 0; i < count; i++) {
			items[i] = adapter.instantiateItem(this, i);
		}
		requestLayout();
	}

	/**
	 * 平滑滚动到第item页
	 */
	public void setCurrentItem(int item) {
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}
		// Out-of-range indexes are clamped to the first or last page.
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		boolean changed = item != currentItem;
		currentItem = item;
		if (changed && listener != null) {
			listener.onPageSelected(item);
		}
		// The scroll distance is measured from the current offset, so a call during an animation
		// redirects it. Example: height 800, scrollY 800, item 2 gives dy 800.
		int dy = item * getHeight() - getScrollY();
		if (dy == 0) {
			setScrollState(SCROLL_STATE_IDLE);
			return;
		}
		setScrollState(SCROLL_STATE_SETTLING);
		scroller.startScroll(0, getScrollY(), 0, dy, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's current y and requests another frame until the
		// Scroller finishes.
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			int height = getHeight();
			if (listener != null && height > 0) {
				// Example: scrollY 1200, height 800 gives position 1 and offset 400, reported as
				// 0.5 and 400 px.
				int position = getScrollY() / height;
				int offset = getScrollY() - position * height;
				listener.onPageScrolled(position, offset / (float) height, offset);
			}
			if (scroller.isFinished()) {
				setScrollState(SCROLL_STATE_IDLE);
			} else {
				invalidate();
			}
		}
	}

	private void setScrollState(int state) {
		// Repeated states are ignored, so the listener hears only real changes.
		if (scrollState == state) {
			return;
		}
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// When the height is not exact, the pager takes the tallest page's natural height, then
		// measures every page to that exact height.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// 高度自适应时取最高的页面
			height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
		}
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = positionOf(child);
			// Pages are placed by adapter position, not by child order, each one view height below
			// the previous.
			child.layout(0, position * height, width, (position + 1) * height);
		}
		// When no animation is running, the scroll snaps to the current page, so a size change
		// keeps that page in view.
		if (scroller.isFinished()) {
			scrollTo(0, currentItem * height);
		}
	}

	/**
	 * This is a linear search over the stored page objects; a view that matches none is placed at
	 * position 0.
	 */
	private int positionOf(View child) {
		for (int i = 0; i < items.length; i++) {
			if (adapter.isViewFromObject(child, items[i])) {
				return i;
			}
		}
		return 0;
	}

	public interface OnPageChangeListener {

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}
}
