/*
 * Turns a list of FootModel timeline entries into rows of item_user_dymi, each with a date header,
 * an entry body and its comments. getView reuses one ViewHolder per row and shows a header only
 * when an entry's createtime differs from the entry before it. It then hands off to showInfo,
 * which hides the voice frame, photo and description and re-shows the parts that timeline_type 1
 * to 5 uses. showInfo also loads thumbnails through ImageLoader and adds one clickable TextView
 * per comment, built by formatText. DelLintener records the tapped comment's entry in the position
 * and model fields, and the QuickAction listener later passes them to UserDynamicActivity, so that
 * path needs mContext to be a UserDynamicActivity.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.activity.NewUserDetailActivity;
import com.dravitix.player.activity.PhotoBlackActivity;
import com.dravitix.player.activity.UserActivity;
import com.dravitix.player.activity.UserDynamicActivity;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.CommentInfo;
import com.dravitix.player.model.FootModel;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.utils.BitMapUtils;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.widget.ActionItem;
import com.dravitix.player.widget.QuickAction;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

public class DynamicAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Decoded once in the constructor and shared as the type icon by every row of types 1, 2 and
	 * 4.
	 */
	private Bitmap textBit;
	private UserInfo userInfo;
	/**
	 * Replacements for Constants.REPLACETEXT in file paths; onlyImage puts the height segment
	 * before the width, otherImage the reverse.
	 */
	private String onlyImage,otherImage;
	/**
	 * Type icon shared by rows of types 3 and 5.
	 */
	private Bitmap photoBit;
	private int blackColor;
	private List<FootModel> models;
	/**
	 * The most recent popup, kept so a nickname tap can dismiss it.
	 */
	private QuickAction quickAction;
	/**
	 * Written by DelLintener and read by listener: the index of the entry whose comment was
	 * tapped.
	 */
	private int position;
	/**
	 * The entry at position, handed to UserDynamicActivity together with it.
	 */
	private FootModel model;
	/**
	 * Holds only the last animation started in showInfo.
	 */
	private AnimationDrawable animationDrawable;
	
	public DynamicAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		textBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.foot_pinglun);
		photoBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.zhaopian);
		blackColor = mContext.getResources().getColor(R.color.black);
		
		// Converts the 300 x 225 dp thumbnail box to pixels; where dip2px doubles its input,
		// onlyImage ends in "/thumb/450/600" and otherImage in "/thumb/600/450".
		int onlyWidth = CommontUtils.dip2px(context, 300);
		int onlyHeight = CommontUtils.dip2px(context, 225);
		
		onlyImage = Constants.REPLACETEXT+"/thumb/"+onlyHeight+"/"+onlyWidth;
		otherImage = Constants.REPLACETEXT+"/thumb/"+onlyWidth+"/"+onlyHeight;
		
		options = AnimateListener.getPictureOptions();

		// Read once; DelLintener compares its member id with each comment's fromId to decide
		// whether to offer the delete item.
		userInfo = FileUtils.getUserInfo();
	}

	@Override
	public int getCount() {
		// Stays 0 until setValue supplies a non-null list.
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up views only for a new row; recycled rows take the holder back from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_user_dymi, null);
			holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.foot_audio_time_layout);
			holder.time = (TextView) convertView.findViewById(R.id.foot_time);
			holder.des = (TextView) convertView.findViewById(R.id.foot_des);
			holder.month = (TextView) convertView.findViewById(R.id.foot_month);
			holder.typeImage = (ImageView) convertView.findViewById(R.id.foot_type);
			holder.audioTime = (TextView) convertView.findViewById(R.id.foot_audio_time);
			holder.photoImage = (ImageView) convertView.findViewById(R.id.foot_photo_image);
			holder.playDef = (ImageView) convertView.findViewById(R.id.foot_def);
			holder.playIng = (ImageView) convertView.findViewById(R.id.foot_iv);
			holder.desLayout = (LinearLayout) convertView.findViewById(R.id.des_back_layout);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A local, not the field the QuickAction listener hands on: that one is the row whose
		// comment was tapped, not the row bound most recently.
		FootModel model = models.get(position);
		
		// createtime must be non-null, since it is compared with equals below.
		String da = model.getCreatetime();
		if(position == 0){	
			showTime(holder,da,model);	
		}else if(position > 0){
			String lastDa = models.get(position -1).getCreatetime();
			// Hides the header when the date repeats, so a run of entries shares one header; with
			// createtimes "05-12", "05-12", "06-01", rows 0 and 2 show a header and row 1 does
			// not.
			if(da.equals(lastDa)){
				holder.month.setVisibility(View.GONE);
				holder.time.setVisibility(View.GONE);
			}else{
				showTime(holder,da,model);
			}
		}		
		showInfo(holder, model);
		return convertView;
	}

	/**
	 * Sets both header views' visibility on every call, because a recycled row may still carry the
	 * hidden state from another position.
	 */
	private void showTime(ViewHolder holder,String da,FootModel model) {		
		// This literal fills only the time view and hides the month.
		if("今天".equals(da)){
			holder.month.setVisibility(View.GONE);
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(da);
		}else{
			holder.month.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
			// Splits on "-" so that "A-B" puts A in month and B in time; a string without a dash
			// goes whole into time.
			String[] date = da.split("-");
			if(date != null && date.length > 1){
				holder.time.setText(date[1]);
				holder.month.setText(date[0]);
			}else{
				holder.time.setText(da);
			}
		}
	}
	
	/**
	 * The first three lines reset the views that vary by type, because a recycled row may still
	 * show them from another entry.
	 */
	private void showInfo(ViewHolder holder, FootModel model) {
		holder.frameLayout.setVisibility(View.GONE);
		holder.photoImage.setVisibility(View.GONE);
		holder.des.setVisibility(View.GONE);
		// Only types 1 to 5 set typeImage and desLayout; each branch also rebuilds or hides the
		// comment list.
		if(model.getTimeline_type() == 1){
			holder.des.setVisibility(View.VISIBLE);
			holder.typeImage.setImageBitmap(textBit);
			holder.des.setText(model.getValue());
			if(model.getCommentInfos() != null && model.getCommentInfos().size() > 0){
				holder.desLayout.setVisibility(View.VISIBLE);
				// Clearing before adding keeps a recycled row from stacking the comments of
				// earlier entries.
				holder.desLayout.removeAllViews();
				for (int i = 0; i < model.getCommentInfos().size(); i++) {
					CommentInfo commentInfo = model.getCommentInfos().get(i);
					TextView textView = new TextView(mContext);
					textView.setTextColor(blackColor);
					formatText(commentInfo, textView);
					holder.desLayout.addView(textView);
				}
			}else{
				holder.desLayout.setVisibility(View.GONE);	
			}			
		}
		// Type 2 shows the voice frame, and the description only when value is non-empty.
		if(model.getTimeline_type() == 2){
			holder.frameLayout.setVisibility(View.VISIBLE);
			holder.typeImage.setImageBitmap(textBit);
			if(!TextUtils.isEmpty(model.getValue())){
				holder.des.setVisibility(View.VISIBLE);
				holder.des.setText(model.getValue());
			}
			holder.desLayout.setVisibility(View.VISIBLE);
			// Appends a double quote to the length, so a voiceTime of 12 shows as 12".
			holder.audioTime.setText(model.getVoiceTime()+"\"");			
			if(model.getCommentInfos() != null && model.getCommentInfos().size() > 0){
				holder.desLayout.setVisibility(View.VISIBLE);
				holder.desLayout.removeAllViews();
				for (int i = 0; i < model.getCommentInfos().size(); i++) {
					CommentInfo commentInfo = model.getCommentInfos().get(i);
					TextView textView = new TextView(mContext);
					textView.setTextColor(blackColor);
					formatText(commentInfo, textView);
					holder.desLayout.addView(textView);
				}
			}else{
				holder.desLayout.setVisibility(View.GONE);	
				holder.audioTime.setTextColor(blackColor);
			}
		}
		// Type 3 is photo-only, with the onlyImage thumbnail size.
		if(model.getTimeline_type() == 3){
			holder.photoImage.setVisibility(View.VISIBLE);
			holder.desLayout.setVisibility(View.VISIBLE);
			holder.typeImage.setImageBitmap(photoBit);
			// Swaps the REPLACETEXT marker in the stored path for the thumbnail segment; the
			// viewer opened by start2Pic gets the unmodified path.
			String url = model.getFilePath().replace(Constants.REPLACETEXT, onlyImage);
			
			ImageLoader.getInstance().displayImage(url, holder.photoImage, options);
			// The model in the tag is how the single shared start2Pic listener knows which entry's
			// photo was tapped.
			holder.photoImage.setTag(model);
            holder.photoImage.setOnClickListener(start2Pic);
			if(model.getCommentInfos() != null && model.getCommentInfos().size() > 0){
				holder.desLayout.setVisibility(View.VISIBLE);
				holder.desLayout.removeAllViews();
				for (int i = 0; i < model.getCommentInfos().size(); i++) {
					CommentInfo commentInfo = model.getCommentInfos().get(i);
					TextView textView = new TextView(mContext);
					textView.setTextColor(blackColor);
					formatText(commentInfo, textView);
					holder.desLayout.addView(textView);
				}
			}else{
				holder.desLayout.setVisibility(View.GONE);	
			}
		}
		// Type 4 shows text and a photo, using the otherImage size.
		if(model.getTimeline_type() == 4){
			holder.des.setVisibility(View.VISIBLE);
			holder.photoImage.setVisibility(View.VISIBLE);
			holder.typeImage.setImageBitmap(textBit);
			holder.desLayout.setVisibility(View.VISIBLE);
			holder.des.setText(model.getValue());
			String url = model.getFilePath().replace(Constants.REPLACETEXT, otherImage);

			holder.photoImage.setTag(model);
			holder.photoImage.setOnClickListener(start2Pic);
			
			ImageLoader.getInstance().displayImage(url, holder.photoImage, options);
			if(model.getCommentInfos() != null && model.getCommentInfos().size() > 0){
				holder.desLayout.removeAllViews();
				holder.desLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < model.getCommentInfos().size(); i++) {
					CommentInfo commentInfo = model.getCommentInfos().get(i);
					TextView textView = new TextView(mContext);
					textView.setTextColor(blackColor);
					formatText(commentInfo, textView);
					holder.desLayout.addView(textView);
				}
			}else{
				holder.desLayout.setVisibility(View.GONE);	
			}			
		}
		// Type 5 shows a photo with the voice frame, using the otherImage size.
		if(model.getTimeline_type() == 5){
			holder.frameLayout.setVisibility(View.VISIBLE);
			holder.photoImage.setVisibility(View.VISIBLE);
			holder.audioTime.setText(model.getVoiceTime()+"\"");
			holder.typeImage.setImageBitmap(photoBit);
			
			String url = model.getFilePath().replace(Constants.REPLACETEXT, otherImage);
			
			ImageLoader.getInstance().displayImage(url, holder.photoImage, options);
			holder.photoImage.setTag(model);
            holder.photoImage.setOnClickListener(start2Pic);
			if(model.getCommentInfos() != null && model.getCommentInfos().size() > 0){			
				holder.desLayout.setVisibility(View.VISIBLE);
				holder.desLayout.removeAllViews();
				for (int i = 0; i < model.getCommentInfos().size(); i++) {
					CommentInfo commentInfo = model.getCommentInfos().get(i);
					TextView textView = new TextView(mContext);
					textView.setTextColor(blackColor);
					formatText(commentInfo, textView);
					holder.desLayout.addView(textView);
				}
			}else{
				holder.desLayout.setVisibility(View.GONE);
			}
		}
		// isShow chooses between the running animation and the idle icon; the cast needs foot_iv's
		// drawable to be an AnimationDrawable.
		if(model.isShow()){
			holder.playIng.setVisibility(View.VISIBLE);
			holder.playDef.setVisibility(View.GONE);
			animationDrawable = (AnimationDrawable) holder.playIng.getDrawable();
			animationDrawable.start();
		}else{
			holder.playIng.setVisibility(View.GONE);
			holder.playDef.setVisibility(View.VISIBLE);
		}
		
	}

	class ViewHolder {
		FrameLayout frameLayout;
		TextView time;
		TextView des;
		TextView month;
		ImageView typeImage;
		TextView audioTime;
		ImageView photoImage;
		ImageView playDef;
		ImageView playIng;
		LinearLayout desLayout;

	}
	
	/**
	 * Keeps the caller's list reference and does not refresh the list itself.
	 */
	public void setValue(List<FootModel> footModels){
		models = footModels;
	}
	
	/**
	 * Action id 1 copies the stored position and model into UserDynamicActivity and opens its
	 * input; any other id does nothing here.
	 */
	QuickAction.OnActionItemClickListener listener = new QuickAction.OnActionItemClickListener() {

		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			switch (actionId) {
			case 1:
				((UserDynamicActivity)mContext).writeIndex = position;
				((UserDynamicActivity)mContext).model = model;
				((UserDynamicActivity)mContext).showInput();
				break;
			}
		}
	};
	
	/**
	 * Expects the clicked view's tag to be a CommentInfo.
	 */
	class DelLintener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			CommentInfo info = (CommentInfo) v.getTag();
			String fId = info.getFromId();
			// The comment action answers the entry whose comments hold the tapped one.
			for (int i = 0; i < models.size(); i++) {
				// contains matches with equals; if several entries match, the last one wins.
				if (models.get(i).getCommentInfos() != null && models.get(i).getCommentInfos().contains(info)) {
					position = i;
					model = models.get(i);
				}
			}
			
			// Builds a new popup on each tap; the delete item (id 2) appears only when the
			// comment's fromId is non-empty and equals the current member id.
			quickAction = new QuickAction(mContext, 0);
			if (!TextUtils.isEmpty(fId) && userInfo.getMemberid().equals(fId)) {
				quickAction.addActionItem(new ActionItem(2, "删除"));
			}			
			quickAction.addActionItem(new ActionItem(1, "评论"));
			quickAction.show(v);
			 quickAction.setOnActionItemClickListener(listener);
		}
	
	}
	
	/**
	 * Builds either "from:content" or "fromNick回复toNick content", then makes the nicknames
	 * clickable spans; "Ann" and "hi" give "Ann:hi" with a span over 0..3.
	 */
	private void formatText(CommentInfo info,TextView textView){
		String from = info.getFromNick();
		if(TextUtils.isEmpty(from)){
			// This fallback name is used only in the "from:content" form and gets no span, because
			// the span below needs a non-empty fromNick.
			from = "游客";
		}
		
		String text = from +":"+info.getContent();
		// toId is also checked against the literal string "null", which counts as no reply target.
		if (!TextUtils.isEmpty(info.getToId()) && !"null".equals(info.getToId())) {
			text = info.getFromNick() +"回复"+ info.getToNick()+" "+info.getContent();
		}
		SpannableString sp = new SpannableString(text);
		int fristLength = 0;
		int secondLength = 0;
		if(!TextUtils.isEmpty(info.getFromNick())){
			 fristLength = info.getFromNick().length();
			sp.setSpan(new WeiboAtClickSpan(info.getFromId(), info.getFromNick()), 0,fristLength , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Only the reply form names the to nick; the "nick:content" form has no span for it.
		if(!TextUtils.isEmpty(info.getToNick()) && !TextUtils.isEmpty(info.getToId()) && !"null".equals(info.getToId())){
			 secondLength = info.getToNick().length();
			// Offset 2 skips the two characters of "回复", e.g. "Ann回复Bob" puts Bob at 5..8.
			sp.setSpan(new WeiboAtClickSpan(info.getToId(), info.getToNick()), fristLength+2,  fristLength + secondLength + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		textView.setText(sp);
		// Without LinkMovementMethod the ClickableSpans would not receive taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * 可点击的昵称，点击后进入对应用户的页面
	 */
	class WeiboAtClickSpan extends ClickableSpan {
		private String id;
		private String nick;

		public WeiboAtClickSpan(String id,String nick) {
			this.id = id;
			this.nick = nick;
		}

		@Override
		public void onClick(View arg0) {
			// Re-reads the user info on each tap rather than using the adapter's copy.
			UserInfo userInfo = FileUtils.getUserInfo();
			Intent intent = new Intent();
			// Opens UserActivity for the current user's own id, excluding "0"; any other id opens
			// NewUserDetailActivity, and both get userId and nick.
			if(!"0".equals(id) && id != null && id.equals(userInfo.getMemberid())){
				intent.setClass(mContext, UserActivity.class);
				intent.putExtra("user", userInfo);
			}else{
				intent.setClass(mContext, NewUserDetailActivity.class);
			}
			intent.putExtra("userId", id);
			intent.putExtra("nick", nick);
			mContext.startActivity(intent);
			if(quickAction != null){
				quickAction.dismiss();
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);// 用来去掉下划线的
			// Draws the nickname opaque, in the RGB colour 0, 71, 112.
			ds.setARGB(255, 0, 71, 112);
		}
	}
	 /**
	  * Shared by the photos of types 3 to 5; relies on showInfo having put the FootModel in the
	  * view's tag.
	  */
	 View.OnClickListener start2Pic = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FootModel model = (FootModel) v.getTag();
				start2Picture(model.getFilePath());
			}
		};
	
	/**
	 * Passes the path to PhotoBlackActivity under the "uri" extra.
	 */
	private void start2Picture(String url) {
		Intent intent = new Intent();
		intent.setClass(mContext, PhotoBlackActivity.class);
		intent.putExtra("uri", url);
		mContext.startActivity(intent);
	}
	
	/**
	 * Replaces a loaded image with a rounded-corner copy from BitMapUtils; a null bitmap leaves
	 * the view unchanged.
	 */
	class ImageListener extends SimpleImageLoadingListener{

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			if(loadedImage != null){
				Bitmap rounBitmap = BitMapUtils.getRoundCornerImage(loadedImage);
				((ImageView)view).setImageBitmap(rounBitmap);
			}
		}
	}
}
