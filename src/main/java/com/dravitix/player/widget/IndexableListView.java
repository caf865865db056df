/*
 * Draws a rounded strip of section labels over the list's right edge, taking them from the
 * adapter's SectionIndexer. A press inside the strip is claimed in onInterceptTouchEvent, and
 * moves are mapped to a section by vertical position. Each such touch scrolls the list to that
 * section's first row and draws a large preview of its label in the centre. onSizeChanged must run
 * before touches or drawing, because it sets both rectangles.
 */
package com.dravitix.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 右侧带字母索引条的ListView，adapter须实现SectionIndexer。
 * 按住或滑过索引条上的字母时跳到该分组的第一项，并在中间显示该字母。
 */
public class IndexableListView extends ListView {

	/**
	 * The sizes are in dp and are multiplied by the screen density when the rectangles are laid
	 * out.
	 */
	private static final float BAR_WIDTH = 20;
	private static final float BAR_MARGIN = 5;
	private static final float PREVIEW_SIZE = 60;

	private SectionIndexer indexer;
	private boolean indexEnabled;
	private boolean showing;
	private boolean touching;
	private int currentSection = -1;
	private float density;
	private RectF barRect = new RectF();
	private RectF previewRect = new RectF();
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexableListView(Context context) {
		super(context);
		init();
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		density = getResources().getDisplayMetrics().density;
		barPaint.setColor(0x40000000);
		letterPaint.setColor(Color.WHITE);
		letterPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must implement SectionIndexer or the cast throws. A null adapter leaves the
		// indexer null, which isIndexShown treats as hidden.
		indexer = (SectionIndexer) adapter;
	}

	/**
	 * 开关字母索引条（代替系统的快速滚动条）
	 */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		// super is not called, so this flag only enables the custom index strip.
		indexEnabled = enabled;
		invalidate();
	}

	public void showScroller() {
		showing = true;
		invalidate();
	}

	private boolean isIndexShown() {
		// The strip is drawn and handles touches only when it is enabled, showScroller has been
		// called and an indexer exists.
		return indexEnabled && showing && indexer != null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float margin = BAR_MARGIN * density;
		// Example: with density 2 and width 480, the margin is 10 px and the strip spans x 430 to
		// 470, inset 10 px top and bottom.
		barRect.set(w - margin - BAR_WIDTH * density, margin, w - margin, h - margin);
		float preview = PREVIEW_SIZE * density;
		previewRect.set((w - preview) / 2, (h - preview) / 2, (w + preview) / 2, (h + preview) / 2);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!isIndexShown()) {
			return;
		}
		Object[] sections = indexer.getSections();
		canvas.drawRoundRect(barRect, 5 * density, 5 * density, barPaint);
		// Each label gets an equal slice of the strip's height, and its text size is capped at 80%
		// of that slice or 12 dp.
		float cell = barRect.height() / sections.length;
		letterPaint.setTextSize(Math.min(cell * 0.8f, 12 * density));
		for (int i = 0; i < sections.length; i++) {
			// ascent is negative, so this places the baseline so the glyph is vertically centred
			// in its cell.
			float baseline = barRect.top + cell * i + (cell - letterPaint.ascent() - letterPaint.descent()) / 2;
			canvas.drawText(String.valueOf(sections[i]), barRect.centerX(), baseline, letterPaint);
		}
		// The preview is shown only while a finger is down in the strip and a section has been
		// chosen.
		if (touching && currentSection >= 0) {
			canvas.drawRoundRect(previewRect, 5 * density, 5 * density, barPaint);
			letterPaint.setTextSize(previewRect.height() / 2);
			float baseline = previewRect.centerY() - (letterPaint.ascent() + letterPaint.descent()) / 2;
			canvas.drawText(String.valueOf(sections[currentSection]), previewRect.centerX(), baseline,
					letterPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claiming the press here keeps list children from receiving it, so the following events
		// reach onTouchEvent.
		if (isIndexShown() && ev.getAction() == MotionEvent.ACTION_DOWN
				&& barRect.contains(ev.getX(), ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isIndexShown()) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (barRect.contains(ev.getX(), ev.getY())) {
					touching = true;
					jumpToSection(ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (touching) {
					jumpToSection(ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (touching) {
					touching = false;
					currentSection = -1;
					invalidate();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void jumpToSection(float y) {
		Object[] sections = indexer.getSections();
		// The touch height is scaled to a section index. Example: strip top 10, height 260, 26
		// sections, y = 75 gives 65 × 26 / 260 = 6.5, which becomes 6.
		int section = (int) ((y - barRect.top) * sections.length / barRect.height());
		// The index is clamped because a drag can leave the strip above or below.
		section = Math.max(0, Math.min(section, sections.length - 1));
		currentSection = section;
		setSelection(indexer.getPositionForSection(section));
		invalidate();
	}
}
