/*
 * Base class for the app's activities. Its onCreate fetches the shared database manager and JSON
 * parser and registers the activity with the application's activity manager; subclasses then call
 * initViewEvent, which runs their initView, initData and setEvent hooks in order. While resumed,
 * it listens for connectivity broadcasts and shows a toast when the network is gone. It also
 * forwards resume and pause to the Umeng analytics and JPush libraries. startActivity and finish
 * add slide transitions, and finish also drops the activity from the manager.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dravitix.player.BaleApplication;
import com.dravitix.player.R;
import com.dravitix.player.database.SqliteInterface;
import com.dravitix.player.database.SqliteManager;
import com.dravitix.player.parse.JsonParse;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.NetStateUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity{
	
	public ImageView back,right;
	public TextView title,rightSend;
	public BaleApplication baleApplication;
	public String FAMOUS="YOUR_FAMOUS_AD_UNIT_ID";
	public String TOGETHER="YOUR_TOGETHER_AD_UNIT_ID";
	public String MOVIE="YOUR_MOVIE_AD_UNIT_ID";
	public String VIDEO="YOUR_VIDEO_AD_UNIT_ID";
	public String INTERSTITIAL_ID="YOUR_INTERSTITIAL_AD_UNIT_ID";
	/**
	 * Set in onCreate, so subclasses may use it only after calling super.onCreate.
	 */
	public SqliteInterface sqliteManager;
	public JsonParse jsonParse;
	public AutoCompleteTextView autoTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baleApplication=(BaleApplication) getApplication();
		sqliteManager=SqliteManager.getSqliteManager();
		// Every activity registers itself here; finish or destroy removes it, so the manager tracks
		// open screens.
		baleApplication.getActivityManager().addActivity(getActivity());
		 jsonParse=JsonParse.getInstance();
	}
	
	/**
	 * Subclasses call this after setContentView, because initView looks up views in the inflated
	 * layout.
	 */
	protected void initViewEvent(){
		initView();
		initData();
		setEvent();
	}
	
	protected abstract void initView();          //初始化View
	
	protected abstract void initData();          //初始化数据
	
	protected abstract void setEvent();          //初始化相关事件
	
	/**
	 * 获取Context
	 */
	protected abstract Context getContext();
	protected abstract Activity getActivity();
    
	public NetworkStateReceiver mReceiver;
	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is created on every resume and paired with the unregister in onPause, so
		// one receiver is registered only while the activity is in the foreground.
		mReceiver = new NetworkStateReceiver(); // 注册一个广播，用于监听网络状态
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getContext().registerReceiver(mReceiver, filter);
		MobclickAgent.onResume(this);
		JPushInterface.onResume(getContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The null check skips unregistering if onResume has not yet assigned a receiver.
		if (mReceiver != null) {
			getContext().unregisterReceiver(mReceiver);
		}
		MobclickAgent.onPause(this);
		JPushInterface.onPause(getContext());
	}
	
	
	
	class NetworkStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//根据广播中的Action判断
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				int netType = NetStateUtils.getNetType();
				// Any type other than NET_TYPE_NONE counts as connected.
				if (netType == Constants.NET_TYPE_NONE) {
					// 提示用户网络不可用
					netCannotUse();
				} else {
					// 网络可用
					netCanUse();
				}
			}
		}

	}
	
	public void launchActivity(Class<?> act){
		Intent intent=new Intent();
		intent.setClass(getContext(), act);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removal here also covers an activity destroyed without going through finish.
		baleApplication.getActivityManager().removeActivity(getActivity());
	}
	
	@Override
	public void finish(){
		super.finish();
		// Plays the slide-out animation on leaving, the reverse of the one set in startActivity.
		overridePendingTransition(android.R.anim.slide_in_left,  android.R.anim.slide_out_right);
		baleApplication.getActivityManager().removeActivity(getActivity());
	}
	
	public void netCannotUse() {
		CommontUtils.showToast(getContext(), R.string.net_cannot_used);
	}
	
	/**
	 * Does nothing here; subclasses may override it to react when connectivity returns.
	 */
	public void netCanUse() {
		
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every launch through this class, including launchActivity, slides the new screen in from
		// the left while the current one stays still.
		overridePendingTransition(android.R.anim.slide_in_left,  R.anim.no_change);
	}
	
}
