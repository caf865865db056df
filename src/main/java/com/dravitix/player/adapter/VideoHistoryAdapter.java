/*
 * Backs a list of watch-history rows, one per VideoHistory passed to setValue, showing each
 * entry's title and a progress label derived from its stored time. Row views are recycled through
 * a ViewHolder kept in the view's tag.
 */
package com.dravitix.player.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.model.VideoHistory;
import com.dravitix.player.utils.TimeUtils;

import java.util.List;

public class VideoHistoryAdapter extends BaseAdapter {
	List<VideoHistory> histories;
	LayoutInflater inflater;

	public VideoHistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setValue(List<VideoHistory> list) {
		this.histories = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn before setValue.
		return histories == null ? 0 : histories.size();
	}

	@Override
	public Object getItem(int position) {
		return histories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Looking up the two TextViews once per inflated row and tagging the holder lets recycled
		// rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_video_history, null);
			holder.time = (TextView) convertView
					.findViewById(R.id.item_video_history_time);
			holder.title = (TextView) convertView
					.findViewById(R.id.item_video_history_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		VideoHistory info = histories.get(position);

		holder.title.setText(info.getTitle());
		long time = info.getTime();

		// A time of exactly 1 gets its own fixed label; values below 6000 get a second fixed
		// label, and larger values get a prefix followed by the text from TimeUtils.getTime.
		if (time == 1) {
			holder.time.setText("已看完");
		} else if (time < 6000) {
			holder.time.setText("观看小于1分钟");
		} else {
			holder.time.setText("观看到" + TimeUtils.getTime(time));
		}
		return convertView;
	}

	class ViewHolder {
		TextView title, time;
	}
}
