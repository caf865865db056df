/*
 * Lays search results out two per row, with a left cell and a right cell that each have a
 * thumbnail, a title, a subtitle and a time. Row n holds list items 2n and 2n+1, so getCount
 * halves the list size, rounding up. getView hides both cells before filling whichever of those
 * indices exist. Tapping a filled cell first tells the listener set by setSearchListener, if there
 * is one, and then opens MovieDetailActivity for that result.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.activity.MovieDetailActivity;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.SearchModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchMovieAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private List<SearchModel> mList;
	private DisplayImageOptions options;
	/**
	 * Optional; while it is null, a tap only opens the detail screen.
	 */
	private OnClickSearchListener onClickSearchListener;
	public interface OnClickSearchListener{
		void onClickSearch(SearchModel searchModel);
	}

	public SearchMovieAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		options = AnimateListener.getPictureOptions();
		mContext = context;
	}

	@Override
	public int getCount() {
		// Rows are the list size halved and rounded up. 4 results give 2 rows, and 5 give 3, with
		// the last row holding only a left cell.
		return mList == null ? 0 : mList.size() % 2 == 0 ? mList.size() / 2
				: mList.size() / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_search_movie, null);
			holder.head = (ImageView) convertView
					.findViewById(R.id.item_search_left_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_search_left_title);
			holder.sub = (TextView) convertView
					.findViewById(R.id.item_search_left_subtitle);
			holder.time = (TextView) convertView
					.findViewById(R.id.item_search_left_time);
			holder.type = (TextView) convertView
					.findViewById(R.id.item_search_left_type);
			holder.leftLayout = (LinearLayout) convertView
					.findViewById(R.id.item_search_left_layout);
			holder.rightHead = (ImageView) convertView
					.findViewById(R.id.item_search_right_image);
			holder.rightName = (TextView) convertView
					.findViewById(R.id.item_search_right_title);
			holder.rightSub = (TextView) convertView
					.findViewById(R.id.item_search_right_subtitle);
			holder.rightTime = (TextView) convertView
					.findViewById(R.id.item_search_right_time);
			holder.righttype = (TextView) convertView
					.findViewById(R.id.item_search_right_type);
			holder.rightLayout = (LinearLayout) convertView
					.findViewById(R.id.item_search_right_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hiding both cells first clears what a recycled row showed before. INVISIBLE rather than
		// GONE keeps an empty cell's space in the row.
		holder.leftLayout.setVisibility(View.INVISIBLE);
		holder.rightLayout.setVisibility(View.INVISIBLE);
		// For 5 results, row 2 fills its left cell from index 4. Index 5 then fails the next
		// check, and the right cell stays hidden.
		if (0 + position * 2 < mList.size()) {
			SearchModel sm = mList.get(0 + position * 2);
			holder.leftLayout.setVisibility(View.VISIBLE);
			holder.name.setText(sm.getTitle());
			holder.sub.setText(sm.getSubTitle());
			holder.time.setText(sm.getTime());
			ImageLoader.getInstance().displayImage(sm.getThumb(), holder.head,
					options);
			// A new listener is attached on every bind, so a recycled cell opens the result it now
			// shows.
			holder.leftLayout.setOnClickListener(new ClickListener(sm));
		}
		if (1 + position * 2 < mList.size()) {
			SearchModel sm = mList.get(1 + position * 2);
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.rightName.setText(sm.getTitle());
			holder.rightSub.setText(sm.getSubTitle());
			holder.rightTime.setText(sm.getTime());
			ImageLoader.getInstance().displayImage(sm.getThumb(),
					holder.rightHead, options);
			holder.rightLayout.setOnClickListener(new ClickListener(sm));
		}
		return convertView;
	}

	/**
	 * Holds the result that was bound to a cell when this listener was created.
	 */
	class ClickListener implements View.OnClickListener{
		SearchModel search;
		public  ClickListener(SearchModel searchModel){
			this.search = searchModel;
		}
		@Override
		public void onClick(View v) {
			if(onClickSearchListener != null){
				onClickSearchListener.onClickSearch(search);
			}
			// The detail screen receives the result id under "moiveid" and a type of 1.
			Intent intent = new Intent();
			intent.setClass(mContext, MovieDetailActivity.class);
			intent.putExtra("moiveid", search.getId());
			intent.putExtra("type", 1);
			mContext.startActivity(intent);
		}
	}

	class ViewHolder {
		LinearLayout leftLayout;
		ImageView head;
		TextView name;
		TextView sub;
		TextView time;
		TextView type;
		LinearLayout rightLayout;
		ImageView rightHead;
		TextView rightName;
		TextView rightSub;
		TextView rightTime;
		TextView righttype;
	}

	/**
	 * Replaces the data list; getCount and getView read it directly, and a null list gives zero
	 * rows.
	 */
	public void setValue(List<SearchModel> mList) {
		this.mList = mList;

	}

	public void setSearchListener(OnClickSearchListener onClickSearchListener){
		this.onClickSearchListener = onClickSearchListener;
	}
}
