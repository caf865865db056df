/*
 * Shows the user's favorite movies and actors in two pull-to-refresh lists, switched by a radio
 * group. Each tab has its own backing list, adapter delete mode and count of marked rows, and
 * every handler branches on which radio button is checked. GetFavoriteListTask fetches one more
 * page from the server, using the current list size as the offset, and appends it. DelFavoriteTask
 * sends the ids of the marked rows, or of every row when cleanAll is set. On a 200 result it
 * removes those rows from the local database and the list. Both tasks show the empty-state text
 * when their own tab ends up with no rows.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.adapter.FavoriteActorAdapter;
import com.dravitix.player.adapter.FavoriteMovieAdapter;
import com.dravitix.player.model.FavoriteInfo;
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

public class MyFavoriteActivity extends BaseActivity implements View.OnClickListener{

	private RadioGroup radioGroup;
	private RadioButton leftRadio,rightRadio;
	private PullToRefreshListView movieList,actorList;	// 收藏的电影列表
	private FavoriteMovieAdapter movieAdapter;	// 电影适配器
	private FavoriteActorAdapter actorAdapter;	// 演员适配器
	private List<FavoriteInfo> actorInfos;	// 预加载的数据
	private List<FavoriteInfo> movieInfos;	// 预加载的数据
	private LinearLayout delLayout;	// 底部删除栏
	private TextView noDataTv;	// 没有收藏任何内容
	private Button delButton;	// 底部删除栏的删除按钮
	/**
	 * Item taps in delete mode raise or lower these counts, and a successful delete resets them to
	 * 0. The delete button shows them through delNumber.
	 */
	private int delMovieCount = 0,delActorCount=0;	// 当前删除列表中选中内容的个数
	/**
	 * This is the R.string.clean_num format, filled with one int count by String.format.
	 */
	private String delNumber;	// 删除项目个数的格式字符串
	private FavoriteInfo favoriteInfo;
	/**
	 * DelFavoriteTask rebuilds this list on its background thread. Its onPostExecute reads it to
	 * remove the same rows from the local database and the adapter's list.
	 */
	private ArrayList<FavoriteInfo> delList; // 需要删除的列表
	/**
	 * This is set true only by the clean button. It makes DelFavoriteTask send every row of the
	 * tab, whether it is marked or not.
	 */
	private boolean cleanAll;	// 是否清空

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_favorite);
		// The layout is set before initViewEvent, because findViewById returns null for views that
		// are not yet inflated.
		initViewEvent();
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.search_text);
		back = (ImageView) findViewById(R.id.main_serarc_back);
		right = (ImageView) findViewById(R.id.main_serarc_button);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.main_search_text);
		radioGroup = (RadioGroup) findViewById(R.id.bottom);
		leftRadio = (RadioButton) findViewById(R.id.radio_left);
		rightRadio = (RadioButton) findViewById(R.id.radio_right);
		movieList = (PullToRefreshListView) findViewById(R.id.movie_list);
		actorList = (PullToRefreshListView) findViewById(R.id.artlist_list);
		delLayout = (LinearLayout) findViewById(R.id.layout_del);
		delButton = (Button) findViewById(R.id.del_button);
		noDataTv = (TextView) findViewById(R.id.user_favour_no_data);
		title.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		autoTextView.setVisibility(View.GONE);
		noDataTv.setVisibility(View.GONE);
		// The right toolbar icon serves as the delete-mode toggle; onClick handles it as
		// main_serarc_button.
		right.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.shanchu_n));
	}

	@Override
	protected void initData() {
		title.setText("我的收藏");
		// With PULL_FROM_END only a pull at the bottom fires onRefresh, so a pull loads the next
		// page instead of reloading the list.
		actorList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		movieList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		delNumber = getResources().getString(R.string.clean_num);
		movieAdapter = new FavoriteMovieAdapter(getContext());
		actorAdapter = new FavoriteActorAdapter(getContext());
		actorList.setAdapter(actorAdapter);
		movieList.setAdapter(movieAdapter);
		// Both lists start empty, so the first load for each tab requests start 0.
		actorInfos = new ArrayList<FavoriteInfo>();
		movieInfos = new ArrayList<FavoriteInfo>();
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		delButton.setOnClickListener(this);
		findViewById(R.id.cancle_button).setOnClickListener(this);
		findViewById(R.id.clean_button).setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(changeListener);
		// The left button is checked after the listener is attached. If it was not checked before,
		// onCheckedChanged then runs, which shows the movie list and starts its first load.
		leftRadio.setChecked(true);
		actorList.setOnRefreshListener(onRefreshListener);
		movieList.setOnRefreshListener(onRefreshListener);
		actorList.setOnItemClickListener(itemClickListener);
		movieList.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	/**
	 * In delete mode a tap flips the row's mark and the tab's count. Otherwise it opens the movie
	 * or actor detail page with the row's contentid.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			cleanAll = false;
			// 列表带有下拉刷新头部，位置需减一
			int index = position - 1;
			if(leftRadio.isChecked()){
				favoriteInfo = movieInfos.get(index);
				if(movieAdapter.getDelStatus()){
					if(favoriteInfo.isDel()){
						favoriteInfo.setDel(false);
						delMovieCount--;
					}else{
						favoriteInfo.setDel(true);
						delMovieCount++;
					}
					movieInfos.set(index, favoriteInfo);
					movieAdapter.notifyDataSetChanged();
					// For example, with two movie rows marked the button shows delNumber formatted
					// with 2.
					delButton.setText(String.format(delNumber, delMovieCount));
				}else{
					Intent intent = new Intent(getContext(), MovieDetailActivity.class);
					intent.putExtra("moiveid", favoriteInfo.getContentid());
					startActivity(intent);
				}
			}
			if(rightRadio.isChecked()){
				favoriteInfo = actorInfos.get(index);
				if(actorAdapter.getDelStatus()){
					if(favoriteInfo.isDel()){
						favoriteInfo.setDel(false);
						delActorCount--;
					}else{
						favoriteInfo.setDel(true);
						delActorCount++;
					}
					actorInfos.set(index, favoriteInfo);
					actorAdapter.notifyDataSetChanged();
					delButton.setText(String.format(delNumber, delActorCount));
				}else{
				    //跳转到演员详情页面
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ArtInfoActivity.class);
                    intent.putExtra("actorId", favoriteInfo.getContentid());
                    startActivity(intent);
				}
			}
		}
	};

	/**
	 * Both lists share this listener. The new task takes its tab from leftRadio when it is
	 * constructed, so a pull loads the next page for the tab being shown.
	 */
	PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetFavoriteListTask(getContext()).execute();
		}
	};
	
	/**
	 * A tab switch hides the empty text and shows the selected list. It loads the tab's first page
	 * if the list is empty. The delete bar appears only if that tab's adapter is in delete mode,
	 * and then shows that tab's own count.
	 */
	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			cleanAll = false;
			noDataTv.setVisibility(View.GONE);
			if (leftRadio.getId() == checkedId) {
				movieList.setVisibility(View.VISIBLE);
				actorList.setVisibility(View.GONE);
				// Only an empty list triggers a load, so switching back to a tab does not append
				// its rows a second time.
				if (movieInfos == null || movieInfos.size() == 0) {
					new GetFavoriteListTask(getContext()).execute();
				}
				if (movieAdapter.getDelStatus()) {
					delLayout.setVisibility(View.VISIBLE);
					delButton.setText(String.format(delNumber, delMovieCount));
				} else {
					delLayout.setVisibility(View.GONE);
				}
			}
			if (rightRadio.getId() == checkedId) {
				movieList.setVisibility(View.GONE);
				actorList.setVisibility(View.VISIBLE);
				if (actorInfos == null || actorInfos.size() == 0) {
					new GetFavoriteListTask(getContext()).execute();
				}
				if (actorAdapter.getDelStatus()) {
					delLayout.setVisibility(View.VISIBLE);
					delButton.setText(String.format(delNumber, delActorCount));
				} else {
					delLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * 获取收藏列表的异步任务
	 */
	class GetFavoriteListTask extends AsyncLoader<Object, Object, List<FavoriteInfo>> {
		// The tab the task was started for, so its page is fetched for and added to that tab.
		private boolean left = leftRadio.isChecked();

		public GetFavoriteListTask(Context context) {
			super(context);
		}

		@Override
		protected List<FavoriteInfo> doInBackground(Object... params) {
			List<FavoriteInfo> result = null;
			// When networkInfo is false the result stays null. onPostExecute still ends the
			// refresh indicators and can show the empty state.
			if(networkInfo){
				Map<String,String> values = new HashMap<String,String>();
				values.put("m", "member");
				values.put("c", "api");
				values.put("a", "favorite_lists");
				// Paging uses the count already loaded as the offset. For example, with 20 movie
				// rows loaded the request asks for start=20 and up to Constants.LIMIT more rows.
				values.put("limit", Constants.LIMIT+"");
				if(left){
					values.put("type", "3");
					values.put("start", movieInfos.size()+"");
				}
				if(!left){
					values.put("type", "2");
					values.put("start", actorInfos.size()+"");
				}
				// The sign from CommontUtils.getSign is passed through XXTEA.encrypt64 and sent as
				// _secdata with every request. DelFavoriteTask does the same.
				values.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign(getContext())));
				String data = HttpClients.request2String(com.dravitix.player.utils.Constants.HOMEURL, values, null, "get",false);
				// The parsed list may be null or empty. Both cases skip the append in
				// onPostExecute.
				result = jsonParse.getFavoriteList(data);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<FavoriteInfo> result) {
			super.onPostExecute(result);
			// Both indicators are completed because the task does not track which list started the
			// pull.
			movieList.onRefreshComplete();
			actorList.onRefreshComplete();
			if(result != null && result.size()>0){
				// The page goes to the tab the task was started for, even if the other tab has been
				// checked since.
				if(left){
					movieInfos.addAll(result);
					// The adapter gets the same list object that was just extended, and the notify
					// call redraws the rows.
					movieAdapter.setValue(movieInfos);
					movieAdapter.notifyDataSetChanged();
				}
				if(!left){
					actorInfos.addAll(result);
					actorAdapter.setValue(actorInfos);
					actorAdapter.notifyDataSetChanged();
				}
			}
			// The empty-state view hides both lists, only for the task's own tab while it is shown;
			// switching tabs resets noDataTv, and the radio listener shows the right list again.
			if(left && leftRadio.isChecked() && movieInfos.size() == 0){
				//没有收藏一部电影
				noDataTv.setVisibility(View.VISIBLE);
                movieList.setVisibility(View.GONE);
                actorList.setVisibility(View.GONE);
			}
			if(!left && rightRadio.isChecked() && actorInfos.size() == 0){
				//没有收藏一个演员
				noDataTv.setVisibility(View.VISIBLE);
                movieList.setVisibility(View.GONE);
                actorList.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 删除收藏的异步任务
	 */
	class DelFavoriteTask extends AsyncLoader<Object, Object, FavoriteInfo> {
		// The tab the task was started for, so its rows are sent and removed there.
		private boolean left = leftRadio.isChecked();

		public DelFavoriteTask(Context context) {
			super(context,R.string.delete_fairvate);
		}

		@Override
		protected FavoriteInfo doInBackground(Object... params) {
			FavoriteInfo result = null;
			if(networkInfo){
				// The list is rebuilt on every run, so rows from an earlier delete are not sent
				// again.
				delList = new ArrayList<FavoriteInfo>();
				String id = "";
				Map<String, String> values = new HashMap<String, String>();
				values.put("m", "member");
				values.put("c", "api");
				values.put("a", "favorite_action");
				values.put("action", "delete");
				if (left) {
					values.put("type", "1");
					// With cleanAll every row is collected; otherwise only rows with isDel set
					// are. For example, rows with ids 5 and 9 marked build "5,9,", which is
					// trimmed to "5,9". No marked rows give an empty id.
					for(int i=0;i<movieInfos.size();i++){
						FavoriteInfo info = movieInfos.get(i);
						if(cleanAll){
							delList.add(info);
							id+=info.getId()+",";
						}else{
							if(info.isDel()){
								delList.add(info);
								id+=info.getId()+",";
							}
						}
					}
				}
				if (!left) {
					values.put("type", "2");
					for(FavoriteInfo info : actorInfos){
						if(cleanAll){
							delList.add(info);
							id+=info.getId()+",";							
						}else{
							if(info.isDel()){
								delList.add(info);
								id+=info.getId()+",";
							}
						}
					}
				}
				// 去掉末尾多余的逗号
				values.put("id", id.isEmpty() ? id : id.substring(0,id.length()-1));
				values.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign(getContext())));
				String data = HttpClients.request2String(com.dravitix.player.utils.Constants.HOMEURL, values, null, "get",false);
				// The response is parsed into a FavoriteInfo that carries a message and a result
				// code.
				result = jsonParse.getFavoriteInfo(data);
			}
			return result;
		}

		@Override
		protected void onPostExecute(FavoriteInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// The server's message is shown whatever the result code is.
				CommontUtils.showToast(getContext(), result.getMessage());
				// Rows are removed locally only on code 200. Any other code leaves the list, the
				// marks and the counts unchanged.
				if (result.getResult() == 200 && delList != null) {
					for(int i = 0;i<delList.size();i++){
						// Each deleted favorite is also removed from the local sqlite copy, so it
						// matches the server.
						sqliteManager.delFavorite(delList.get(i));
					}
					if(left){
						movieInfos.removeAll(delList);
						movieAdapter.setValue(movieInfos);
						movieAdapter.notifyDataSetChanged();
						// The count is reset after removal because all marked items are gone;
						// cleanAll is not reset here but by the next item tap, tab switch or delete.
						delMovieCount = 0;
						delButton.setText(String.format(delNumber, delMovieCount));
					}
					if(!left){
						actorInfos.removeAll(delList);
						actorAdapter.setValue(actorInfos);
						actorAdapter.notifyDataSetChanged();
						delActorCount = 0;
						delButton.setText(String.format(delNumber, delActorCount));
					}
				}
			}
			// This is the same empty-state check as after a load, so clearing a whole tab shows
			// the no-data text.
			if(left && leftRadio.isChecked() && movieInfos.size() == 0){
				//没有收藏一部电影
				noDataTv.setVisibility(View.VISIBLE);
                movieList.setVisibility(View.GONE);
                actorList.setVisibility(View.GONE);
			}
			if(!left && rightRadio.isChecked() && actorInfos.size() == 0){
				//没有收藏一个演员
				noDataTv.setVisibility(View.VISIBLE);
                movieList.setVisibility(View.GONE);
                actorList.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.del_button://删除所有选择的收藏
			// Only the marked rows, even after a clear that failed left cleanAll set.
			cleanAll = false;
			new DelFavoriteTask(getContext()).execute();
			break;
		case R.id.clean_button://清空所有收藏的内容
			// The clean button sends every row of the current tab, marked or not.
			cleanAll = true;
			new DelFavoriteTask(getContext()).execute();
			break;
		case R.id.cancle_button://删除列表中取消可以删除按钮
			if(leftRadio.isChecked()){
				// Cancel only leaves delete mode. The rows keep their isDel marks and the count
				// stays as it was, so entering delete mode again shows the same selection.
				movieAdapter.setDelStatus(false);
				movieAdapter.notifyDataSetChanged();
				delButton.setText(String.format(delNumber, delMovieCount));
			}
			if(rightRadio.isChecked()){
				actorAdapter.setDelStatus(false);
				actorAdapter.notifyDataSetChanged();
				delButton.setText(String.format(delNumber, delActorCount));
			}
			delLayout.setVisibility(View.GONE);
			break;
		case R.id.main_serarc_button://右上角删除按钮
			// showDel flips the current tab's delete mode and refreshes its count. The delete bar
			// is then made visible.
			showDel();
			delLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.main_serarc_back://返回按钮
			finish();
			break;
		}
	}
	
	// 切换删除状态，显示删除条目的个数
	private void showDel() {
		// Only the checked tab's adapter is flipped. notifyDataSetChanged makes its rows redraw in
		// the new mode, and the button text gets that tab's count.
		if (leftRadio.isChecked()) {
			if(movieAdapter.getDelStatus()){
				movieAdapter.setDelStatus(false);
			}else{
				movieAdapter.setDelStatus(true);
			}
			movieAdapter.notifyDataSetChanged();
			delButton.setText(String.format(delNumber, delMovieCount));
		}
		if (rightRadio.isChecked()) {
			if(actorAdapter.getDelStatus()){
				actorAdapter.setDelStatus(false);
			}else{
				actorAdapter.setDelStatus(true);
			}
			actorAdapter.notifyDataSetChanged();
			delButton.setText(String.format(delNumber, delActorCount));
		}
	}

}
