/*
 * Binds a list of actors to rows showing name, description, like, comment and share counts and an
 * avatar, striping the rows grey and white by position. Avatars load asynchronously through
 * ImageLoader after a URL text substitution, with a progress bar passed to AnimateListener; rows
 * without an avatar show a bundled bitmap. As a SectionIndexer it offers the letters A to Z and
 * maps a letter to the first actor whose pinyin starts with it, falling back to earlier letters.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.ActorInfo;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ActorAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	LayoutInflater inflater;
	private List<ActorInfo> actorInfos;
	/**
	 * The three bitmaps are decoded once in the constructor and shared by every row.
	 */
	private Bitmap headBit;
	private Bitmap headBg;
	private Bitmap grayHeadBg;
	private int greyBg;
	private int widtBg;
	private DisplayImageOptions options = AnimateListener.getOptions();
	private String[] sectionLetters = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };

	public ActorAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		headBit = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.head_larger);
		grayHeadBg = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.chat_head);
		headBg = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.liebiao_touxiang);
		greyBg = mContext.getResources().getColor(R.color.chat_bg);
		widtBg = mContext.getResources().getColor(R.color.white);
	}

	/**
	 * Stores the list as given without notifying; the caller must call notifyDataSetChanged to
	 * redraw.
	 */
	public void setValue(List<ActorInfo> list) {
		this.actorInfos = list;
	}

	@Override
	public int getCount() {
		return actorInfos == null ? 0 : actorInfos.size();
	}

	@Override
	public ActorInfo getItem(int position) {
		return actorInfos.get(position);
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
			convertView = inflater.inflate(R.layout.item_actor, null);
			holder.head = (ImageView) convertView.findViewById(R.id.chat_head);
			holder.name = (TextView) convertView.findViewById(R.id.actor_name);
			holder.bg = (LinearLayout) convertView.findViewById(R.id.item_bg);
			holder.bar = (ProgressBar) convertView
					.findViewById(R.id.chat_progress);
			holder.number = (LinearLayout) convertView
					.findViewById(R.id.item_number_layout);
			holder.description = (TextView) convertView
					.findViewById(R.id.actor_description);
			holder.message = (TextView) convertView
					.findViewById(R.id.actor_message);
			holder.share = (TextView) convertView.findViewById(R.id.actor_share);
			holder.favour = (TextView) convertView
					.findViewById(R.id.actor_favour);
			holder.headBg = (ImageView) convertView.findViewById(R.id.header_bg);
			// Gravity is set only when a row is first inflated; recycled rows keep it.
			holder.name.setGravity(Gravity.LEFT);
			holder.description.setGravity(Gravity.LEFT);
			holder.number.setGravity(Gravity.LEFT);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ActorInfo actorInfo = actorInfos.get(position);
		holder.name.setText(actorInfo.getTruename());
		holder.description.setText(actorInfo.getDescription());
		holder.favour.setText(actorInfo.getLikes());
		holder.message.setText(actorInfo.getCommentNumber());
		holder.share.setText(actorInfo.getShareNum());
		// Before loading, the avatar URL has Constants.REPLACETEXT replaced with
		// Constants.REPLACEHEAD; an empty or null URL uses the default head bitmap instead. Both
		// branches set the image, so a recycled row never keeps the previous actor's avatar.
		if (!TextUtils.isEmpty(actorInfo.getAvatar())) {
			ImageLoader.getInstance().displayImage(
					actorInfo.getAvatar().replace(Constants.REPLACETEXT,
							Constants.REPLACEHEAD), holder.head, options,
					new AnimateListener(holder.bar));
		} else {
			holder.head.setImageBitmap(headBit);
		}
		// Even rows get the grey background and grey head frame, and odd rows get white with the
		// other frame. Both branches run on every bind because views are recycled.
		if (position % 2 == 0) {
			holder.bg.setBackgroundColor(greyBg);
			holder.headBg.setImageBitmap(grayHeadBg);
		} else {
			holder.bg.setBackgroundColor(widtBg);
			holder.headBg.setImageBitmap(headBg);
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return sectionLetters;
	}

	@Override
	public int getPositionForSection(int section) {
		// Searches from the requested letter back toward A and returns the first row whose pinyin
		// initial matches through StringUtils.match. For example, section 2 ("C") with no C names
		// but B names starting at row 5 returns 5. With no match at or before the letter it
		// returns 0. Each letter rescans the whole list, so the cost grows with letters times
		// rows.
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				String pinYin = getItem(j).getPinYin();
				if (!TextUtils.isEmpty(pinYin)
						&& StringUtils.match(pinYin.substring(0, 1)
								.toUpperCase(), String
								.valueOf(sectionLetters[i]))) {
					return j;
				}
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Always reports section 0, whatever the position.
		return 0;
	}

	class ViewHolder {
		ImageView head;
		ProgressBar bar;
		TextView name;
		TextView description;
		TextView message;
		TextView favour;
		TextView share;
		LinearLayout bg;
		LinearLayout number;
		ImageView headBg;
	}

}
