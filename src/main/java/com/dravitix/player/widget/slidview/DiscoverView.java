/*
 * Shows a stack of swipeable cards, one for each queued TuiJian item, with the last child on top
 * as the current card and new cards added beneath it. initCardView fills the stack from the queue.
 * Each card reports scrolling back here, where the scroll direction sets the feel type and the
 * card below the top one grows to follow the drag. Once a card's page change has finished
 * animating, removeCurrentView drops the top card and adds a card for the next queued item at the
 * bottom. It then reports the feel result and any need for more data through ContainerInterface.
 */
package com.dravitix.player.widget.slidview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravitix.player.R;
import com.dravitix.player.model.TuiJian;
import com.dravitix.player.widget.WidgetSwipeChoose;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DiscoverView extends RelativeLayout implements SlidingCard.OnPageChangeListener{

	/**
	 * One of these values is passed to onFeelOperat as the feel type.
	 */
	public static int TYPE_NOFEEL=-1;
	public static int TYPE_HEARTBEAT=1;
	
	
	private ConcurrentLinkedQueue<TuiJian> dataList = new ConcurrentLinkedQueue<TuiJian>();
	private ContainerInterface containerInterface;
	private WidgetSwipeChoose.SwipeOnClickListener swipeOnClickListener;
	private Activity activity;

	public DiscoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public DiscoverView(Context context) {
		super(context);
	}

	/**
	 * Both add methods insert at index 0, the bottom of the drawing order, so the current top card
	 * stays on top.
	 */
	public void addToView(View child) {
		LayoutParams layoutParams = new LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(CENTER_VERTICAL);
		this.addView(child, 0, layoutParams);
	}
	@Override
	public void addView(View child) {
		LayoutParams layoutParams = new LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(CENTER_VERTICAL);
		this.addView(child,0,layoutParams);
	}

	public void initCardView(Activity activity ,ConcurrentLinkedQueue<TuiJian> tuijianArray) {
		this.activity = activity;
		// The field now refers to the caller's queue, so polling here and in removeCurrentView
		// consumes the caller's items.
		dataList = tuijianArray;
		if (dataList==null || dataList.size()<=0) {
			return;
		}
		// The bound is re-read after each poll while i grows, so only about half of the queued
		// items (at least one) are turned into cards. The rest stay queued for removeCurrentView.
		for (int i = 1; i <= dataList.size(); i++) {
			TuiJian tuijian = dataList.poll();
			if(null == tuijian)
				continue;
			SlidingCard mSlidingCard = new SlidingCard(this.activity);
			mSlidingCard.setContent(R.layout.widget_swipe_choose);
			mSlidingCard.setTuiJian(tuijian);
			layoutParams(i,mSlidingCard);
			addToView(mSlidingCard);
		}
	}

	/**
	 * Cards deeper in the stack sit lower and narrower. With a margin of 10, card 1 gets top 0 and
	 * sides 10, and card 2 gets top 10 and sides 20.
	 */
	private void layoutParams(int i,SlidingCard mSlidingCard) {
		View contentView = mSlidingCard.getContentView();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentView.getLayoutParams());
		int margin = getResources().getDimensionPixelSize(R.dimen.card_item_margin);
		params.topMargin = margin * (i - 1);
		params.leftMargin = margin * i;
		params.rightMargin = margin * i;
		contentView.setLayoutParams(params);
		mSlidingCard.setListIndex(i);
		mSlidingCard.setSlidingMode(SlidingCard.SLIDINGMODE_LEFT_RIGHT);
		mSlidingCard.setCurrentItem(1,false);
		mSlidingCard.setOnPageChangeListener(this);
		// Only cards built after setSwipeOnClickListener receive the listener, so it has to be set
		// before initCardView.
		mSlidingCard.setSwipeOnClickListener(swipeOnClickListener);
	}

	/**
	 * The last child is the top card, and it is null when the stack is empty.
	 */
	public SlidingCard getCurrentView() {
		SlidingCard card = null;
		if(getChildCount() > 0){
			card = (SlidingCard) getChildAt(getChildCount()-1);
		}
		return card;
	}
	public TuiJian getCurrentValue(){
		return getCurrentView() != null? getCurrentView().getCurrentObject() : null;
	}
	
	/**
	 * This is the card under the top one, and it exists only when there are at least two children.
	 */
	public SlidingCard getNextView(){
		SlidingCard card = null;
		if(getChildCount() - 1 > 0){
			card = (SlidingCard) getChildAt(getChildCount()-2);
		}
		return card;
	}
	/**
	 * This holds the last non-zero scroll direction and is read by removeCurrentView when it
	 * reports the swiped card.
	 */
	private int feelType=TYPE_HEARTBEAT;

	@Override
	public void onPageScrolled(SlidingCard v, int position, float positionOffset,
			int positionOffsetPixels) {
		Log.d("test", "--positionOffset"+positionOffset);
		// A positive offset means no feeling and a negative one means heartbeat; zero keeps the
		// previous value.
		if(positionOffset>0){
			feelType=TYPE_NOFEEL;
		}else if(positionOffset<0){
			feelType=TYPE_HEARTBEAT;
		}
		// A zero offset is shaded as fully shown, with value 1.
		if(positionOffset==0)positionOffset=1;
		if(v!=null)v.setUserImageShady(Math.abs(positionOffset), feelType);
		SlidingCard slidingCard = getNextView();
		if(slidingCard!=null){
			// A zero pixel offset leaves the next card's margins as they were instead of resetting
			// them.
			if(Math.abs(positionOffsetPixels)==0){
				return ;
			}
			View contentView = slidingCard.getContentView();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentView.getLayoutParams());
			int margin = getResources().getDimensionPixelSize(R.dimen.card_item_margin);
			// The next card moves from top margin and sides 2×margin towards top 0 and sides
			// margin as the offset grows. With a margin of 10 and an offset of 0.5, it gets top 5
			// and sides 15.
			params.topMargin = (int)(margin*(1-Math.abs(positionOffset)));
			params.leftMargin = (int)(margin*(2-Math.abs(positionOffset)));
			params.rightMargin = (int)(margin*(2-Math.abs(positionOffset)));
			contentView.setLayoutParams(params);
		}
	}
	//card删除
	public void removeCurrentView(){
		// The value is read before removal, so the reported item is the card that was swiped away.
		TuiJian current = getCurrentValue();
		removeViewAt(getChildCount() - 1);
		TuiJian tuijian = dataList.poll();
		if(tuijian!=null){
			SlidingCard mSlidingCard = new SlidingCard(activity);
			mSlidingCard.setContent(R.layout.widget_swipe_choose);
			mSlidingCard.setTuiJian(tuijian);
			int margin = getResources().getDimensionPixelSize(R.dimen.card_item_margin);
			View contentView = mSlidingCard.getContentView();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentView.getLayoutParams());
			// A card added at the bottom gets twice the margin on top and both sides.
			params.topMargin = margin * (2);
			params.leftMargin = margin * (2);
			params.rightMargin = margin * (2);
			contentView.setLayoutParams(params);
			mSlidingCard.setSlidingMode(SlidingCard.SLIDINGMODE_LEFT_RIGHT);
			mSlidingCard.setCurrentItem(1,false);
			mSlidingCard.setOnPageChangeListener(this);
			mSlidingCard.setSwipeOnClickListener(swipeOnClickListener);
			addView(mSlidingCard);
		}
		if(containerInterface!=null){
			// The feel result is reported for the card just removed, before more data is requested
			// when at most one card remains, so the request comes after the feel is posted.
			containerInterface.onFeelOperat(current, feelType);
			if(getChildCount()-1==0)containerInterface.loadMore();
		}
	}

	@Override
	public void onPageSelected(SlidingCard v, int prevPosition, int curPosition) {
		Log.e("test", "onPageSelected:"+curPosition);
		
	}

	//card滚动后停留在上一位置下一位置
	@Override
	public void onPageSelectedAfterAnimation(SlidingCard v, int prevPosition,int curPosition) {
		// activity is set only by initCardView, so no card is removed before the stack has been
		// filled.
		if(activity!=null){
			removeCurrentView();
			Log.e("test", "onPageSelectedAfterAnimation:"+curPosition+","+getChildCount());
		}
	}

	@Override
	public void onPageScrollStateChanged(SlidingCard v, int state) {
		Log.e("test", "state change:"+state);
	}
	//回调接口
	public interface ContainerInterface {
		void loadMore();
		
		void onFeelOperat(TuiJian tuijian,int feelType);
	}

	public ContainerInterface getContainerInterface() {
		return containerInterface;
	}

	public void setContainerInterface(ContainerInterface containerInterface) {
		this.containerInterface = containerInterface;
	}

	public void setSwipeOnClickListener(WidgetSwipeChoose.SwipeOnClickListener swipeOnClickListener) {
		this.swipeOnClickListener = swipeOnClickListener;
	}
	public void doLeft(){
		SlidingCard card = getCurrentView();
		if(card != null)
			card.arrowScroll(View.FOCUS_RIGHT);
	}
	public void doRight(){
		SlidingCard card = getCurrentView();
		if(card != null)
			card.arrowScroll(View.FOCUS_LEFT);
	}
}
