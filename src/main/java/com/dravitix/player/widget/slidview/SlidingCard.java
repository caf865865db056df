/*
 * Turns horizontal drags on a card into a three-position swipe. The touch methods start a drag
 * once the finger passes the slop and move the card with scrollTo. On release they pick a
 * position, and setCurrentItem then jumps or animates there, with computeScroll advancing the
 * Scroller each frame until completeScroll ends the change. currentItem, scrollPrev and dragging
 * are shared by these paths, and touches are handled only while the card is centred in left-right
 * mode.
 */
package com.dravitix.player.widget.slidview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.TuiJian;
import com.dravitix.player.widget.WidgetSwipeChoose;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 可左右滑走的推荐卡片。共三个位置：0 卡片滑到右边（喜欢），1 卡片居中，2 卡片滑到左边（无感）。
 * 拖动超过宽度的三分之一或快速甩动时滑走，否则回到中间；滑走的动画结束后回调
 * onPageSelectedAfterAnimation。滚动中回调onPageScrolled，偏移量为scrollX/宽度：
 * 卡片往右为负，往左为正。
 */
public class SlidingCard extends RelativeLayout {

	/**
	 * Only this mode lets the card be dragged; slidingMode starts at 0, so touches are ignored
	 * until setSlidingMode passes this value.
	 */
	public static final int SLIDINGMODE_LEFT_RIGHT = 2;

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	private static final int POSITION_LIKE = 0;
	private static final int POSITION_CENTER = 1;
	private static final int POSITION_NOFEEL = 2;
	private static final int DURATION = 300;

	private Activity activity;
	private View contentView;
	private ImageView shadyView;
	private TuiJian tuiJian;
	private int listIndex;
	private int slidingMode;
	private int currentItem = POSITION_CENTER;
	/**
	 * Position before an animated change, kept so computeScroll can hand it to completeScroll when
	 * the Scroller finishes.
	 */
	private int scrollPrev = POSITION_CENTER;
	private int scrollState = SCROLL_STATE_IDLE;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private OnPageChangeListener listener;
	private int touchSlop;
	private int minFlingVelocity;
	private float downX;
	private float downY;
	private float lastX;
	private boolean dragging;

