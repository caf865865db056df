/*
 * Binds a friend list to rows showing each friend's nickname, avatar, an online or offline label
 * and an unread-message badge counted from the local SQLite store. Tapping a row's avatar opens
 * the friend's detail screen, passing the model, the friend type set through setType and the
 * member id.
 */
package com.dravitix.player.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.activity.NewUserDetailActivity;
import com.dravitix.player.database.SqliteInterface;
import com.dravitix.player.database.SqliteManager;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.FriendModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FriendAdapter extends BaseAdapter {

	private List<FriendModel> list;
	private Context context;
	/**
	 * Sent as the friendType extra; stays 0 unless setType is called before a tap.
	 */
	private int type = 0;
	private SqliteInterface sqlite;
	private DisplayImageOptions options;

	public FriendAdapter(Context con) {
		this.context = con;
		options = AnimateListener.getOptions();
		sqlite = SqliteManager.getSqliteManager();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public void setValue(List<FriendModel> values) {
		this.list = values;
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_friend, null);
			holder.image = (ImageView) view.findViewById(R.id.item_friend_icon);
			holder.indexTv = (TextView) view.findViewById(R.id.item_frined_title);
			holder.itemTv = (TextView) view.findViewById(R.id.item_frined_name);
			holder.unRead = (TextView) view.findViewById(R.id.item_friend_unread);
			holder.state = (TextView) view.findViewById(R.id.item_frined_state);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final FriendModel model = list.get(position);
		holder.itemTv.setText(model.getNick());
		String url = model.getHeadface();
		ImageLoader.getInstance().displayImage(url, holder.image, options);
		// Queried from the database on every bind, so the badge shows the stored count each time
		// the row is drawn; a count of 0 or less hides it.
		int number = sqlite.getUnChatNumber(model.getMemberid());
		if (number > 0) {
			holder.unRead.setVisibility(View.VISIBLE);
			holder.unRead.setText(number + "");
		} else {
			holder.unRead.setVisibility(View.GONE);
		}
		// State 1 shows the online label; any other value shows offline.
		if (model.getState() == 1) {
			holder.state.setText("[在线]");
		} else {
			holder.state.setText("[离线]");
		}
		holder.indexTv.setVisibility(View.GONE);
		// A new listener is attached on each bind so a recycled row opens the friend it currently
		// shows, not the one it was created for.
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startToDetail(model);
			}
		});
		return view;
	}

	public void setType(int type) {
		this.type = type;
	}

	private class ViewHolder {
		ImageView image;
		TextView itemTv;
		TextView state;
		TextView indexTv;
		TextView unRead;
	}

	/**
	 * The context must be an Activity or the cast throws; the result returns to that Activity's
	 * onActivityResult with request code 11111.
	 */
	private void startToDetail(FriendModel model) {
		Intent intent = new Intent();
		intent.setClass(context, NewUserDetailActivity.class);
		intent.putExtra("model", model);
		intent.putExtra("friendType", type);
		intent.putExtra("userId", model.getMemberid());
		((Activity) context).startActivityForResult(intent, 11111);
	}
}
