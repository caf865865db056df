/*
 * A card view that shows one user's name, counts, sign text and image, and lets the user drag it
 * sideways to pick like or dislike. Touches go to an inner listener on the inflated content view.
 * That listener moves the content with the finger and shows a like or dislike icon as it crosses a
 * screen edge. On release it reports a click, a like or a dislike through the two listener
 * interfaces. Dragging only works while the stored user info holds a member id that sorts above
 * "0"; otherwise a press asks the callback for login.
 */
package com.dravitix.player.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitix.player.BaleApplication;
import com.dravitix.player.R;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.utils.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WidgetSwipeChoose extends RelativeLayout implements GestureDetector.OnGestureListener {

	private View view;
	private Object object;
	private int lastL;
	private int lastR;
	private int screenHeight;
	private  int screenWidth;
	private RelativeLayout.LayoutParams params;
	private ImageView mImageView,mLike,mDisLike;
	private TextView mNameView,mMessageView,mPhoneView,mRenView,mSignView;
	
	private static final int FLING_MIN_DISTANCE = 120;
    private static final int FLING_MIN_VELOCITY = 200;
    
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    private UserInfo userInfo;
    
    private SwipeChooseCallBack callBack;
    private SwipeOnClickListener swipeOnClickListener;
    
    private DisplayImageOptions options;
    
    private Context mContext;
    
	public WidgetSwipeChoose(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public WidgetSwipeChoose(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public WidgetSwipeChoose(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	/**
	 * The card is the window width less 20 density units wide and 10 units taller than wide; a
	 * 1080 px window at density 3 gives 1020 by 1050 px. The params object is kept in a field
	 * because the touch listener reapplies it to recentre the card.
	 */
	private void initWidth() {
		this.screenHeight = BaleApplication.getInstance().windowsHeight;//窗口的高度
		this.screenWidth = BaleApplication.getInstance().windowsWidth;//窗口的宽度
		
		int size = (int) (BaleApplication.getInstance().windowsWidth
				- 20 * BaleApplication.getInstance().windowsDensity);
	    params = new RelativeLayout.LayoutParams(size,
				(int) (size + 10 * BaleApplication.getInstance().windowsDensity));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
	}
	private void initView() {
		initWidth();
		options = AnimateListener.getOptions();
		view = LayoutInflater.from(mContext).inflate(R.layout.widget_swipe_choose,null);
		
		mNameView = (TextView) view.findViewById(R.id.swipe_name);
		mMessageView = (TextView) view.findViewById(R.id.swipe_message);
		mPhoneView = (TextView) view.findViewById(R.id.swipe_phone);
		mRenView = (TextView) view.findViewById(R.id.swipe_ren);
		mSignView = (TextView) view.findViewById(R.id.swipe_sign);
		
		mImageView = (ImageView) view.findViewById(R.id.swipe_image);
		
		mLike = (ImageView) view.findViewById(R.id.swipe_image_like);
		mDisLike = (ImageView) view.findViewById(R.id.swipe_image_dislike);
		
		
		
		// Both icons start hidden and are shown only through setLike.
		mDisLike.setVisibility(View.INVISIBLE);
		mLike.setVisibility(View.INVISIBLE);
		
		this.addView(view);
		// The listener is set on the inflated child, not on this layout, so the view passed to
		// onTouch is that child and its own bounds are what get moved.
		view.setOnTouchListener(shopCarSettleTouch);
		view.setLayoutParams(params);
	}
	public void setName(String des){
		mNameView.setText(des);
	}
	public void setMessageNumber(String number){
		mMessageView.setText(number);
	}
	public void setPhoneNumber(String number){
		mPhoneView.setText(number);
	}
	public void setPersonNumber(String text){
		mRenView.setText(text);
	}
	public void setSignText(String text){
		mSignView.setText(text);
	}
	public void setImageUrl(String url){
		// A null or empty url skips the load and leaves whatever image is already shown.
		if(!TextUtils.isEmpty(url)){
			ImageLoader.getInstance().displayImage(url, mImageView, options);
		}
	}
	public void setValue(Object object){
		this.object = object;
	}
	/**
	 * Only one icon is visible at a time: true shows like and hides dislike, false does the
	 * reverse.
	 */
	public void setLike(boolean b){
		if(b){
			showLikeAnima();
		}else{
			showDisLikeAnima();
		}
	}
	private void showLikeAnima(){
		mDisLike.setVisibility(View.INVISIBLE);
		mLike.setVisibility(View.VISIBLE);
	}
	
	private void showDisLikeAnima(){
		mLike.setVisibility(View.INVISIBLE);
		mDisLike.setVisibility(View.VISIBLE);
	}
	private OnTouchListener shopCarSettleTouch = new OnTouchListener() {
		int lastX;
		int lastY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int ea = event.getAction();
			// User info is reread on every touch event, so a login that happens mid-gesture takes
			// effect on the next event.
			userInfo = FileUtils.getUserInfo();
			
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			if (ea == MotionEvent.ACTION_DOWN) {
				// The member id is compared as a string, so "7" counts as logged in and "0" does
				// not. Failing the check here requests login, and the same check keeps the move
				// and up branches from running.
				if(userInfo.getMemberid().compareTo("0") <= 0 ){
					if(callBack != null)
						callBack.swipeChoose(SwipeChooseCallBack.login);
				}
				// The edges at press time let ACTION_UP tell a tap from a swipe.
				lastL = v.getLeft();
				lastR = v.getRight();
			}
			if (ea == MotionEvent.ACTION_MOVE && userInfo.getMemberid().compareTo("0") > 0) {
				// The card is centred horizontally on the finger and its centre sits 150 px above
				// it; a 600 by 700 card with the finger at (400, 900) gets l 100, r 700, t 400, b
				// 1100.
				int l = lastX - v.getWidth() / 2;
				int b = lastY + (v.getHeight() / 2 - 150);
				int r = lastX + v.getWidth() / 2;
				int t = lastY - v.getHeight() / 2 - 150;
				// Only vertical position is clamped, so the card can run off either side; crossing
				// the left edge shows dislike and crossing the right edge shows like.
				if (l < 0) {
					setLike(false);
				}
				// Both vertical clamps move the other edge too, so the card keeps its full height.
				if (t < 0) {
					t = 0;
					b = t + v.getHeight();
				}
				if (r > screenWidth) {
					setLike(true);
				}
				if (b > screenHeight) {
					b = screenHeight;
					t = b - v.getHeight();
				}
				v.layout(l, t, r, b);
				v.postInvalidate();

			}

			if (ea == MotionEvent.ACTION_UP && userInfo.getMemberid().compareTo("0") > 0) {
				int l = v.getLeft();
				int r = v.getRight();
				int b = v.getBottom();
				// If either edge ended within 20 px of where it was at press, the touch is a tap.
				// For example, lastL 30 and l 45 report a click and no swipe.
				if(Math.abs(l - lastL) < 20 || Math.abs(r - lastR) < 20){
					if(swipeOnClickListener != null){
						swipeOnClickListener.swipeonCilck(v,object);
					}
				} else{
					// A swipe counts only once an edge is more than 20 px past the screen; a drag
					// that ends inside those limits reports nothing.
					if (l < -20) {
						if(callBack != null)
							callBack.swipeChoose(SwipeChooseCallBack.disLike);
					} else if(r > screenWidth + 20){
						if(callBack != null)
						callBack.swipeChoose(SwipeChooseCallBack.like);
					}
				}
				// A card dropped past a side edge or below the bottom stays where it is; otherwise
				// the icons are hidden and the stored params snap it back to centre.
				if (b > screenHeight || r > screenWidth + 20 || l < -20) {
					
				} else {
					mLike.setVisibility(INVISIBLE);
					mDisLike.setVisibility(INVISIBLE);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					view.setLayoutParams(params);
				}
			}
			// Every event is consumed so this view keeps getting the move and up events of the
			// gesture.
			return true;
		}
	};
	
	public void setSwipeChooseLisenter (SwipeChooseCallBack swipeBack){
		callBack = swipeBack;
	}
	/**
	 * One of these values is passed to swipeChoose to say what the user did.
	 */
	public interface SwipeChooseCallBack{
		int login = 4;
		int remove = 3;
		int disLike = 2;
		int like = 1;//喜欢
		
		void swipeChoose(int swipType);
	}
	public interface SwipeOnClickListener{
		void swipeonCilck(View v,Object object);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Movement of more than 120 px in either direction, with horizontal speed above 200, shows
		// the matching icon. A leftward fling shows dislike and a rightward one shows like; false
		// is always returned.
		if(e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY)
		{
			setLike(false);
		}
		if(e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                && Math.abs(velocityX) > FLING_MIN_VELOCITY)
		{
			setLike(true);
		}
		return false;
		
		
	}
	
	public void setSwipeOnClickListener(SwipeOnClickListener listener){
		swipeOnClickListener = listener;
	}

}
