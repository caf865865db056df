/*
 * Turns FavoriteInfo entries into item_favorite_actor rows, showing a name, the likes, comment and
 * share counts, and an avatar. The avatar loads at head size while the row's progress bar is
 * handed to AnimateListener. Without an avatar the row shows a shared default bitmap. delStatus
 * shows the delete button on every row, and each item's isDel picks its background. setValue and
 * setDelStatus only store values and do not refresh the list.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.FavoriteInfo;
import com.dravitix.player.utils.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FavoriteActorAdapter extends BaseAdapter {
	private Context mContext;
	List<FavoriteInfo> mList;
	private DisplayImageOptions options = AnimateListener.getOptions();
	LayoutInflater inflater;
	/**
	 * Decoded once and reused by every row that has no avatar.
	 */
	private Bitmap headBit;
	boolean delStatus = false;

	public FavoriteActorAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		headBit = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.head_larger);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_favorite_actor, null);
			holder.head = (ImageView) convertView.findViewById(R.id.chat_head);
			holder.name = (TextView) convertView.findViewById(R.id.actor_name);
			holder.bg = (LinearLayout) convertView.findViewById(R.id.item_bg);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.chat_progress);
			holder.number = (LinearLayout) convertView.findViewById(R.id.item_number_layout);
			holder.description = (TextView) convertView.findViewById(R.id.actor_description);
			holder.message = (TextView) convertView.findViewById(R.id.actor_message);
			holder.share = (TextView) convertView.findViewById(R.id.actor_share);
			holder.favour = (TextView) convertView.findViewById(R.id.actor_favour);
			holder.headBg = (ImageView) convertView.findViewById(R.id.header_bg);
			// Alignment is fixed for all rows, so it is set once at inflation rather than on each
			// bind.
			holder.name.setGravity(Gravity.LEFT);
			holder.description.setGravity(Gravity.LEFT);
			holder.number.setGravity(Gravity.LEFT);
			holder.del = (Button) convertView.findViewById(R.id.actor_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FavoriteInfo actorInfo = mList.get(position);

		holder.name.setText(actorInfo.getTruename());
		holder.favour.setText(actorInfo.getLikes());
		holder.message.setText(actorInfo.getComment_number());
		holder.share.setText(actorInfo.getShare_number());

		// Both branches set the button's visibility, because recycled rows keep whatever state
		// they had.
		if (delStatus) {
			holder.del.setVisibility(View.VISIBLE);
			if (actorInfo.isDel()) {
				holder.del.setBackgroundResource(R.drawable.down_d);
			} else {
				holder.del.setBackgroundResource(R.drawable.down_x);
			}
		} else {
			holder.del.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(actorInfo.getAvatar())) {
			// Swaps the REPLACETEXT marker for the head-size segment and passes the progress bar
			// to AnimateListener.
			ImageLoader.getInstance().displayImage(actorInfo.getAvatar().replace(Constants.REPLACETEXT, Constants.REPLACEHEAD),
					holder.head, options, new AnimateListener(holder.bar));
		} else {
			// Setting the default keeps a recycled row from showing another actor's avatar.
			holder.head.setImageBitmap(headBit);
		}

		return convertView;
	}

	public void setValue(List<FavoriteInfo> actorInfos) {
		mList = actorInfos;
	}

	/**
	 * Stores the flag only; rows change on their next bind.
	 */
	public void setDelStatus(boolean status) {
		delStatus = status;
	}

	public boolean getDelStatus() {
		return delStatus;
	}

	class ViewHolder {
		ImageView head;
		TextView name;
		LinearLayout bg;
		ProgressBar bar;
		LinearLayout number;
		TextView description;
		TextView message;
		TextView favour;
		TextView share;
		ImageView headBg;
		Button del;
	}

}
