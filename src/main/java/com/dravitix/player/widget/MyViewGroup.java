/*
 * Lays children out in rows from left to right in child order, starting a new row when the next
 * child would pass the inner width. onMeasure and onLayout use the same wrapping walk and must
 * stay in step, or children would be placed on rows of a different height than measured. Children
 * marked GONE are skipped in both.
 */
package com.dravitix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 标签排列控件：子控件按加入顺序从左到右排列，一行放不下时换行
 */
public class MyViewGroup extends ViewGroup {

	private static final int SPACING = 5;

	private int spacing;

	public MyViewGroup(Context context) {
		super(context);
		// The 5 dp gap is converted to pixels and used both between items in a row and between
		// rows.
		spacing = (int) (SPACING * getResources().getDisplayMetrics().density);
	}

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (SPACING * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// AT_MOST caps each child at the inner width while letting it be narrower.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int x = 0;
		int rowHeight = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.measure(childWidthSpec, childHeightSpec);
			// The x > 0 check means a child wider than the row is placed alone on its own row
			// instead of forcing an endless wrap. Example: maxWidth 300, gap 10, children of width
			// 120: after two children x = 260, and 260 + 120 > 300, so the third wraps.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				height += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			// x includes a trailing gap, so the next check tests the next child's start plus its
			// width.
			x += child.getMeasuredWidth() + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		// The height is the sum of all rows with gaps, plus padding, and resolveSize fits it to
		// the parent's height spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			if (x > 0 && x + width > maxWidth) {
				y += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + width, y + height);
			x += width + spacing;
			rowHeight = Math.max(rowHeight, height);
		}
	}
}
