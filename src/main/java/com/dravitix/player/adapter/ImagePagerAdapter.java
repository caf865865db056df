/*
 * Pager adapter for the home banner: each page is a new ImageView that the image loader fills with
 * a recommendation's cover. Tapping a page opens the detail screen with that movie's id, video ids
 * and type 1. Each page object is its own view, added on instantiate and removed on destroy, and
 * isViewFromObject depends on that. setValue replaces the data without notifying the pager.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravitix.player.activity.MovieDetailActivity;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.RecommendInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 首页轮播图：每页一张推荐电影的封面，点击进入电影详情
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<RecommendInfo> list;
	private DisplayImageOptions options;

	public ImagePagerAdapter(Context context) {
		this.context = context;
		options = AnimateListener.getPictureOptions();
	}

	public void setValue(ArrayList<RecommendInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * No view is reused; each call builds and attaches a fresh ImageView.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Declared final so the click listener reads this page's item.
		final RecommendInfo info = list.get(position);
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(info.getCover(), view, options);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MovieDetailActivity.class);
				// The keys must match what MovieDetailActivity reads, namely moiveid and
				// letv_video_unique.
				intent.putExtra("moiveid", info.getMovieid());
				intent.putExtra("letv_video_id", info.getLetvID());
				intent.putExtra("letv_video_unique", info.getVideoUnique());
				intent.putExtra("type", 1);
				context.startActivity(intent);
			}
		});
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据变化时重建页面
		return POSITION_NONE;
	}
}
