/*
 * Shows a user's activity page with a stretchable header image and a popup action menu whose
 * single entry depends on whose page it is. initView binds the toolbar and content views. initData
 * then fills them from the stored signed-in user and the "userId" and "nick" intent extras.
 * setEvent attaches the scroll view to the header image. initData writes to title and nickView, so
 * initView must have run first.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.widget.ActionItem;
import com.dravitix.player.widget.PullScrollView;
import com.dravitix.player.widget.QuickAction;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserPullDyamicActivity extends BaseActivity{

	private PullScrollView mScrollView;
	private ImageView mHeadImg;
	
	private ImageView userImg;
	private TextView nickView;
	
	private UserInfo userInfo;
	private QuickAction quickAction;
	/**
	 * These are action ids for ActionItem, and each screen adds only one of the two to
	 * quickAction.
	 */
	private final int DELACTION = 1;
	private final int REBACKACTION = 2;
	private String userId;
	private String nick;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pull_dynamic);
		initViewEvent();
	}

	@Override
	protected void initView() {
		right = (ImageView)findViewById(R.id.main_serarc_button);
		title = (TextView)findViewById(R.id.search_text);
		back = (ImageView)findViewById(R.id.main_serarc_back);
		autoTextView = (AutoCompleteTextView)findViewById(R.id.main_search_text);
		mScrollView = (PullScrollView)findViewById(R.id.scroll_view);
		mHeadImg = (ImageView)findViewById(R.id.background_img);
		userImg = (ImageView)findViewById(R.id.dynamic_icon);
		nickView = (TextView)findViewById(R.id.dynamic_nick);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		autoTextView.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		userInfo = FileUtils.getUserInfo();
		userId = getIntent().getStringExtra("userId");
		nick = getIntent().getStringExtra("nick");
		quickAction = new QuickAction(getContext());
		// This is the user's own page when the stored member id equals the requested userId: the
		// name and avatar come from the stored user and the menu gets a delete item. For any other
		// id only the passed-in nick is shown, no avatar is loaded, and the menu gets a comment
		// item.
		if(userInfo.getMemberid().equals(userId)){
			title.setText("我的动态");
			nickView.setText(userInfo.getNick());
			ImageLoader.getInstance().displayImage(userInfo.getHeadface(), userImg, AnimateListener.getOptions());
			ActionItem delItem = new ActionItem(DELACTION, "删除");
			quickAction.addActionItem(delItem);
		}else{
			title.setText("TA的动态");
			nickView.setText(nick);
			ActionItem reBackItem = new ActionItem(REBACKACTION, "评论");
			quickAction.addActionItem(reBackItem);
		}
	}

	@Override
	protected void setEvent() {
		mScrollView.setOnTurnListener(turnListener);
		// The header image is handed to the scroll view so that pulling down acts on it; the turn
		// listener set just before does nothing yet.
		mScrollView.init(mHeadImg);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	PullScrollView.OnTurnListener turnListener = new PullScrollView.OnTurnListener(){

		@Override
		public void onTurn() {
			
		}
	};
}
