/*
 * Lets the user pick one entry from a work list (type 13, the default) or a star list (type 18)
 * and returns the chosen object as the "position" extra when the screen finishes. initData reads
 * the type and starting index from the intent. It then uses lists cached on the application
 * object; if either is missing, it runs GetWorkListTask. That task parses a stored or downloaded
 * config into both lists, sorts them by key, caches them and calls show. Taps move index and the
 * adapter highlight, and finish reads index to pick the entry it returns.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.adapter.WorkChooseAdapter;
import com.dravitix.player.model.StarInfo;
import com.dravitix.player.model.WorkInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.XXTEA;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkChooseActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView listView;
	private WorkChooseAdapter adapter;
	private List<WorkInfo> workInfos;
	/**
	 * Orders work entries by key, padding single-character keys so that "2" sorts before "10";
	 * star entries use ComparatorStar in the same way.
	 */
	private ComparatorWork comparator = new ComparatorWork();
	private List<StarInfo> statInfos;
	/**
	 * Zero-based adapter row of the current selection, shared by show, the click listener and
	 * finish.
	 */
	private int index;
	/**
	 * Comes from the intent: 13 shows and returns work entries, 18 star entries; finish treats
	 * every value other than 18 as the work list.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_choose);
		initViewEvent();
	}

	@Override
	protected void initView() {
		right = (ImageView) findViewById(R.id.main_serarc_button);
		title = (TextView) findViewById(R.id.search_text);
		back = (ImageView) findViewById(R.id.main_serarc_back);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.main_search_text);
		listView = (PullToRefreshListView) findViewById(R.id.choose_work);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		autoTextView.setVisibility(View.GONE);
		listView.getRefreshableView().setDividerHeight(0);
		listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	@Override
	protected void initData() {
		// Pull-to-refresh is switched off, so the list only scrolls and takes taps.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		type = getIntent().getIntExtra("type", 13);
		if (type == 13) {
			title.setText("职业");
		} else {
			title.setText("星座");
		}
		adapter = new WorkChooseAdapter(getContext());
		listView.setAdapter(adapter);
		// An index of 0 is treated the same as the default 12. The extra counts entries from 1 (the
		// entry's key); index holds the adapter row, as a tap sets it and finish reads it.
		index = getIntent().getIntExtra("index", 12);
		if (index == 0) {
			index = 12;
		}
		index = index - 1;
		workInfos = baleApplication.getWorkList();
		statInfos = baleApplication.getStarList();
		// Loading is skipped only when both lists are cached; if only one is cached, the task
		// reloads and replaces both.
		if (workInfos != null && statInfos != null) {
			show();
		} else {
			new GetWorkListTask(getContext()).execute();
		}
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is one past the adapter row, so one is subtracted to get the
				// same zero-based index that show highlights and finish reads.
				index = position - 1;
				adapter.setSelected(index);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_serarc_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// Runs for the back button and for any other finish, so a result is always set with
		// RESULT_OK; when the matching list is null or empty, the intent carries no "position"
		// extra.
		if (type == 18) {
			if (statInfos != null && statInfos.size() > 0) {
				intent.putExtra("position", statInfos.get(index));
			}
		} else {
			if (workInfos != null && workInfos.size() > 0) {
				intent.putExtra("position", workInfos.get(index));
			}
		}
		setResult(RESULT_OK, intent);
		super.finish();
	}

	private void show() {
		// Types other than 13 and 18 leave the adapter empty.
		if (type == 13) {
			adapter.setSelected(index);
			adapter.setValue(workInfos);
			adapter.notifyDataSetChanged();
		}
		if (type == 18) {
			adapter.setSelected(index);
			adapter.setValue(statInfos, 18);
			adapter.notifyDataSetChanged();
		}
	}

	class ComparatorWork implements Comparator<WorkInfo> {

		@Override
		public int compare(WorkInfo lhs, WorkInfo rhs) {
			String lhsKey = lhs.getKey();
			// Only one-character keys are padded, so "7" becomes "07" and compares below "12";
			// keys of three or more characters still compare as plain strings.
			if (lhsKey.length() == 1) {
				lhsKey = "0" + lhsKey;
			}
			String rhsKey = rhs.getKey();
			if (rhsKey.length() == 1) {
				rhsKey = "0" + rhsKey;
			}
			return lhsKey.compareTo(rhsKey);
		}
	}

	class ComparatorStar implements Comparator<StarInfo> {

		@Override
		public int compare(StarInfo lhs, StarInfo rhs) {
			String lhsKey = lhs.getKey();
			if (lhsKey.length() == 1) {
				lhsKey = "0" + lhsKey;
			}
			String rhsKey = rhs.getKey();
			if (rhsKey.length() == 1) {
				rhsKey = "0" + rhsKey;
			}
			return lhsKey.compareTo(rhsKey);
		}
	}

	class GetWorkListTask extends AsyncLoader<Object, Object, Map<Integer, Object>> {

		public GetWorkListTask(Context context) {
			super(context);
		}

		@Override
		protected Map<Integer, Object> doInBackground(Object... params) {
			// A stored config is used before the network. The request is sent only when no config
			// is stored and networkInfo is true; otherwise map stays null and onPostExecute shows
			// the no-data toast.
			String config = FileUtils.getConfig();
			Map<Integer, Object> map = null;
			if (!TextUtils.isEmpty(config)) {
				map = jsonParse.getWorkList(config);
			} else {
				if (networkInfo) {
					Map<String, String> requestParams = new HashMap<String, String>();
					requestParams.put("m", "member");
					requestParams.put("c", "api");
					requestParams.put("a", "api_config");
					requestParams.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
					String json = HttpClients.request2String(Constants.HOMEURL, requestParams, null, "get", false);
					map = jsonParse.getWorkList(json);
				}
			}

			return map;
		}

		@Override
		protected void onPostExecute(Map<Integer, Object> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				// The parsed map holds the work list at key 0 and the star list at key 1. Both are
				// sorted in place before caching, so later openings read lists that are already
				// sorted.
				workInfos = (List<WorkInfo>) result.get(0);
				Collections.sort(workInfos, comparator);
				baleApplication.setWorkList(workInfos);
				statInfos = (List<StarInfo>) result.get(1);
				Collections.sort(statInfos, new ComparatorStar());
				baleApplication.setStarList(statInfos);
				show();
			} else {
				CommontUtils.showToast(getContext(), R.string.no_data);
			}
		}
	}
}
