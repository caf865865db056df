/*
 * A popup window holding a list of text items with an arrow pointing at the anchor view. Items are
 * added in order and remember their index. show measures the content first, then picks the side
 * with more screen space, places the popup centred on the anchor within the screen, and slides the
 * arrow so it points at the anchor's centre. Clicking an item calls the listener with its index
 * and action id, then dismisses the popup.
 */
package com.dravitix.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravitix.player.R;

/**
 * 锚定在某个控件上的弹出菜单，带指向该控件的箭头。点击一项后回调监听并关闭。
 */
public class QuickAction extends PopupWindow {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private Context mContext;
	private View mRootView;
	private LinearLayout mTrack;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private int mChildPos;
	private OnActionItemClickListener mItemClickListener;

	public QuickAction(Context context) {
		this(context, VERTICAL);
	}

	public QuickAction(Context context, int orientation) {
		super(context);
		mContext = context;
		// The same layout is used for both orientations; orientation only changes how the item
		// track is arranged.
		mRootView = LayoutInflater.from(context).inflate(R.layout.popup_vertical, null);
		mTrack = (LinearLayout) mRootView.findViewById(R.id.tracks);
		mTrack.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL
				: LinearLayout.VERTICAL);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
		setContentView(mRootView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 透明背景，点击外部可关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem action) {
		TextView item = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.action_item_vertical, mTrack, false);
		item.setText(action.getTitle());
		// pos is the item's index in the order added, captured when the item is created.
		final int pos = mChildPos;
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				// The popup closes after the callback, whether or not a listener is set.
				dismiss();
			}
		});
		mTrack.addView(item);
		mChildPos++;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * 在anchor上方或下方（空间大的一侧）弹出，箭头对准anchor中心
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// The popup goes above when more screen lies above the anchor than below it. Example:
		// screen 1920 tall, anchor 1500 to 1600: 1500 above versus 320 below, so it opens above.
		boolean onTop = anchorRect.top > dm.heightPixels - anchorRect.bottom;
		ImageView arrow = onTop ? mArrowDown : mArrowUp;
		mArrowUp.setVisibility(onTop ? View.GONE : View.VISIBLE);
		mArrowDown.setVisibility(onTop ? View.VISIBLE : View.GONE);
		// The content is measured with no limits to get its natural size before placement; this
		// also measures the arrow used below.
		mRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();
		// The popup is centred on the anchor, then clamped to the screen. Example: screen 1080,
		// popup 400, anchor centre 1000 gives min(800, 680) = 680.
		int x = Math.max(0, Math.min(anchorRect.centerX() - rootWidth / 2, dm.widthPixels - rootWidth));
		// Above the anchor, the top is clamped at 0. Below it, the popup starts at the anchor's
		// bottom edge.
		int y = onTop ? Math.max(0, anchorRect.top - rootHeight) : anchorRect.bottom;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		// The arrow's left margin centres it on the anchor relative to the popup's x, kept between
		// 0 and the popup width minus the arrow width.
		params.leftMargin = Math.min(rootWidth - arrow.getMeasuredWidth(),
				Math.max(0, anchorRect.centerX() - x - arrow.getMeasuredWidth() / 2));
		arrow.setLayoutParams(params);
		showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}
}
