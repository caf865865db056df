/*
 * Shows RecommendInfo items as rows with a cover image, a title and an optional HTML subtitle,
 * reusing rows through a ViewHolder stored in the view tag. The list comes from setValue. Covers
 * load through the image loader with shared display options and a new AnimateListener per request.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.RecommendInfo;
import com.dravitix.player.utils.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MovieAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<RecommendInfo> movieInfos;
	private Context context;
	private DisplayImageOptions options;

	public MovieAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		// Built once and shared by every cover request from this adapter.
		options = AnimateListener.getPictureOptions();
	}

	public void setValue(List<RecommendInfo> list) {
		this.movieInfos = list;
	}

	@Override
	public int getCount() {
		// Until setValue supplies a list, or if it supplies null, the adapter reports no rows.
		return movieInfos == null ? 0 : movieInfos.size();
	}

	@Override
	public RecommendInfo getItem(int position) {
		return movieInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_movielist, null);
			// Set only when a row is first inflated; recycled rows keep it.
			convertView.setBackgroundResource(R.drawable.search_movie);
			holder.head = (ImageView) convertView.findViewById(R.id.item_movie_ic);
			holder.name = (TextView) convertView.findViewById(R.id.item_movie_name);
			holder.sub = (TextView) convertView.findViewById(R.id.item_movie_sub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendInfo recom = movieInfos.get(position);
		holder.name.setText(recom.getTitle());
		// The subtitle is parsed as HTML, so markup in it is rendered rather than shown as text.
		// An empty subtitle leaves the view untouched.
		if (!TextUtils.isEmpty(recom.getSubtitle())) {
			holder.sub.setText(Html.fromHtml(recom.getSubtitle()));
		}
		if (!TextUtils.isEmpty(recom.getCover())) {
			// The cover URL is rewritten by replacing Constants.REPLACETEXT with
			// Constants.REPLACEMOVIE before loading; an empty cover skips the request.
			ImageLoader.getInstance().displayImage(recom.getCover().replace(Constants.REPLACETEXT, Constants.REPLACEMOVIE), holder.head, options, new AnimateListener());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView name;
		TextView sub;
	}
}
