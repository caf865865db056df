/*
 * Binds a list of favorite movies to list rows, showing each one's title, HTML-formatted subtitle
 * and cover image, plus a per-row delete marker while delete mode is on. The caller supplies the
 * list through setValue and switches the mode with setDelStatus, then refreshes the list view so
 * getView redraws every row with the new state.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.FavoriteInfo;
import com.dravitix.player.utils.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FavoriteMovieAdapter extends BaseAdapter {

	private List<FavoriteInfo> favoriteInfos;
	/**
	 * Delete mode flag: while true each row shows its del button, whose background reflects that
	 * item's isDel mark; while false the button is hidden.
	 */
	private boolean toDel;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public FavoriteMovieAdapter(Context con) {
		this.context = con;
		inflater = LayoutInflater.from(context);
		options = AnimateListener.getPictureOptions();
	}

	/**
	 * Only stores the reference; rows change once notifyDataSetChanged is called.
	 */
	public void setValue(List<FavoriteInfo> favoriteInfos) {
		this.favoriteInfos = favoriteInfos;
	}

	@Override
	public int getCount() {
		return favoriteInfos == null ? 0 : favoriteInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder viewHolder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder kept in the view's tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.item_favorite_movie, null);
			view.setBackgroundResource(R.drawable.search_movie);
			viewHolder.head = (ImageView) view.findViewById(R.id.item_movie_ic);
			viewHolder.name = (TextView) view.findViewById(R.id.item_movie_name);
			viewHolder.sub = (TextView) view.findViewById(R.id.item_movie_sub);
			viewHolder.del = (Button) view.findViewById(R.id.movie_del);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final FavoriteInfo favoriteInfo = favoriteInfos.get(position);
		viewHolder.name.setText(favoriteInfo.getTitle());
		viewHolder.sub.setText(Html.fromHtml(favoriteInfo.getSubtitle()));
		// Every occurrence of Constants.REPLACETEXT in the cover URL is swapped for
		// Constants.REPLACEMOVIE before the image is loaded.
		ImageLoader.getInstance().displayImage(favoriteInfo.getCover().replace(Constants.REPLACETEXT, Constants.REPLACEMOVIE), viewHolder.head, options,
				new AnimateListener());
		if (toDel) {
			viewHolder.del.setVisibility(View.VISIBLE);
			if (favoriteInfo.isDel()) {
				viewHolder.del.setBackgroundResource(R.drawable.down_d);
			} else {
				viewHolder.del.setBackgroundResource(R.drawable.down_x);
			}
		} else {
			// GONE rather than INVISIBLE, so the row is laid out with no space kept for the
			// button.
			viewHolder.del.setVisibility(View.GONE);
		}
		return view;
	}

	class ViewHolder {
		ImageView head;
		TextView name;
		TextView sub;
		Button del;
	}

	public boolean getDelStatus() {
		return toDel;
	}

	public void setDelStatus(boolean result) {
		this.toDel = result;
	}

}
