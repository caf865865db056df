/*
 * Binds a list of MenuInfo entries to menu rows, each with an icon, a title and a background, plus
 * extra avatar state for the login and Weibo entries. getView reuses rows through a ViewHolder
 * kept in the view tag. It then calls showInfo, which picks the icon by menu id. For the login and
 * Weibo entries, showInfo reads the UserInfo passed to setUserInfo to show a nickname, a remote
 * avatar and a small badge for the login type. The row whose position equals the value given to
 * setPosotion gets the highlight background, and every other row is set to transparent. Remote
 * avatars go through the shared listener, which rounds their corners once they have loaded.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.model.MenuInfo;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.utils.BitMapUtils;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

	/**
	 * Position of the highlighted row. It starts at 0, so the first row is highlighted until
	 * setPosotion is called.
	 */
	private int index;
	private List<MenuInfo> menuInfos;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * A square of 50 dp converted to pixels, applied to the avatar and its ring on the login row.
	 */
	private FrameLayout.LayoutParams params;
	/**
	 * Read by showInfo for the LOGIN and WEIBO entries, so it must be set before those rows are
	 * bound.
	 */
	private UserInfo userInfo;
	private Resources mResources;

	public MenuAdapter(Context context, List<MenuInfo> list) {
		mContext = context;
		mResources = mContext.getResources();
		menuInfos = list;
		inflater = LayoutInflater.from(context);
		int w = CommontUtils.dip2px(mContext, 50);
		params = new FrameLayout.LayoutParams(w, w);
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not asked for any position.
		return menuInfos == null ? 0 : menuInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return menuInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.menu_item, null);
			holder.menuIcon = (ImageView) convertView.findViewById(R.id.menu_icon);
			holder.littleIcon = (ImageView) convertView.findViewById(R.id.menu_login_icon);
			holder.round = (ImageView) convertView.findViewById(R.id.menu_round);
			holder.title = (TextView) convertView.findViewById(R.id.menu_title);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.menu_bg);
			holder.vip = (ImageView) convertView.findViewById(R.id.menu_login_vip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MenuInfo menuInfo = menuInfos.get(position);
		showInfo(holder, menuInfo);
		// Both branches set the background because a recycled row still carries the one from its
		// last position.
		if (index == position) {
			holder.layout.setBackgroundResource(R.drawable.menu_bg);
		} else {
			holder.layout.setBackgroundResource(R.color.transparent);
		}
		return convertView;
	}

	private void showInfo(ViewHolder holder, MenuInfo menuInfo) {
		holder.title.setText(menuInfo.getTitle());
		// Hidden on each bind so a recycled login row does not leave its ring on other entries;
		// only the LOGIN branch turns it back on.
		holder.round.setVisibility(View.GONE);
		if(menuInfo.getMenuId() == MenuInfo.Menu.SETTING){
			holder.menuIcon.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.setting));
		}
		if(menuInfo.getMenuId() == MenuInfo.Menu.TOGETHOR){
			holder.menuIcon.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.vedio));
		}
		if(menuInfo.getMenuId() == MenuInfo.Menu.FAME){
			holder.menuIcon.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.rank));
		}
		if(menuInfo.getMenuId() == MenuInfo.Menu.BALE){
			holder.menuIcon.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.weidianying));
		}
		if(menuInfo.getMenuId() == MenuInfo.Menu.USER){
			holder.menuIcon.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.geren));
		}
		if(menuInfo.getMenuId() == MenuInfo.Menu.RECOMMIND){
			holder.menuIcon.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.tuijian));
		}
        if(menuInfo.getMenuId() == MenuInfo.Menu.BALEACTIVITY){
        	holder.menuIcon.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.activity));
		}
		/* 登录头像 */
		if (menuInfo.getMenuId() == MenuInfo.Menu.LOGIN) {
			holder.round.setLayoutParams(params);
			holder.menuIcon.setLayoutParams(params);
			holder.round.setVisibility(View.VISIBLE);
			if(userInfo.isVip()){
				holder.vip.setVisibility(View.VISIBLE);
				holder.vip.setImageResource(R.drawable.renzheng);
			}else{
				holder.vip.setVisibility(View.GONE);
			}
			// The member id is compared as text, so "0" and ids that sort before it, such as "-1",
			// count as signed out, while "123" compares greater and shows the user's nickname and
			// avatar.
			if (TextUtils.isEmpty(userInfo.getMemberid()) || userInfo.getMemberid().compareTo("0") <= 0) {
				holder.vip.setVisibility(View.GONE);
				holder.littleIcon.setVisibility(View.GONE);
				holder.menuIcon.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.touxiang_def));
			} else {
				holder.title.setText(userInfo.getNick());
				// The avatar appears only after loading finishes, when the listener swaps in a
				// rounded copy.
				ImageLoader.getInstance().displayImage(userInfo.getHeadface(), holder.menuIcon, listener);
				if (Constants.QQLOGIN.equals(userInfo.getType())) {
					holder.littleIcon.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.qq_small));
					holder.littleIcon.setVisibility(View.VISIBLE);
				}
				if (Constants.WEIBOLOGIN.equals(userInfo.getType())) {
					holder.littleIcon.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.weibo_small));
					holder.littleIcon.setVisibility(View.VISIBLE);
				}
			}
		}
		/* 微博头像 */
		if (menuInfo.getMenuId() == MenuInfo.Menu.WEIBO) {
			// The Weibo row shows the user only when signed in through Weibo. Any other login
			// type, or an empty member id, keeps the default icon and hides the badge.
			if (TextUtils.isEmpty(userInfo.getMemberid())
					|| !Constants.WEIBOLOGIN.equals(userInfo.getType())) {
				holder.littleIcon.setVisibility(View.GONE);
				holder.menuIcon.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.wb));
			} else {
				holder.title.setText(userInfo.getNick());
				ImageLoader.getInstance().displayImage(userInfo.getHeadface(), holder.menuIcon, listener);
				holder.littleIcon.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.weibo_small));
				holder.littleIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	class ViewHolder {
		ImageView menuIcon;
		ImageView littleIcon;
		TextView title;
		ImageView round;
		ImageView vip;
		RelativeLayout layout;
	}

	public void setPosotion(int index) {
		this.index = index;
	}

	/**
	 * One listener serves all rows. It takes its target from the view argument, so it updates
	 * whichever ImageView the loader reports.
	 */
	ImageLoadingListener listener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// The cast holds because displayImage is only given an ImageView in this adapter.
			ImageView parent = (ImageView) view;
			parent.setImageBitmap(BitMapUtils.getRoundCornerImage(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

}
