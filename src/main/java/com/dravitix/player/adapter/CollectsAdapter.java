/*
 * Lays out one square button per play entry of a video, labelled with its number or, when that is
 * empty, its name. The button gets the chosen background when the entry's show flag is set.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitix.player.BaleApplication;
import com.dravitix.player.R;
import com.dravitix.player.model.PlayInfo;
import com.dravitix.player.model.VideoInfo;

import java.util.List;

public class CollectsAdapter extends BaseAdapter {
	private List<PlayInfo> infos;
	private Context ctx;
	private VideoInfo info;
	private int width = 0;
	private int height = 0;

	public CollectsAdapter(Context context, VideoInfo info) {
		ctx = context;
		this.info = info;
		infos = this.info.getPlayInfos();
		width = BaleApplication.getInstance().windowsWidth;
		// Button side in pixels is the screen width minus 80 dp, split into six; for example,
		// width 1080 and density 3 give (1080 - 240) / 6 = 140.
		height = (int) ((width - 80.0F * BaleApplication.getInstance().windowsDensity) / 6.0F);
	}

	public void setValue(List<PlayInfo> infos) {
		this.infos = infos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_collect, null);
			holder.button = (TextView) convertView.findViewById(R.id.item_collect_button);
			holder.button.setLayoutParams(new LinearLayout.LayoutParams(height, height));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PlayInfo play = infos.get(position);
		String title = play.getNumber();
		if (TextUtils.isEmpty(title)) {
			title = play.getName();
		}
		holder.button.setText(title);
		// One of the two backgrounds is set on each bind, so a recycled button never keeps an old
		// selection.
		if (play.isShow()) {
			holder.button.setBackgroundResource(R.drawable.choosed);
		} else {
			holder.button.setBackgroundResource(R.drawable.choose_bg);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return info.getPlayInfos().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a PlayInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView button;
		int post;
	}

}
