/*
 * Lists the locally stored video watch history in pages, loads the next page when the list is
 * pulled from the bottom, and opens a movie's detail screen on tap. onResume restarts from page 1
 * with an empty list, and getHistoryList appends each page read from sqliteManager to histories.
 * The adapter, the click handler and the delete dialog all share that list. The toolbar's right
 * button becomes a delete icon that, after confirmation, wipes both the stored history and the
 * shown list.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.adapter.VideoHistoryAdapter;
import com.dravitix.player.model.VideoHistory;
import com.dravitix.player.utils.CommontUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class VideoHistoryActivity extends BaseActivity {

	/**
	 * This is the next page to request; it starts at 1 and advances only after a non-empty page.
	 */
	private int page = 1;
	private TextView emptyTV;
	private List<VideoHistory> histories;
	private VideoHistoryAdapter historyAdapter;
	private PullToRefreshListView refreshListView;
	private Handler handler = new Handler();

	
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == back) {
				finish();
			}

			if (v == right) {
				// Confirmation is asked only when something is listed; with no history the button
				// does nothing.
				if (histories != null && histories.size() > 0) {
					showDelDialog();
				}
			}
		}
	};
	
	OnRefreshListener<ListView> onRefreshListener = new OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			getHistoryList();
		}
	};
	
	OnItemClickListener listener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Click positions count a header row ahead of the data, so they are one ahead of
			// histories: tapping the first item gives position 1 and reads index 0.
			VideoHistory videoHistory = histories.get(position - 1);
			Intent intent = new Intent();
			intent.setClass(getContext(), MovieDetailActivity.class); 
	    	intent.putExtra("moiveid", videoHistory.getMovieid());
	    	intent.putExtra("letv_video_unique", videoHistory.getVideouniqe());
	    	intent.putExtra("type", videoHistory.getType());
	    	startActivity(intent);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videohistory);
		initViewEvent();
	}

	@Override
	protected void initView() {
		right = (ImageView) findViewById(R.id.main_serarc_button);
		title = (TextView)findViewById(R.id.search_text);
		back = (ImageView)findViewById(R.id.main_serarc_back);
		autoTextView = (AutoCompleteTextView)findViewById(R.id.main_search_text);
		right.setVisibility(View.VISIBLE);
		autoTextView.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		
		refreshListView = (PullToRefreshListView) findViewById(R.id.video_history_list);
		// Only a pull up from the end triggers onRefresh, and it fetches the next page rather than
		// reloading.
		refreshListView.setMode(Mode.PULL_FROM_END);
		title.setText(R.string.videohistory);
		emptyTV = (TextView) findViewById(R.id.video_history_no_data);
		right.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shanchu_n));
	}

	@Override
	protected void initData() {
		histories = new ArrayList<VideoHistory>();
		historyAdapter = new VideoHistoryAdapter(getContext());
		refreshListView.setAdapter(historyAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume resets the paging so that returning from another screen re-reads history
		// from page 1 instead of appending duplicates to the old list.
		page = 1;
		histories.clear();
		getHistoryList();
	}
	
	private void getHistoryList(){
		List<VideoHistory> datalist = sqliteManager.getVideoHistory(page);
		// A null or empty page leaves page unchanged, so a later pull asks for the same page
		// again; with two pages stored, page ends at 3 and every further pull queries page 3.
		if (datalist != null && datalist.size() > 0) {
			histories.addAll(datalist);
			page++;
		}
		
		// When nothing has been loaded at all, the list is swapped for the empty-state text.
		if(histories.size() == 0){
			emptyTV.setVisibility(View.VISIBLE);
			refreshListView.setVisibility(View.GONE);
		}else{
			emptyTV.setVisibility(View.GONE);
			refreshListView.setVisibility(View.VISIBLE);
		}

		historyAdapter.setValue(histories);
		historyAdapter.notifyDataSetChanged();
		handler.postAtTime(new Runnable() {
			
			@Override
			public void run() {
				// Ends the pull animation so the list can be pulled again for the next page.
				refreshListView.onRefreshComplete();
			}
		}, 500);
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(clickListener);
		right.setOnClickListener(clickListener);
		refreshListView.setOnItemClickListener(listener);
		refreshListView.setOnRefreshListener(onRefreshListener);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	private void showDelDialog() {
		AlertDialog.Builder builder = CommontUtils.resolveDialogTheme(getContext());
		builder.setTitle(R.string.dialog_title);
		builder.setMessage(getString(R.string.del_video_history));
		builder.setPositiveButton(R.string.clean,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The database rows are removed first and then the in-memory list the
						// adapter shows, so both end up empty.
						sqliteManager.delVideoHistory();
						histories.clear();
						historyAdapter.setValue(histories);
						historyAdapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
}
