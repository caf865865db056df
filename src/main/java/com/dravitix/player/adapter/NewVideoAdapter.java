/*
 * Fills a grid of RecommendInfo items. Each cell shows a cover, a title, an HTML subtitle, an
 * optional duration and an optional colored label. Cells are reused through a ViewHolder in the
 * view tag, and the data comes from setValue.
 */
package com.dravitix.player.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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

public class NewVideoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<RecommendInfo> list;
	private DisplayImageOptions options;

	public NewVideoAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		options = AnimateListener.getPictureOptions();
	}

	public void setValue(List<RecommendInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero cells, so getView never reads it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_new_video_gradview, null);
			holder.head = (ImageView) convertView.findViewById(R.id.item_video_image);
			holder.name = (TextView) convertView.findViewById(R.id.item_video_title);
			holder.sub = (TextView) convertView.findViewById(R.id.item_video_subtitle);
			holder.time = (TextView) convertView.findViewById(R.id.item_video_time);
			holder.type = (TextView) convertView.findViewById(R.id.item_video_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendInfo info = list.get(position);
		holder.name.setText(info.getTitle());
		holder.sub.setText(Html.fromHtml(info.getSubtitle()));
		// A duration of exactly "0" hides the time view; any other value is shown as given, and
		// visibility is set in both branches for recycled cells.
		if ("0".equals(info.getVduration())) {
			holder.time.setVisibility(View.GONE);
		} else {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(info.getVduration());
		}
		String type = info.getLabtype();
		if (!TextUtils.isEmpty(type)) {
			// The label string holds text and an optional hex color separated by a comma.
			// "Hot,FF0000" shows "Hot" on the background "#FF0000", while "Hot" alone falls back
			// to the partly transparent black "#55000000". Color.parseColor throws
			// IllegalArgumentException when the second part is not a valid color.
			String[] types = type.split(",");
			if(types.length > 1){
				String color = "#"+types[1];
				holder.type.setBackgroundColor(Color.parseColor(color));
			}else {
				holder.type.setBackgroundColor(Color.parseColor("#55000000"));
			}
			holder.type.setText(types[0]);
		}
		// Replaces Constants.REPLACETEXT with Constants.REPLACEMOVIE in the cover URL before the
		// loader fetches it.
		String url = info.getCover().replace(Constants.REPLACETEXT, Constants.REPLACEMOVIE);
		ImageLoader.getInstance().displayImage(url, holder.head, options);
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView name;
		TextView sub;
		TextView time;
		TextView type;
	}
}
