/*
 * Runs a movie search screen: saved search history from sqliteManager shows as colored tag
 * buttons, and typing, the keyboard search action or pull-to-refresh starts a GetSearchTask
 * against Constants.HOMEURL. The task returns a map whose "bale" entries become detailed rows in a
 * list header and whose "lists" entries fill SearchMovieAdapter. The shared isHeader flag picks
 * between a fresh search (offset 0, header rebuilt, list cleared) and a page append (offset equal
 * to the current list size). Clicking a header row or the adapter's search callback saves the
 * model to history and rebuilds the tags.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.adapter.SearchMovieAdapter;
import com.dravitix.player.adapter.SearchMovieAdapter.OnClickSearchListener;
import com.dravitix.player.adapter.TagAdapter;
import com.dravitix.player.model.SearchModel;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.widget.MyViewGroup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

 public class SearchActivity extends BaseActivity implements OnClickListener { 

	private AutoCompleteTextView completeTextView;
	private MyViewGroup viewGroup;
	private ImageButton back;
	private TagAdapter adapter;
	private LayoutInflater mInflater;
	private LinearLayout.LayoutParams params2;
	private PullToRefreshListView refreshListView;
	/**
	 * Results accumulated across pages and shown by searchAdapter; its size is the start offset
	 * sent for the next page.
	 */
	private List<SearchModel> baleMovieList;
	private LinearLayout linearLayout;
	/**
	 * Last non-null result from GetSearchTask; initHeaderView reads its "lists" entry.
	 */
	private Map<String, List<SearchModel>> searchMap;
	/**
	 * The "bale" entries of the last result, rendered as rows inside the list header.
	 */
	private List<SearchModel> baleList;
	private LinearLayout searchLayout;
	private SearchMovieAdapter searchAdapter;
	private AbsListView.LayoutParams params;
	
	/**
	 * Six tag backgrounds; colorId picks an index from 0 to 5.
	 */
	private int []colors ={R.color.tag_1,R.color.tag_2,R.color.tag_3,
			R.color.tag_4,R.color.tag_5,R.color.tag_6};
	
	/**
	 * True for a new search (start 0, header rebuilt, list cleared); false when pull-to-refresh
	 * appends the next page.
	 */
	private boolean isHeader =true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first so that findViewById lookups resolve against activity_search
		// instead of returning null.
		setContentView(R.layout.activity_search);
		initViewEvent();
	}

	@Override
	protected void initView() {
		viewGroup =(MyViewGroup)findViewById(R.id.his_layout);
		completeTextView =(AutoCompleteTextView)findViewById(R.id.main_search_text);
		refreshListView =(PullToRefreshListView)findViewById(R.id.search_listview);
		searchLayout =(LinearLayout)findViewById(R.id.search_history_layout);
		back =(ImageButton)findViewById(R.id.main_serarc_back);
		back.setVisibility(View.VISIBLE);
		// Header container created once and refilled on each new search rather than replaced.
		linearLayout =new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// AbsListView.LayoutParams because the header becomes a direct child of the ListView.
		params =new  AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void initData() {
		mInflater =LayoutInflater.from(getContext());
		
		initTags();
	    adapter =new TagAdapter(getContext());
	    completeTextView.setAdapter(adapter);
	    // Suggestions from TagAdapter appear after a single typed character.
	    completeTextView.setThreshold(1);
	    completeTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every non-empty edit starts a fresh search, including text set by tapping a
				// history tag; clearing the field starts none.
				if(TextUtils.isEmpty(s)==false){
					isHeader =true;
					new GetSearchTask(getContext()).execute(s.toString());
				}
				
			}
		});
	}
	
	private  void initTags(){//初始化搜索历史
		
		List<SearchModel> infos =sqliteManager.getSearch();//获取搜索历史	
		// A null history leaves the current tags untouched, while an empty list still clears them
		// below.
		if(infos==null) return;
		// Clearing first keeps tags from doubling when this runs again after a search is saved.
		if(viewGroup.getChildCount()>0) viewGroup.removeAllViews();
		for (int i = 0; i < infos.size(); i++) {
			final SearchModel model =infos.get(i);		
			Button view = new Button(this);
			view.setText(model.getTitle());
			view.setTextColor(Color.WHITE);
			view.setPadding(25, 8, 25, 8);
			view.setBackgroundColor(getResources().
					getColor(colorId()));//设置随机颜色
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Setting the text fires afterTextChanged, so tapping a tag also runs a search
					// for it.
					completeTextView.setText(model.getTitle());
				}
			});
			viewGroup.addView(view);
		}
	}
	
	private int colorId(){
		// Math.random is in [0,1), so the truncated product is 0 to 5; for example 0.99 * 6 = 5.94
		// gives 5, the last color.
		int i =(int)(Math.random()*6);
		return colors[i];
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(this);
		completeTextView.setOnEditorActionListener(actionListener);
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

	@Override
	public void onClick(View v) {
		  switch(v.getId()){			  
		  case R.id.main_serarc_back:
			  finish();
			  break;
		  }
		
	}
	
	TextView.OnEditorActionListener actionListener =new  TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action with non-empty text starts a query; returning false leaves
			// the event unconsumed for default handling.
			if(actionId==EditorInfo.IME_ACTION_SEARCH 
				&& completeTextView.getText().toString().length()>0){
				isHeader =true;
			  new GetSearchTask(getContext()).execute(completeTextView.getText().
					  toString());
			}
			return false;
		}
	};
	
	private void initHeaderView(){//初始化HeaderView		
      // Header rows are rebuilt only for a new search; a page append keeps the existing header.
      if(isHeader){	
    	  if(linearLayout!=null){
    		linearLayout.removeAllViews();
    		// The header goes on the list once, before the adapter is attached (older platforms
    		// refuse a header after setAdapter); later searches only rebuild its rows.
    		if(searchAdapter==null)
    		refreshListView.getRefreshableView().removeHeaderView(linearLayout);  		  
    	  }
      linearLayout.setLayoutParams(params);
      if(baleList!=null){//填充搜索相关的视频
      for (int i = 0; i < baleList.size(); i++) {
    	  View view =mInflater.inflate(R.layout.item_search_bale, null);
    	  setBaleValue(view, baleList.get(i));	    	 
    	  linearLayout.addView(view);
	  	}
      }
   	  // Label height is 35 scaled by windowsDensity, e.g. 70 px at density 2.0.
   	  params2 =new LayoutParams(LayoutParams.MATCH_PARENT,
			(int)(35*baleApplication.windowsDensity));
	  TextView textView =new TextView(getContext());
	  textView.setText("相关视频");
	  textView.setTextColor(Color.BLACK);
	  textView.setPadding(20, 5, 0, 0);
	  textView.setTextSize(20);
	  textView.setGravity(Gravity.LEFT);
	  textView.setLayoutParams(params2);
	  linearLayout.addView(textView);
	  if(searchAdapter==null)
	  refreshListView.getRefreshableView().addHeaderView(linearLayout);
      }
	      // The adapter is created and attached once, on the first result, after the header was
	      // added.
	      if(searchAdapter==null){
		   searchAdapter =new SearchMovieAdapter(getContext());
		   refreshListView.setAdapter(searchAdapter);
		   searchAdapter.setSearchListener(searchListener);
		  }      
		   // On a page append the count is taken before new items are added, so the list jumps to
		   // where the new page begins.
		   if(isHeader==false)
		     refreshListView.getRefreshableView().setSelection(searchAdapter.getCount());
	    if(baleMovieList==null)
	     baleMovieList = new ArrayList<SearchModel>();
		// A new search empties the list and notifies before the new results are appended.
		if(isHeader){
			baleMovieList.clear();
		 	searchAdapter.setValue(baleMovieList);
			searchAdapter.notifyDataSetChanged();
		}
	    // A result with no "lists" entry leaves the list as it is, which is empty after a new
	    // search.
	    if(searchMap.get("lists")!= null)
	     baleMovieList.addAll(searchMap.get("lists"));
	    searchAdapter.setValue(baleMovieList);
	    searchAdapter.notifyDataSetChanged();
	}
	
	private void setBaleValue(View view,SearchModel model){//填充视频数据
	    ImageView iconView =(ImageView) view.findViewById(R.id.item_search_bale_icon);
	    ImageLoader.getInstance().displayImage(model.getThumb(), iconView);
	    TextView titleView =(TextView) view.findViewById(R.id.item_search_bale_title);
	    titleView.setText(model.getTitle());
	    TextView directorView =(TextView)view.findViewById(R.id.item_search_bale_director);
	    directorView.setText("导演："+model.getDirector());
	    TextView starView =(TextView) view.findViewById(R.id.item_search_bale_staring);
	    starView.setText("演员："+model.getStar());
	    TextView scoreView =(TextView) view.findViewById(R.id.item_search_bale_score);
	    scoreView.setText("评分："+model.getScore());
	    TextView descView =(TextView) view.findViewById(R.id.item_search_bale_dec);
	    String dec =model.getDescription();
	    // Descriptions over 25 characters are cut, e.g. a 30-character text shows its first 25
	    // followed by "...".
	    if(dec.length()>25)
	    	dec =dec.substring(0, 25)+"...";
	    descView.setText(dec);
	    view.setOnClickListener(new ViewClick(model));
	    // Each header row is 152 scaled by windowsDensity tall, with side margins of 20 px.
	    params2 =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT ,
	    		(int)(152*baleApplication.windowsDensity));
	    params2.setMargins(20, 10, 20, 0);
	    view.setLayoutParams(params2);
	}
		
	/**
	 * Callback from SearchMovieAdapter: stores the chosen model in history and redraws the tag
	 * buttons.
	 */
	OnClickSearchListener searchListener =new  OnClickSearchListener() {
		
		@Override
		public void onClickSearch(SearchModel model) {
		    sqliteManager.saveSearch(model);
			initTags();
		}
	};
	
	/**
	 * Click handler for a header row, bound to the model it was built from.
	 */
	class ViewClick implements OnClickListener{
		
		private SearchModel search;
		public ViewClick(SearchModel model){
			this.search=model;
		}

		@Override
		public void onClick(View v) {
			Intent intent =new Intent();
			intent.setClass(getContext(), MovieDetailActivity.class);
			// The movie id goes under the "moiveid" key, with type 1, for MovieDetailActivity to
			// read.
			intent.putExtra("moiveid", search.getId());
			intent.putExtra("type", 1);
			startActivity(intent);
			// History is saved and tags rebuilt right after the detail screen is started.
			sqliteManager.saveSearch(search);
			initTags();
		}
		
	}
	
	OnRefreshListener<ListView> onRefreshListener =new OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			  if(completeTextView.getText().
					  toString().length()>0){
				  // Cleared before the task runs so doInBackground sends the list size as the
				  // start offset.
				  isHeader =false;
			  new GetSearchTask(getContext()).execute(completeTextView.getText().
					  toString());
			  }
		}		
	};	
	
	/**
	 * 搜索影视
	 */
	class GetSearchTask extends AsyncLoader<String, String, Map<String, List<SearchModel>>>{
		public GetSearchTask(Context context) {
			super(context);
		}
		@Override
		protected Map<String, List<SearchModel>> doInBackground(String... params) {	
			// An empty query or no network yields null, which onPostExecute turns into a toast.
			if(TextUtils.isEmpty(params[0])) return null;
			if(networkInfo==false)return null;
			Map<String, String> map =new HashMap<String, String>();
			map.put("m", "movie");
			map.put("c", "api");
			map.put("a", "baletv_search");
			map.put("q", params[0]);
			// Pages of 10: after two appended pages the list holds 20 items, so the next request
			// sends start=20.
			map.put("limit", "10");
			if(isHeader)
				map.put("start", "0");
			else
			  map.put("start", baleMovieList==null?"0":baleMovieList.size()+"");
			// The response text goes to jsonParse.getSearchList, which produces the map keyed by
			// "bale" and "lists".
			String json =HttpClients.request2String(Constants.HOMEURL, map, null, "get", false);	
			return jsonParse.getSearchList(json);
		}
		
		@Override 
		protected void onPostExecute(Map<String, List<SearchModel>> result) {
			super.onPostExecute(result);
			// The refresh indicator is stopped for every outcome, including a null result.
			refreshListView.onRefreshComplete();
			if(result!=null){
				// Any result hides the history area and shows the results list.
				searchLayout.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
				searchMap =result;	
				baleList =result.get("bale");
				initHeaderView();
			}
			else
				CommontUtils.showToast(getContext(), "未查询到相关数据");
		}		
	}
}
