/*
 * Lists recommended apps in a pull-to-refresh list and opens the tapped app's URL with a VIEW
 * intent. GetMainTask fetches one page in the background, using the current size of infos as the
 * offset. onPostExecute appends that page and refreshes APPAdapter, which renders rows from the
 * same infos list. initData asks for the first page and each pull from the bottom asks for the
 * next, so infos only grows.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.AppModel;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.XXTEA;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description: 用以显示应用列表
 *
 */
public class AppActivity extends BaseActivity{
	private PullToRefreshListView listView;
	private APPAdapter adapter;
	/**
	 * Shared by the task and the adapter; it is null until the first request creates it on the
	 * background thread.
	 */
	private List<AppModel> infos;
	private DisplayImageOptions options;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_app);
		initViewEvent();
	}

	@Override
	protected void initView() {
		findViewById(R.id.main_serarc_back).setVisibility(View.VISIBLE);
		findViewById(R.id.main_search_text).setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.search_text);
		title.setVisibility(View.VISIBLE);
		listView = (PullToRefreshListView) findViewById(R.id.movie_list);
		// PULL_FROM_END lets only a pull up past the last row fire onRefresh, which here loads the
		// next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	@Override
	protected void initData() {
		title.setText("应用推荐");
		adapter = new APPAdapter();
		listView.setAdapter(adapter);
		options = AnimateListener.getOptions();
		// infos is still null here, so this first request sends start=0.
		new GetMainTask(getContext()).execute();
	}

	@Override
	protected void setEvent() {
		findViewById(R.id.main_serarc_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent= new Intent();        
				intent.setAction("android.intent.action.VIEW");    
				// position-1 is used because the pull-to-refresh list counts one row ahead of the
				// adapter's items, so the first app row arrives as position 1 and opens
				// infos.get(0).
				Uri uri = Uri.parse(infos.get(position-1).getUrl());     
				intent.setData(uri);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetMainTask(getContext()).execute();
			}
		});
	}
	
	class APPAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns 0 until the first request has created infos.
			return infos!=null?infos.size():0;
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder kept in their tag; only new rows inflate item_app and
			// look up their views.
			if(convertView ==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_app, null);
				holder.image = (ImageView) convertView.findViewById(R.id.analysis_image);
				holder.title = (TextView) convertView.findViewById(R.id.analysis_title);
				holder.subtitle = (TextView) convertView.findViewById(R.id.analysis_subtitle);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			AppModel model = infos.get(position);
			holder.subtitle.setText(model.getIntroduce());
			holder.title.setText(model.getTitle());
			// Covers load asynchronously through the ImageLoader configured in BaleApplication; a
			// recycled row's image view is rebound to the new cover URL.
			ImageLoader.getInstance().displayImage(model.getCover(), holder.image, options);
			return convertView;
		}
		class ViewHolder{
			ImageView image;
			TextView title;
			TextView subtitle;
		}
	}
	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}
	class GetMainTask extends AsyncLoader<Object, Object, List<AppModel>>{

		public GetMainTask(Context context) {
			super(context);
		}
		
		@Override
		protected List<AppModel> doInBackground(Object... params) {
			List<AppModel> list = null;
			// With networkInfo false the request is skipped and null is returned, so the list is
			// left unchanged.
			if(networkInfo){
				Map<String, String> map = new HashMap<String, String>();
				map.put("m", "system");
				map.put("c", "api");
				map.put("a", "recommand_app");
				map.put("type", "1");
				// Creating infos before the offset is read gives the first request start=0; later
				// ones use the count already held, e.g. 20 held rows send start=20 with limit
				// Constants.LIMIT.
				if(infos==null) infos = new ArrayList<AppModel>();
				map.put("start", String.valueOf(infos.size()));
				map.put("limit", String.valueOf(Constants.LIMIT));
				map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign(AppActivity.this.getContext())));
				String json = HttpClients.request2String(Constants.HOMEURL,map, null, "get", false);
				list = jsonParse.getAppList(json);
			}
			return list;
		}
			
		@Override
		protected void onPostExecute(List<AppModel> result) {
			super.onPostExecute(result);
			// The refresh indicator is cleared before the null check, so it also stops when the
			// request was skipped.
			listView.onRefreshComplete();
			if(result!=null){
				// A non-null result comes only from the branch that created infos, so infos is set
				// here; new rows are appended after earlier pages.
				infos.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
