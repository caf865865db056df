/*
 * LinearLayout holding a VerticalViewPager that shows recommendation titles two to a page and
 * moves to the next page every 5 seconds. setValue installs the list, builds a fresh adapter and
 * starts the Handler loop. The page listener keeps currentItem in step with manual swipes, so the
 * timer continues from the page on screen. Detaching from the window stops the loop. Tapping a
 * title opens MovieDetailActivity with that item's ids.
 */
package com.dravitix.player.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.activity.MovieDetailActivity;
import com.dravitix.player.model.RecommendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义上翻页控件
 * 
 */
public class TopMoveView extends LinearLayout {

	private VerticalViewPager viewPager;
	/**
	 * Index of the shown page, written by both the page listener and the rotation runnable.
	 */
	private int currentItem = 0;
	private List<RecommendInfo> list;
	private InfoAdapter adapter;
	/**
	 * Index of the first item on the page being built; it is overwritten on each instantiateItem
	 * call.
	 */
	private int itemViewPos;
	/**
	 * Created with the looper of the thread that constructs the view; the rotation runs there.
	 */
	private Handler handler = new Handler();

	public TopMoveView(Context context) {
		super(context);
		initView();
	}

	public TopMoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@SuppressLint("NewApi")
	public TopMoveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_viewpage, null);
		viewPager = (VerticalViewPager) view.findViewById(R.id.widget_viewpager);
		viewPager.setOnPageChangeListener(listener);
		this.addView(view);
	}

	/**
	 * Each call restarts the one 5000 ms rotation callback.
	 */
	public void setValue(ArrayList<RecommendInfo> today) {
		list = today;
		adapter = new InfoAdapter();
		viewPager.setAdapter(adapter);
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 5000);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The screen is closed: the rotation stops rescheduling itself.
		handler.removeCallbacks(runnable);
	}

	class InfoAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Pages = ceil(size / 2): 5 items give 3 pages; a null list gives 0.
			return list == null ? 0 : (list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_movetop, null);
			TextView frist = (TextView) view.findViewById(R.id.lijian_frist);
			TextView second = (TextView) view.findViewById(R.id.lijian_second);
			// Page 2 covers items 4 and 5; with 5 items the second slot keeps its layout text
			// because index 5 is out of range.
			itemViewPos = position * 2;
			int size = list.size();
			if (itemViewPos < size) {
				RecommendInfo info = list.get(itemViewPos);
				frist.setText(info.getTitle());
				frist.setOnClickListener(new TextViewClick(info));
			}
			if ((itemViewPos + 1) < size) {
				RecommendInfo info = list.get(itemViewPos + 1);
				second.setText(info.getTitle());
				second.setOnClickListener(new TextViewClick(info));
			}
			container.addView(view);
			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE，数据变化时重建页面
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}
	}

	class TextViewClick implements View.OnClickListener {

		RecommendInfo info;

		public TextViewClick(RecommendInfo recommendInfo) {
			this.info = recommendInfo;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getContext(), MovieDetailActivity.class);
			intent.putExtra("moiveid", info.getMovieid());
			intent.putExtra("letv_video_id", info.getLetvID());
			intent.putExtra("letv_video_unique", info.getVideoUnique());
			intent.putExtra("type", 1);
			startActivity(intent);
		}

	}

	private void startActivity(Intent intent) {
		getContext().startActivity(intent);
	}

	/**
	 * Records the page the user lands on, so the next tick advances from there.
	 */
	VerticalViewPager.OnPageChangeListener listener = new VerticalViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
		}
	};

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Wraps to 0 after the last page. With an empty list getCount() - 1 is -1, so the
			// runnable stays on 0. The adapter is set before this runs, because only setValue
			// posts the runnable.
			if (currentItem >= adapter.getCount() - 1) {
				currentItem = 0;
			} else {
				currentItem++;
			}
			viewPager.setCurrentItem(currentItem);
			// Reschedules itself every 5 seconds, until the view leaves its window.
			handler.postDelayed(runnable, 5000);
		}
	};

}
