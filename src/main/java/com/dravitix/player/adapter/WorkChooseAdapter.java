/*
 * Backs a selectable list that shows either stars or works, depending on the type given to
 * setValue. Type 18 draws StarInfo rows, and any other type draws WorkInfo rows from the list
 * given to the one-argument setValue. Each row shows an image loaded through ImageLoader and a
 * caption. A marker is visible only on the row whose position equals the value passed to
 * setSelected. Rows reuse their views through a ViewHolder stored in the tag.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.StarInfo;
import com.dravitix.player.model.WorkInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WorkChooseAdapter extends BaseAdapter {

	class ViewHolder {
		TextView textView;
		ImageView imageView, right;
	}

	private List<WorkInfo> infos;
	private List<StarInfo> starInfos;
	private Context mContext;
	private DisplayImageOptions options;
	/**
	 * selected starts at 0, so the first row is marked until setSelected is called; type also
	 * starts at 0, which draws works.
	 */
	private int selected, type;

	public WorkChooseAdapter(Context context) {
		mContext = context;
		options = AnimateListener.getOptions();
	}

	/**
	 * The two setValue overloads fill separate lists, but only this one changes type, which
	 * decides which list is counted and drawn.
	 */
	public void setValue(List<StarInfo> list, int type) {
		this.starInfos = list;
		this.type = type;
	}

	/**
	 * Does not redraw anything; the marker moves the next time the rows are drawn.
	 */
	public void setSelected(int position) {
		this.selected = position;
	}

	@Override
	public int getCount() {
		// The count follows the same list that getView draws; e.g. type 18 with 5 stars and 3
		// works gives 5 rows.
		if (type == 18)
			return starInfos == null ? 0 : starInfos.size();
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_work, null);
			holder.textView = (TextView) convertView.findViewById(R.id.work_title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.work_icon);
			holder.right = (ImageView) convertView.findViewById(R.id.work_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows come from the list that getCount counts: stars for type 18, works otherwise.
		if (type != 18) {
			WorkInfo info = infos.get(position);
			ImageLoader.getInstance().displayImage(info.getIamgePath(), holder.imageView, options);
			if (selected == position)
				holder.right.setVisibility(View.VISIBLE);
			else
				holder.right.setVisibility(View.INVISIBLE);
			holder.textView.setText(info.getTitle());
		}
		if (type == 18) {
			StarInfo info = starInfos.get(position);
			ImageLoader.getInstance().displayImage(info.getImage(), holder.imageView, options);
			if (selected == position)
				holder.right.setVisibility(View.VISIBLE);
			else
				holder.right.setVisibility(View.INVISIBLE);
			holder.textView.setText(info.getValue());
		}
		return convertView;
	}

	public void setValue(List<WorkInfo> result) {
		this.infos = result;
	}
}
