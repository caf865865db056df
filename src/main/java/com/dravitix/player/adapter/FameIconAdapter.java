/*
 * Shows FameModel entries as square cells, each with a nickname, a count and an avatar loaded
 * through ImageLoader. Every cell shares one size, which is worked out from the screen width in
 * the constructor. setType picks which count is shown, and setValue supplies the list; neither
 * refreshes the view.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.player.BaleApplication;
import com.dravitix.player.R;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.FameModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FameIconAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private List<FameModel> list;
	private int type;
	private FrameLayout.LayoutParams params;

	public FameIconAdapter(Context context) {
		mContext = context;
		options = AnimateListener.getPictureOptions();
		inflater = LayoutInflater.from(mContext);
		// Splits the screen width, less 4 dp, into three equal cells; 1080 px at density 3 gives
		// (1080 - 12) / 3 = 356 px.
		int width = (int) ((BaleApplication.getInstance().windowsWidth - 4 * BaleApplication.getInstance().windowsDensity) / 3);
		// Width and height are equal, so each avatar is square.
		params = new FrameLayout.LayoutParams(width, width);
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_fame, null);
			holder.leftIcon = (ImageView) convertView.findViewById(R.id.item_fame_left);
			holder.nick = (TextView) convertView.findViewById(R.id.item_fame_nick);
			holder.like = (TextView) convertView.findViewById(R.id.item_fame_like);

			// One shared params object, applied only when a row is first inflated.
			holder.leftIcon.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FameModel model = list.get(position);
		holder.nick.setText(model.getNick());
		// Type 3 shows the dislike count and every other type shows bylike.
		if (type == 3) {
			holder.like.setText(model.getDislike());
		} else {
			holder.like.setText(model.getBylike());
		}
		ImageLoader.getInstance().displayImage(model.getHeadface(), holder.leftIcon, options);
		return convertView;
	}

	public void setValue(List<FameModel> result) {
		list = result;
	}

	public void setType(int type) {
		this.type = type;
	}

	class ViewHolder {
		ImageView leftIcon;
		TextView nick;
		TextView like;
	}
}
