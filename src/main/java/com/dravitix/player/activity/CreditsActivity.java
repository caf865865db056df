/*
 * Shows the user's points log in three tabs, each a pull-to-refresh list with its own adapter and
 * its own growing list of entries. Checking a tab shows its list and loads the first page only if
 * that list is still empty. Pulling up from the bottom asks for the next page, using the list's
 * current size as the start offset. GetLogTask fetches a page in the background and appends it to
 * the list matching the type code it was given: "2" for the left tab, "0" for the center, "1" for
 * the right.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.adapter.CreditAdapter;
import com.dravitix.player.model.CreditsMode;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.XXTEA;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditsActivity extends BaseActivity implements View.OnClickListener {
	private RadioGroup radioGroup;
	private RadioButton radioLeft, radioCenter, radioRight;
	private PullToRefreshListView refreshLeft, refreshCenter, refreshRight;
	/**
	 * Each adapter pairs with one list: allAdapter with allList, addAdapter with addList,
	 * lessenAdapter with lessenList; the adapter is handed its list again after every append.
	 */
	private CreditAdapter allAdapter, addAdapter, lessenAdapter;
	// 积分列表
	private List<CreditsMode> allList, addList, lessenList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits_log);
		initViewEvent();
	}

	@Override
	protected void initView() {
		this.right = (ImageView) findViewById(R.id.main_serarc_button);
		this.title = (TextView) findViewById(R.id.search_text);
		this.back = (ImageView) findViewById(R.id.main_serarc_back);
		this.autoTextView = (AutoCompleteTextView) findViewById(R.id.main_search_text);
		radioGroup = (RadioGroup) findViewById(R.id.credits_radio);
		radioLeft = (RadioButton) findViewById(R.id.radio_left);
		radioCenter = (RadioButton) findViewById(R.id.radio_center);
		radioRight = (RadioButton) findViewById(R.id.radio_right);
		refreshLeft = (PullToRefreshListView) findViewById(R.id.credits_left);
		refreshCenter = (PullToRefreshListView) findViewById(R.id.credits_center);
		refreshRight = (PullToRefreshListView) findViewById(R.id.credits_right);

		// Reuses the shared search header as a plain title bar: the search box and right button
		// are hidden, and only the back arrow and title show.
		this.right.setVisibility(View.INVISIBLE);
		this.back.setVisibility(View.VISIBLE);
		this.title.setVisibility(View.VISIBLE);
		this.autoTextView.setVisibility(View.GONE);
		// 只允许上拉加载更多
		refreshLeft.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshCenter.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshRight.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	@Override
	protected void initData() {
		this.title.setText("我的积分");
		allList = new ArrayList<CreditsMode>();
		addList = new ArrayList<CreditsMode>();
		lessenList = new ArrayList<CreditsMode>();
		allAdapter = new CreditAdapter(getContext());
		addAdapter = new CreditAdapter(getContext());
		lessenAdapter = new CreditAdapter(getContext());
		refreshLeft.setAdapter(allAdapter);
		refreshCenter.setAdapter(addAdapter);
		refreshRight.setAdapter(lessenAdapter);
	}

	@Override
	protected void setEvent() {
		this.back.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(changeListener);
		// Checking the left button fires changeListener, which starts the first load for the left
		// tab, so the listener has to be set first and allList must already exist.
		radioLeft.setChecked(true);
		refreshLeft.setOnRefreshListener(onRefreshListener);
		refreshCenter.setOnRefreshListener(onRefreshListener);
		refreshRight.setOnRefreshListener(onRefreshListener);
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
		// Only the back arrow is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.main_serarc_back:
			finish();
			break;

		}
	}

	/**
	 * 积分列表异步请求任务
	 * 
	 */
	class GetLogTask extends
			AsyncLoader<String, Object, List<CreditsMode>> {
		// The type code this task asked for, so its page goes to that tab's list.
		private String type;

		public GetLogTask(Context context) {
			super(context);
		}

		@Override
		protected List<CreditsMode> doInBackground(String... params) {
			Map<String, String> map = new HashMap<>();
			map.put("m", "member");
			map.put("c", "api");
			map.put("a", "show_log");
			// The type is kept in a field because onPostExecute needs it to choose the target list
			// and has no access to the params.
			type = params[0];
			map.put("type", type);
			// The offset is the number of entries already held, e.g. 20 loaded entries send start
			// "20", so each call asks for the next page of Constants.LIMIT entries.
			map.put("start", params[1]);
			map.put("limit", Constants.LIMIT + "");
			map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
			String json = HttpClients.request2String(Constants.HOMEURL, map,
					null, "get", false);
			// jsonParse comes from the base class and turns the reply into entries; a null reply
			// from it is treated below the same as an empty page.
			return jsonParse.getCreditsList(json);
		}

		@Override
		protected void onPostExecute(List<CreditsMode> result) {
			super.onPostExecute(result);
			// All three views are told to stop refreshing because the task does not record which
			// view started it.
			refreshCenter.onRefreshComplete();
			refreshLeft.onRefreshComplete();
			refreshRight.onRefreshComplete();
			// A null or empty page shows the no-data toast and leaves every list unchanged, which
			// is also what happens once paging reaches the end.
			if (result != null && result.size() > 0) {
				// The reply is appended to the list of the tab whose type the task asked for,
				// even if another tab has been checked since.
				if ("2".equals(type)) {
					allList.addAll(result);
					allAdapter.setValues(allList);
					allAdapter.notifyDataSetChanged();
				}
				if ("0".equals(type)) {
					addList.addAll(result);
					addAdapter.setValues(addList);
					addAdapter.notifyDataSetChanged();
				}
				if ("1".equals(type)) {
					lessenList.addAll(result);
					lessenAdapter.setValues(lessenList);
					lessenAdapter.notifyDataSetChanged();
				}
			}else {
				CommontUtils.showToast(getContext(), R.string.no_data);
			}
		}

	}

	PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (radioLeft.isChecked()) {
				new GetLogTask(getContext()).execute("2",allList.size() + "");
			}
			if (radioCenter.isChecked()) {
				new GetLogTask(getContext()).execute("0",addList.size() + "");
			}
			if (radioRight.isChecked()) {
				new GetLogTask(getContext()).execute("1",lessenList.size() + "");
			}
		}
	};
	/**
	 * 
	 * 选项卡切换事件
	 * 
	 */
	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A fetch starts only when the tab's list is empty, so it always asks from offset "0";
			// going back to a tab that already has entries shows them without fetching again.
			if (radioLeft.isChecked()) {
				if (allList.size() == 0) {
					new GetLogTask(getContext()).execute("2",allList.size() + "");
				}
				refreshLeft.setVisibility(View.VISIBLE);
				refreshCenter.setVisibility(View.GONE);
				refreshRight.setVisibility(View.GONE);
			}
			if (radioCenter.isChecked()) {
				if (addList.size() == 0) {
					new GetLogTask(getContext()).execute("0",addList.size() + "");
				}
				refreshLeft.setVisibility(View.GONE);
				refreshCenter.setVisibility(View.VISIBLE);
				refreshRight.setVisibility(View.GONE);
			}
			if (radioRight.isChecked()) {
				if (lessenList.size() == 0) {
					new GetLogTask(getContext()).execute("1",lessenList.size() + "");
				}
				refreshLeft.setVisibility(View.GONE);
				refreshCenter.setVisibility(View.GONE);
				refreshRight.setVisibility(View.VISIBLE);
			}
		}
	};
}
