/*
 * Shows one of three lists, chosen by the intent's "type" extra: an indexed actor list (0), a
 * movie list (1), or a movie list handed in by the caller (2). For types 0 and 1 it first fills
 * the adapter from the local database. It then starts a background task that asks the server for
 * changes since the stored last-sync time, applies the additions, updates and deletions to the
 * database, and shows the reloaded list on the main thread. Typing in the search box requeries the
 * database. Each list field is reassigned together with its adapter, so click positions index the
 * same list the adapter shows.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.adapter.ActorAdapter;
import com.dravitix.player.adapter.MovieAdapter;
import com.dravitix.player.model.ActorInfo;
import com.dravitix.player.model.RecommendInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.widget.IndexableListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtlistActivity extends BaseActivity{
	
	private MovieAdapter movieAdapter;
	/**
	 * Always the list last given to movieAdapter; the movie click handler reads from it by
	 * position.
	 */
	private List<RecommendInfo> movieInfos;
	private ListView movieListView;
	
	private IndexableListView artList;
	private ActorAdapter actorAdapter;
	/**
	 * Always the list last given to actorAdapter; the actor click handler reads from it by
	 * position.
	 */
	private List<ActorInfo> actorInfos;
	
	/**
	 * 0 means actors, 1 means movies with sync and search, 2 means movies supplied by the caller;
	 * any other value matches no branch in initData or afterTextChanged.
	 */
	private int type;

	private EditText inputEd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry, even though the search field can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_artlist);
		// Runs initView, initData and setEvent in that order; initData and setEvent use the views
		// that initView looks up.
		initViewEvent();
	}

	@Override
	protected void initView() {
		inputEd=(EditText)findViewById(R.id.main_search_text);
		title=(TextView)findViewById(R.id.search_text);
		findViewById(R.id.main_serarc_back).setVisibility(View.VISIBLE);
		movieListView=(ListView)findViewById(R.id.movie_list);
		artList=(IndexableListView)findViewById(R.id.artlist_list);
	}

	@Override
	protected void initData() {
		// A missing extra gives 0, so the actor list is the default.
		type=getIntent().getIntExtra("type", 0);
		actorAdapter=new ActorAdapter(getContext());
		artList.setAdapter(actorAdapter);
		artList.setFastScrollEnabled(true);
		// Fast scrolling and the index scroller apply only to the actor list.
		artList.showScroller();
		movieAdapter=new MovieAdapter(getContext());
		movieListView.setAdapter(movieAdapter);
		if(type==0){
			inputEd.setHint(R.string.search_art);
			movieListView.setVisibility(View.GONE);
			artList.setVisibility(View.VISIBLE);
			// Cached rows show at once; GetActorTask may replace them when its sync finishes.
			actorInfos=sqliteManager.getActor();
			actorAdapter.setValue(actorInfos);
			actorAdapter.notifyDataSetChanged();
			new GetActorTask(getContext()).execute();
		}
  
		if(type==1){
			movieListView.setVisibility(View.VISIBLE);
			artList.setVisibility(View.GONE);
			// Cached rows show at once; GetMovieTask may replace them when its sync finishes.
			movieInfos=sqliteManager.getMovie();
			movieAdapter.setValue(movieInfos);
			movieAdapter.notifyDataSetChanged();
			new GetMovieTask(getContext()).execute();
		}
		if( type==2){
			title.setText("代表作");
			title.setVisibility(View.VISIBLE);
			inputEd.setVisibility(View.GONE);
			movieListView.setVisibility(View.VISIBLE);
			artList.setVisibility(View.GONE);
			// Type 2 never syncs; the search field is hidden, so no typing reaches
			// afterTextChanged.
			movieInfos=getIntent().getParcelableArrayListExtra("movieList");
			movieAdapter.setValue(movieInfos);
			movieAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void setEvent() {
		findViewById(R.id.main_serarc_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		movieListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				intent.setClass(getContext(),MovieDetailActivity.class);
				// The key is spelled "moiveid" here, so the detail screen must read that same key.
				intent.putExtra("moiveid", movieInfos.get(position).getMovieid());
				startActivity(intent);
			}
		});
		artList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), ArtInfoActivity.class);
				intent.putExtra("actorId", actorInfos.get(position).getId());
				startActivity(intent);
			}
		});
		inputEd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text queries the database, while empty text reloads the full table;
				// this way clearing the box restores the whole list.
				if(s.length()>0){
					if(type==1){
						movieInfos=sqliteManager.queryMovie(s.toString());
						movieAdapter.setValue(movieInfos);
						movieAdapter.notifyDataSetChanged();
					}
					if(type==0){
						actorInfos=sqliteManager.queryContacts(s.toString());
						actorAdapter.setValue(actorInfos);
						actorAdapter.notifyDataSetChanged();
					}
				}else{
					if(type==1){
						movieInfos=sqliteManager.getMovie();
						movieAdapter.setValue(movieInfos);
						movieAdapter.notifyDataSetChanged();
					}
					if(type==0){
						actorInfos=sqliteManager.getActor();
						actorAdapter.setValue(actorInfos);
						actorAdapter.notifyDataSetChanged();
					}
				}
				// Each time the filter changes, the visible list is scrolled back to the top, but
				// only if it has rows; for example, typing one letter that matches 12 actors puts
				// row 0 at the top.
				if(movieListView.getVisibility()==View.VISIBLE&&movieAdapter.getCount()>0){
					movieListView.setSelection(0);
				}
				if(artList.getVisibility()==View.VISIBLE&&actorAdapter.getCount()>0){
					artList.setSelection(0);
				}
			}
		});
	}
	
	/**
	 * 获取演员列表
	 *
	 */class GetActorTask extends AsyncLoader<String, Object, List<ActorInfo>>{
		
		public GetActorTask(Context context) {
			super(context);
			setProgressOpen(false);
			// No progress dialog or message is shown, because the cached list is already visible
			// while the sync runs.
			setShowOpen(false);
		}

		@Override
		protected List<ActorInfo> doInBackground(String... params) {
			// Offline, it returns null, and onPostExecute leaves the cached list in place.
			if(networkInfo){
				return getAll(params);
			}
			return null;
		}
		
		private List<ActorInfo> getAll(String[] params){
			 List<ActorInfo> list=null;
			 Map<String, String> map=new HashMap<String, String>();
			 map.put("m", "movie");
			 map.put("c", "api");
			 map.put("a", "artlist");
			 map.put("type", "android");
			 // Sends the last stored sync time so the server returns only the changes made since
			 // then.
			 map.put("lasttime", sqliteManager.queryTime(FileUtils.ARTLIST));
			 String json=HttpClients.request2String(Constants.HOMEURL,map, null, "get",false);
			 Map<String, Object> reply=jsonParse.getArtList(json);
			 // A reply that did not parse (the server gone) has no STATE and counts as nothing new.
			 int state=reply.containsKey(jsonParse.STATE)?(Integer) reply.get(jsonParse.STATE):0;
			 // Only state 1 touches the database; any other state returns null.
			 if(state==1){
				 // Added and updated rows both go through saveArtist, in that order, before
				 // deletions are applied.
				 list=(List<ActorInfo>) reply.get(jsonParse.ADDDATA);
				 if(list!=null&&list.size()>0){
					 for(ActorInfo info:list){
						 sqliteManager.saveArtist(info);
					 }
				 }
				 list=(List<ActorInfo>) reply.get(jsonParse.UPDATEDATA);
				 if(list!=null&&list.size()>0){
					 for(ActorInfo info:list){
						 sqliteManager.saveArtist(info);
					 }
				 }
				 String[] delId=(String[]) reply.get(jsonParse.DELDATA);
				 if(delId!=null){
				       sqliteManager.delActor(delId);
				 }
				  // The whole table is reread after the changes, so the result reflects the
				  // database and not just the delta.
				  list=sqliteManager.getActor();
				  // The new TIME is stored only after a successful reply, so a failed sync retries
				  // from the same last time.
				  sqliteManager.saveTime(FileUtils.ARTLIST, String.valueOf(reply.get(jsonParse.TIME)));
			 }
			return list;
		}
		
		@Override
		protected void onPostExecute(List<ActorInfo> result) {
			super.onPostExecute(result);
			// A null or empty result keeps the list already shown instead of blanking it.
			if(result!=null&&result.size()>0){
				actorInfos=result;
				actorAdapter.setValue(actorInfos);
				actorAdapter.notifyDataSetChanged();
			}
		}
		
	}
	 /**
	  * 获取电影列表
	  *
	  */
	 class GetMovieTask extends AsyncLoader<String, Object, List<RecommendInfo>>{

		public GetMovieTask(Context context) {
			super(context);
			setProgressOpen(false);
			setShowOpen(false);
		}

		@Override
		protected List<RecommendInfo> doInBackground(String... params) {
			 if(networkInfo){
				 return getAllMovie(params);
			 }
			return null;
		}
		
		/**
		 * Runs the same sync as getAll, but against the movielist action, the movie table and its
		 * own stored time.
		 */
		private List<RecommendInfo> getAllMovie(String[] params){
			 List<RecommendInfo> list=null;
			 Map<String, String> map=new HashMap<String, String>();
			 map.put("m", "movie");
			 map.put("c", "api");
			 map.put("a", "movielist");
			 map.put("type", "android");
			 map.put("lasttime", sqliteManager.queryTime(FileUtils.MOVIELIST));
			 String json=HttpClients.request2String(Constants.HOMEURL,map, null, "get",false);
			 Map<String, Object> reply=jsonParse.getMovieList(json);
			 int state=reply.containsKey(jsonParse.STATE)?(Integer) reply.get(jsonParse.STATE):0;
			 if(state==1){
				 list=(List<RecommendInfo>) reply.get(jsonParse.ADDDATA);
				 if(list!=null&&list.size()>0){
					 for(RecommendInfo info:list){
						 sqliteManager.saveMovie(info);
					 }
				 }
				 list=(List<RecommendInfo>) reply.get(jsonParse.UPDATEDATA);
				 if(list!=null&&list.size()>0){
					 for(RecommendInfo info:list){
						 sqliteManager.saveMovie(info);
					 }
				 }
				 String[] delId=(String[]) reply.get(jsonParse.DELDATA);
				 if(delId!=null){
				        sqliteManager.delMovie(delId);
				 }
				  list=sqliteManager.getMovie();
				  // As with actors, the time is saved only after the changes are applied.
				  sqliteManager.saveTime(FileUtils.MOVIELIST, String.valueOf(reply.get(jsonParse.TIME)));
			 }
			return list;
		}
		
		@Override
		protected void onPostExecute(List<RecommendInfo> result) {
			super.onPostExecute(result);
			// A null or empty result keeps the cached movies on screen.
			if(result!=null&&result.size()>0){
				 movieInfos=result;
				 movieAdapter.setValue(movieInfos);
				 movieAdapter.notifyDataSetChanged();
			}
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
	 
}
