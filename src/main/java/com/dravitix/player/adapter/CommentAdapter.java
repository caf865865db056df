/*
 * Binds a list of CommentInfo rows to the views of an Android list. Each row shows either a text
 * body or an audio bar with its duration, plus a send time, a user name and an avatar. getView
 * inflates or recycles a row, caches its child views in a ViewHolder stored as the view tag, then
 * fills them from the entity at that position. Avatars load through the shared ImageLoader with
 * head options and a listener that rounds their corners on success. Until setValue supplies a
 * list, getCount reports zero rows.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.CommentInfo;
import com.dravitix.player.utils.BitMapUtils;
import com.dravitix.player.utils.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Context ctx;
	private List<CommentInfo> coll;
	private LayoutInflater mInflater;
	/**
	 * Refers to the holder of whichever row was bound last; getView reassigns it at the start of
	 * every call, so it only describes the row being bound in that call.
	 */
	private ViewHolder viewHolder = null;
	private AnimationDrawable animationDrawable;
	/**
	 * Decoded once here and reused for every row whose avatar URL is empty or null.
	 */
	private Bitmap headBit;
	private DisplayImageOptions options = AnimateListener.getHeadOptions();
	
	public CommentAdapter(Context context){
	  	this.ctx = context;
    	this.mInflater = LayoutInflater.from(ctx);
    	headBit = BitmapFactory.decodeResource(ctx.getResources(), 
    			R.drawable.head);
	}

	@Override
	public int getCount() {
		// A list that was never set counts as zero rows, so getView is not asked for any position.
		return coll==null?0:coll.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only freshly inflated rows look up their children; a recycled row reuses the holder kept
		// in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_commentl, null);
			viewHolder = new ViewHolder();
			viewHolder.head = (ImageView) convertView.findViewById(R.id.iv_commenthead);
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_commnet_time);
			viewHolder.tvCreate = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_commnet_des);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_commnet_name);
			viewHolder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.audio_layout);
			viewHolder.play = (ImageView) convertView.findViewById(R.id.tv_iv);
			viewHolder.def = (ImageView) convertView.findViewById(R.id.tv_def);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 显示方式
		final CommentInfo entity = coll.get(position);
		// Types "2" and "4" hide the text body and show the audio layout with the voice time;
		// every other type, including a null type, shows the content text instead.
		if("2".equals(entity.getType())||"4".equals(entity.getType())){
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.audioLayout.setVisibility(View.VISIBLE);
			viewHolder.tvCreate.setText(TimeUtils.getSecond(entity.getVoicetime()));
			// While isShow is true, the play image is shown and its drawable is cast to
			// AnimationDrawable and started, so that image must carry an animation drawable;
			// otherwise the static def image takes its place.
			if(entity.isShow()){
				viewHolder.play.setVisibility(View.VISIBLE);
				viewHolder.def.setVisibility(View.GONE);
				animationDrawable = (AnimationDrawable) viewHolder.play.getDrawable();
				animationDrawable.start();
			}else{
				viewHolder.play.setVisibility(View.GONE);
				viewHolder.def.setVisibility(View.VISIBLE);
			}
		}else{
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.audioLayout.setVisibility(View.GONE);
			viewHolder.tvContent.setText(entity.getContent());
		}
		viewHolder.tvSendTime.setText(TimeUtils.getSendTime(entity.getCreatetime()));
		viewHolder.name.setText(entity.getUsername());
		// A non-empty URL loads asynchronously through the listener; an empty or null URL cancels
		// any load still pending for this recycled row and sets the default head bitmap at once.
		if(!TextUtils.isEmpty(entity.getAvatarurl()))
			ImageLoader.getInstance().displayImage(entity.getAvatarurl(), 
					viewHolder.head, options, listener);
		else{
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.head);
			viewHolder.head.setImageBitmap(headBit);
		}
		return convertView;
	}
	
	/**
	 * Only onLoadingComplete acts: it sets the target view to the result of
	 * BitMapUtils.getRoundCornerImage on the loaded bitmap, while the started, failed and
	 * cancelled callbacks leave the view as the loader left it.
	 */
	ImageLoadingListener listener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			((ImageView)view).setImageBitmap(BitMapUtils.getRoundCornerImage(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
	};

	class ViewHolder {
		RelativeLayout audioLayout;
		ImageView head,play,def;
		TextView tvSendTime,tvCreate;
		TextView name;
		TextView tvContent;
	}

	/**
	 * Keeps the caller's list reference itself, so later changes to that list show up the next
	 * time rows are bound.
	 */
	public void setValue(List<CommentInfo> allList) {
		this.coll = allList;
	}
}
