/*
 * When the scroll view is at the top, a downward drag moves its single child down by half the
 * finger distance and enlarges the header image from its top edge. On release, both animate back
 * to rest, and if the pull passed about 100 dp, the turn listener is called. init must be given
 * the header before any drag reaches the pull code, and the view must have a child.
 */
package com.dravitix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 下拉放大头部图片的ScrollView：在顶部继续下拉时内容随手指下移、头图放大，
 * 松手后回弹；下拉超过TURN_DISTANCE时回调OnTurnListener.onTurn()
 */
public class PullScrollView extends ScrollView {

	private static final float TURN_DISTANCE = 100;
	private static final int BACK_DURATION = 200;

	private ImageView headView;
	private OnTurnListener turnListener;
	/**
	 * -1 means no press has been seen; a move with no press only records the baseline.
	 */
	private float startY = -1;
	private float pullDistance;
	private float turnDistance;

	public PullScrollView(Context context) {
		super(context);
		turnDistance = TURN_DISTANCE * getResources().getDisplayMetrics().density;
	}

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		turnDistance = TURN_DISTANCE * getResources().getDisplayMetrics().density;
	}

	public void init(ImageView imageView) {
		headView = imageView;
	}

	public void setOnTurnListener(OnTurnListener listener) {
		turnListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View content = getChildAt(0);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// While content is scrolled away from the top, the baseline follows the finger, so the
			// pull is measured from the point where the top was reached.
			if (startY < 0 || getScrollY() > 0) {
				startY = ev.getY();
				break;
			}
			// 阻尼：内容只移动手指距离的一半
			float distance = Math.max(0, (ev.getY() - startY) / 2);
			// pulling stays true on the move that brings the distance back to 0, so that move is
			// consumed too and normal scrolling resumes on the next one.
			boolean pulling = distance > 0 || pullDistance > 0;
			pullDistance = distance;
			content.setTranslationY(distance);
			// Example: header 200 px tall, distance 50 gives a scale of 1.25. Math.max guards
			// against a zero height before layout.
			float scale = 1 + distance / Math.max(1, headView.getHeight());
			// A pivot at the top makes the image grow downward and sideways, not upward.
			headView.setPivotY(0);
			headView.setScaleX(scale);
			headView.setScaleY(scale);
			if (pulling) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (pullDistance > 0) {
				content.animate().translationY(0).setDuration(BACK_DURATION);
				headView.animate().scaleX(1).scaleY(1).setDuration(BACK_DURATION);
				// The threshold is checked before pullDistance is reset, and the listener is
				// called only once per release.
				boolean turn = pullDistance > turnDistance;
				pullDistance = 0;
				if (turn && turnListener != null) {
					turnListener.onTurn();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnTurnListener {
		void onTurn();
	}
}