	public SlidingCard(Activity activity) {
		super(activity);
		this.activity = activity;
		scroller = new Scroller(activity);
		ViewConfiguration configuration = ViewConfiguration.get(activity);
		touchSlop = configuration.getScaledTouchSlop();
		// Four times the platform minimum, so only a firm flick sends the card away before it has
		// been dragged a third of its width.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	/**
	 * 设置卡片内容布局
	 */
	public void setContent(int layout) {
		// Must run before setTuiJian, setSwipeOnClickListener or setUserImageShady, which all look
		// up views in contentView; the layout needs an ImageView with id user_imageview_shady,
		// which starts fully transparent.
		removeAllViews();
		contentView = LayoutInflater.from(activity).inflate(layout, this, false);
		shadyView = (ImageView) contentView.findViewById(R.id.user_imageview_shady);
		shadyView.setAlpha(0f);
		addView(contentView);
	}

	public View getContentView() {
		return contentView;
	}

	public void setTuiJian(TuiJian tuiJian) {
		this.tuiJian = tuiJian;
		String name = tuiJian.getNick();
		if (!TextUtils.isEmpty(tuiJian.getAge())) {
			name = name + "  " + tuiJian.getAge();
		}
		((TextView) contentView.findViewById(R.id.swipe_name)).setText(name);
		((TextView) contentView.findViewById(R.id.swipe_sign)).setText(tuiJian.getSign());
		((TextView) contentView.findViewById(R.id.swipe_message)).setText(tuiJian.getShare_num());
		((TextView) contentView.findViewById(R.id.swipe_phone)).setText(tuiJian.getPhotos_num());
		((TextView) contentView.findViewById(R.id.swipe_ren)).setText(tuiJian.getFriend_num());
		ImageLoader.getInstance().displayImage(tuiJian.getHeadface(),
				(ImageView) contentView.findViewById(R.id.swipe_image), AnimateListener.getOptions());
	}

	public TuiJian getCurrentObject() {
		return tuiJian;
	}

	public void setListIndex(int listIndex) {
		this.listIndex = listIndex;
	}

	public void setSlidingMode(int slidingMode) {
		this.slidingMode = slidingMode;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 点击头像时回调，带上本卡片的推荐用户
	 */
	public void setSwipeOnClickListener(final WidgetSwipeChoose.SwipeOnClickListener clickListener) {
		if (clickListener == null) {
			return;
		}
		contentView.findViewById(R.id.swipe_image).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener.swipeonCilck(v, tuiJian);
			}
		});
	}

	/**
	 * 头像上的喜欢/无感蒙层：feelType为DiscoverView.TYPE_HEARTBEAT时为喜欢，否则为无感，alpha为透明度
	 */
	public void setUserImageShady(float alpha, int feelType) {
		shadyView.setImageResource(feelType == DiscoverView.TYPE_HEARTBEAT ? R.drawable.swipe_xh
				: R.drawable.swipe_bxh);
		// Alpha is capped only at 1, so any larger value shows the overlay fully opaque.
		shadyView.setAlpha(Math.min(1f, alpha));
	}

	/**
	 * FOCUS_RIGHT把卡片滑向右边（喜欢），FOCUS_LEFT滑向左边（无感）；已滑走的卡片不再响应
	 */
	public boolean arrowScroll(int direction) {
		if (currentItem != POSITION_CENTER) {
			return false;
		}
		if (direction == View.FOCUS_RIGHT) {
			setCurrentItem(POSITION_LIKE, true);
			return true;
		} else if (direction == View.FOCUS_LEFT) {
			setCurrentItem(POSITION_NOFEEL, true);
			return true;
		}
		return false;
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		// currentItem changes at once, and onPageSelected fires before any movement and only when
		// the position actually changes.
		int prev = currentItem;
		currentItem = item;
		if (prev != item && listener != null) {
			listener.onPageSelected(this, prev, item);
		}
		// Target scroll offset: with a width of 600, LIKE gives (0 - 1) * 600 = -600, which shows
		// the content moved right; NOFEEL gives 600 and the centre gives 0.
		int target = (item - POSITION_CENTER) * getWidth();
		// Without animation, or when already at the target, the card jumps and completes at once
		// without entering the settling state.
		if (!smoothScroll || target == getScrollX()) {
			scroller.abortAnimation();
			scrollTo(target, 0);
			completeScroll(prev);
			return;
		}
		setScrollState(SCROLL_STATE_SETTLING);
		// The Scroller only computes positions; the invalidate below makes the view draw, which
		// calls computeScroll to apply them.
		scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, DURATION);
		scrollPrev = prev;
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's position; the last frame completes the change with the
		// saved previous position, and any other frame asks for the next draw.
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			if (scroller.isFinished()) {
				completeScroll(scrollPrev);
			} else {
				invalidate();
			}
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// Offset zero is not reported. The position passed is currentItem, which during a settle
		// is already the target; scrollX -300 on a card 600 wide reports offset -0.5.
		if (x != 0 && getWidth() > 0 && listener != null) {
			listener.onPageScrolled(this, currentItem, x / (float) getWidth(), x);
		}
	}

	private void completeScroll(final int prev) {
		setScrollState(SCROLL_STATE_IDLE);
		// Returning to the centre only clears the overlay and sends no after-animation callback.
		if (currentItem == POSITION_CENTER) {
			shadyView.setAlpha(0f);
		} else if (listener != null) {
			// 在绘制结束后再回调，回调中可能移除本卡片
			post(new Runnable() {

				@Override
				public void run() {
					listener.onPageSelectedAfterAnimation(SlidingCard.this, prev, currentItem);
				}
			});
		}
	}

	private void setScrollState(int state) {
		if (scrollState == state) {
			return;
		}
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(this, state);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (slidingMode != SLIDINGMODE_LEFT_RIGHT || currentItem != POSITION_CENTER) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// The gesture is claimed only once horizontal travel passes the slop and exceeds
			// vertical travel; until then dragging stays false and the children keep the events.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				startDrag(ev.getX());
			}
			break;
		}
		return dragging;
	}

	private void startDrag(float x) {
		dragging = true;
		lastX = x;
		// Stops ancestors such as a scrolling list from taking over the gesture once the card is
		// being dragged.
		getParent().requestDisallowInterceptTouchEvent(true);
		setScrollState(SCROLL_STATE_DRAGGING);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (slidingMode != SLIDINGMODE_LEFT_RIGHT || currentItem != POSITION_CENTER) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			downX = lastX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Reached when no child took the touch; here only the horizontal slop is checked
			// before dragging.
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				startDrag(ev.getX());
			}
			if (dragging) {
				// Finger movement is applied inverted so the card follows it: with lastX 100, a
				// move to 130 from scrollX 0 gives -30, and the card shifts right.
				int x = getScrollX() + (int) (lastX - ev.getX());
				lastX = ev.getX();
				x = Math.max(-getWidth(), Math.min(getWidth(), x));
				scrollTo(x, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel is treated like a release, so it can also send the card away.
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				int scrollX = getScrollX();
				// Velocity is checked first, so a flick wins over distance. Otherwise, with a
				// width of 600, a drag beyond 200 pixels picks a side: scrollX -250 gives LIKE,
				// while -150 returns to the centre.
				int item = POSITION_CENTER;
				// 向右甩动或拖到右边（scrollX为负）为喜欢
				if (Math.abs(velocity) > minFlingVelocity) {
					item = velocity > 0 ? POSITION_LIKE : POSITION_NOFEEL;
				} else if (Math.abs(scrollX) > getWidth() / 3) {
					item = scrollX < 0 ? POSITION_LIKE : POSITION_NOFEEL;
				}
				// Once the position leaves the centre, the checks at the top of both touch methods
				// refuse further touches.
				dragging = false;
				setCurrentItem(item, true);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		// While centred in left-right mode every event is consumed, including a down no child
		// took, so the later moves arrive here.
		return true;
	}

	/**
	 * onPageSelected comes before the card moves, onPageSelectedAfterAnimation after an off-centre
	 * settle, onPageScrolled on each non-zero scroll, and onPageScrollStateChanged on each state
	 * change.
	 */
	public interface OnPageChangeListener {

		void onPageScrolled(SlidingCard v, int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(SlidingCard v, int prevPosition, int curPosition);

		void onPageSelectedAfterAnimation(SlidingCard v, int prevPosition, int curPosition);

		void onPageScrollStateChanged(SlidingCard v, int state);
	}
}
