/*
 * Binds chat messages to rows, drawing each on the left or right side by its showType with the
 * sender's avatar and text, plus a send time under every message. The caller supplies the list
 * through setValue and then refreshes the list view.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.ChatModel;
import com.dravitix.player.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FriendChatAdapter extends BaseAdapter {

	private Context mContext;
	private DisplayImageOptions options;
	private List<ChatModel> chatModels;

	public FriendChatAdapter(Context context) {
		this.mContext = context;
		options = AnimateListener.getOptions();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is requested before setValue supplies one.
		return chatModels != null ? chatModels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return chatModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so a row's id changes when messages are inserted before
		// it.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_friend_chat, null);
			holder = new ViewHolder();
			holder.leftLayout = (RelativeLayout) view.findViewById(R.id.item_friend_chat_left);
			holder.rightLayout = (RelativeLayout) view.findViewById(R.id.item_friend_chat_right);
			holder.leftText = (TextView) view.findViewById(R.id.friend_chat_left_text);
			holder.leftImage = (ImageView) view.findViewById(R.id.friend_chat_left_icon);
			holder.rightText = (TextView) view.findViewById(R.id.friend_chat_right_text);
			holder.sendTime = (TextView) view.findViewById(R.id.friend_chat_time);
			holder.rightImage = (ImageView) view.findViewById(R.id.friend_chat_right_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ChatModel model = chatModels.get(position);
		// showType 1 uses the left bubble and 2 the right one, hiding the other side that a
		// recycled row may still show; any other value changes neither layout nor text.
		if (model.getShowType() == 1) {
			holder.leftLayout.setVisibility(View.VISIBLE);
			holder.rightLayout.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(model.getImageUrl(), holder.leftImage, options);
			holder.leftText.setText(model.getBody());
		}
		if (model.getShowType() == 2) {
			holder.leftLayout.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(model.getImageUrl(), holder.rightImage, options);
			holder.rightText.setText(model.getBody());
		}
		// Set for every showType, from the model's createTime as formatted by TimeUtils.getMS.
		holder.sendTime.setText(TimeUtils.getMS(model.getCreateTime()));
		return view;
	}

	public void setValue(List<ChatModel> chatModels) {
		this.chatModels = chatModels;
	}

	class ViewHolder {
		RelativeLayout leftLayout;
		RelativeLayout rightLayout;
		TextView leftText;
		ImageView leftImage;
		TextView rightText;
		TextView sendTime;
		ImageView rightImage;
	}
}
