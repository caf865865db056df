/*
 * Shows a grid of videos for one category, whose id and title come in the launching intent.
 * GetMoreTask asks the server for 10 entries starting at the number already held in infos and
 * appends any non-empty page. So the first load and every pull at the grid's end fetch the next
 * page. Tapping a cell opens the movie detail screen with that video's ids.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.adapter.NewVideoAdapter;
import com.dravitix.player.model.RecommendInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 查看更多页
 */
public class MoreVideoActivity extends BaseActivity implements OnItemClickListener,
		OnRefreshListener<GridView>, OnClickListener
{
	private PullToRefreshGridView gridView;
	private NewVideoAdapter adapter;
	/**
	 * Category id from the intent, sent with every page request.
	 */
	private String catid;
	/**
	 * Null until the first task runs, then created off the main thread; the adapter is given this
	 * same list.
	 */
	private ArrayList<RecommendInfo> infos;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initViewEvent();
	}

	@Override
	protected void initView()
	{
		right = (ImageView) findViewById(R.id.main_serarc_button);
		title = (TextView) findViewById(R.id.search_text);
		back = (ImageView) findViewById(R.id.main_serarc_back);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.main_search_text);
		gridView = (PullToRefreshGridView) findViewById(R.id.more_grid);
		// Only a pull at the bottom triggers onRefresh, which loads more.
		gridView.setMode(Mode.PULL_FROM_END);
		right.setVisibility(View.INVISIBLE);
		autoTextView.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData()
	{

		catid = getIntent().getStringExtra("catid");
		String titles = getIntent().getStringExtra("title");
		title.setText(titles);
		adapter = new NewVideoAdapter(getContext());
		gridView.setAdapter(adapter);
		new GetMoreTask(getContext()).execute();
	}

	@Override
	protected void setEvent()
	{
		gridView.setOnItemClickListener(this);
		gridView.setOnRefreshListener(this);
		back.setOnClickListener(this);
	}

	@Override
	protected Context getContext()
	{
		return this;
	}

	@Override
	protected Activity getActivity()
	{
		return this;
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView)
	{
		new GetMoreTask(getContext()).execute();
	}

	/**
	 * 获取电视更多的类
	 */
	class GetMoreTask extends AsyncLoader<Object, Object, ArrayList<RecommendInfo>>
	{

		public GetMoreTask(Context context)
		{
			super(context, R.string.pull_to_refresh_refreshing_label);
		}

		@Override
		protected ArrayList<RecommendInfo> doInBackground(Object... params)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "movie");
			map.put("c", "api");
			map.put("a", "baletv_lists");
			if (infos == null)
			{
				infos = new ArrayList<RecommendInfo>();
			}
			// Paging offset example: with 20 videos held, start is "20" and the next 10 are
			// requested.
			map.put("start", String.valueOf(infos.size()));
			map.put("limit", "10");
			map.put("catid", catid);
			String result = HttpClients.request2String(Constants.HOMEURL, map, null, "get", false);
			return jsonParse.getMoreVideo(result);
		}

		@Override
		protected void onPostExecute(ArrayList<RecommendInfo> result)
		{
			super.onPostExecute(result);
			gridView.onRefreshComplete();
			// An empty page leaves infos and the grid unchanged, so the end of the category shows
			// no new cells.
			if (result.size() > 0)
			{
				infos.addAll(result);
				adapter.setValue(infos);
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent();
		intent.setClass(getContext(), MovieDetailActivity.class);
		// position indexes infos directly. The detail screen gets the movie id, the two video ids,
		// and type 1.
		intent.putExtra("moiveid", infos.get(position).getMovieid());
		intent.putExtra("letv_video_id", infos.get(position).getLetvID());
		intent.putExtra("letv_video_unique", infos.get(position).getVideoUnique());
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	@Override
	public void onClick(View v)
	{
		// Back is the only view given this listener, so a click here closes the page.
		if (v == back)
		{
			finish();
		}
	}
}
