/*
 * Shows comments as chat bubbles, picking a left or right layout for each item from its identity
 * and reusing only views of the matching type. Each row is bound either as an audio item or as a
 * text item. An audio item shows its duration, its time and a play animation while the entry is
 * flagged as shown; a text item shows its content and time. Avatars load through ImageLoader or
 * fall back to a bundled bitmap. Tapping one opens the signed-in user's own page when the
 * comment's user id is theirs, otherwise a user detail page.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.activity.NewUserDetailActivity;
import com.dravitix.player.activity.UserActivity;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.CommentInfo;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {
	private List<CommentInfo> coll;
	private LayoutInflater mInflater;
	private Context ctx;
	/**
	 * Holder of the row being bound, reassigned at the start of every getView before any of its
	 * fields is used.
	 */
	private ViewHolder viewHolder = null;
	private Bitmap headBit;// 消息头像
	/**
	 * Keeps the animation of the most recently bound playing audio row.
	 */
	private AnimationDrawable animationDrawable;
	private DisplayImageOptions options = AnimateListener.getHeadOptions();

	public ChatMsgAdapter(Context context) {
		ctx = context;
		mInflater = LayoutInflater.from(ctx);
		headBit = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.head);
	}

	public void setValue(List<CommentInfo> coll) {
		this.coll = coll;
	}

	public int getCount() {
		return coll == null ? 0 : coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		CommentInfo entity = coll.get(position);

		// Identity 2 maps to IMVT_COM_MSG (0) and the right-hand layout; every other identity maps
		// to IMVT_TO_MSG (1) and the left-hand layout.
		return entity.getIdentity() == 2 ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
	}

	/**
	 * Matches the two values getItemViewType returns, so the list only recycles a view into a row
	 * on the same side.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final CommentInfo entity = coll.get(position);
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == IMsgViewType.IMVT_TO_MSG) {
				convertView = mInflater.inflate(R.layout.item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.item_msg_text_right, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.head = (ImageView) convertView.findViewById(R.id.iv_userhead);
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvVoideSend = (TextView) convertView.findViewById(R.id.tv_send_time);
			viewHolder.create = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
			viewHolder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.audio_layout);
			viewHolder.play = (ImageView) convertView.findViewById(R.id.tv_iv);
			viewHolder.def = (ImageView) convertView.findViewById(R.id.tv_def);
			viewHolder.headCover = (ImageView) convertView.findViewById(R.id.item_head_cover);
			// The cover bitmap is decoded each time a row is inflated, not when a recycled row is
			// rebound.
			viewHolder.headCover.setImageBitmap(BitmapFactory.decodeResource(ctx.getResources(),
					R.drawable.liebiao_touxiang));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 设置内容
		String commentType = entity.getType();
		// Types "2", "4" and "11" are shown as audio, and every other type, unknown ones included,
		// shows as text. Each branch hides the other layout because a recycled row may have shown
		// either.
		if (commentType.equals("2") || commentType.equals("4") || commentType.equals("11")) {
			viewHolder.contentLayout.setVisibility(View.GONE);
			viewHolder.audioLayout.setVisibility(View.VISIBLE);
			viewHolder.create.setText(TimeUtils.getSecond(entity.getVoicetime()));
			// The entry's show flag picks the animated play icon, started here, over the static
			// default icon.
			if (entity.isShow()) {
				viewHolder.play.setVisibility(View.VISIBLE);
				viewHolder.def.setVisibility(View.GONE);
				animationDrawable = (AnimationDrawable) viewHolder.play.getDrawable();
				animationDrawable.start();
			} else {
				viewHolder.play.setVisibility(View.GONE);
				viewHolder.def.setVisibility(View.VISIBLE);
			}
			viewHolder.tvVoideSend.setText(TimeUtils.getDate(entity.getCreatetime()));
		} else {
			viewHolder.contentLayout.setVisibility(View.VISIBLE);
			viewHolder.audioLayout.setVisibility(View.GONE);
			viewHolder.tvContent.setText(entity.getContent());
			viewHolder.tvSendTime.setText(TimeUtils.getDate(entity.getCreatetime()));
		}
		if (!TextUtils.isEmpty(entity.getAvatarurl())) {
			ImageLoader.getInstance().displayImage(entity.getAvatarurl(), viewHolder.head, options,
					new AnimateListener());
		} else {
			viewHolder.head.setImageBitmap(headBit);
		}
		viewHolder.head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInfo userInfo = FileUtils.getUserInfo();
				Intent intent = new Intent();
				// An id of "0" never counts as the current user. Otherwise, a match with the
				// stored member id opens UserActivity with that user's info. Both targets receive
				// the comment's userId.
				if(!"0".equals(entity.getUserid())&& entity.getUserid().equals(userInfo.getMemberid())){
				   intent.setClass(ctx, UserActivity.class);
					intent.putExtra("user", userInfo);
				}else{
				   intent.setClass(ctx, NewUserDetailActivity.class);
				}
				intent.putExtra("userId", entity.getUserid());
				ctx.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView head;// 头像
		ImageView headCover;
		ImageView def;
		ImageView play;
		TextView create;// 创建时间
		TextView tvSendTime;
		TextView tvVoideSend;
		TextView tvContent;// 文字内容
		LinearLayout contentLayout;
		RelativeLayout audioLayout;
	}

	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;// 收到对方的消息
		int IMVT_TO_MSG = 1;
	}
}
