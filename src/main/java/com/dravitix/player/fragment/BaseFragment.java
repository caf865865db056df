/*
 * Base class for the app's fragments. Once the host activity exists, it fetches the shared
 * database, JSON parser and application singletons, and it reports resume and pause to Umeng
 * analytics. Subclasses call initViewEvent, which finds views first, then attaches listeners, then
 * loads data.
 */
package com.dravitix.player.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dravitix.player.BaleApplication;
import com.dravitix.player.database.SqliteInterface;
import com.dravitix.player.database.SqliteManager;
import com.dravitix.player.parse.JsonParse;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
	/**
	 * Ad unit identifiers that subclasses pass to ad views; EpisodeFragment uses MOVIE.
	 */
	public String TOGETHER="YOUR_TOGETHER_AD_UNIT_ID";
	public String MOVIE = "YOUR_MOVIE_AD_UNIT_ID";
	public String FAMOUS = "YOUR_FAMOUS_AD_UNIT_ID";
		
	public SqliteInterface sqliteManager;
	public JsonParse jsonParse;
	public BaleApplication application;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sqliteManager = SqliteManager.getSqliteManager();
		jsonParse = JsonParse.getInstance();
		application = BaleApplication.getInstance();
		
	}
	protected void initViewEvent() {
		initView();
		setEvent();
		initData();
	}

	protected abstract void initView();

	protected abstract void setEvent();

	protected abstract void initData();

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
}
