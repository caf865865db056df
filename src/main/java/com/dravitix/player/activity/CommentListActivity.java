/*
 * Lists comments fetched from the server a page at a time, and lets voice comments be played,
 * paused, resumed and deleted. A tap on a type "2" or "4" row either toggles the clip that row
 * already holds or starts a new one through playMusic. playMusic plays a locally cached file at
 * once, or starts a DownloadTask whose downSuccess or downFail callback finishes the job. The
 * fields position, playIndex and playInfo carry the tapped row, the row last started and its
 * comment between these steps, and a row's show flag is set true while its clip plays. A proximity
 * listener moves playback to the earpiece, and finish reports the remaining count after any
 * successful deletion.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.adapter.CommentAdapter;
import com.dravitix.player.download.DownloadTask;
import com.dravitix.player.download.Downloader;
import com.dravitix.player.model.BaleMediaPlayer;
import com.dravitix.player.model.CommentInfo;
import com.dravitix.player.model.ResultInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.XXTEA;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的评论
 */

public class CommentListActivity extends BaseActivity implements  MediaPlayer.OnCompletionListener,Downloader.DownLoaderCallBack,MediaPlayer.OnErrorListener{

	private PullToRefreshListView listView;
	private CommentAdapter msgAdapter;
	private TextView noData;
	private List<CommentInfo>  allList;
	/**
	 * Created lazily on the first item tap, and set back to null by resetMedia and onDestroy.
	 */
	private BaleMediaPlayer mMediaPlayer;
	/**
	 * playInfo is the comment of the last tapped row; delInfo is the last long-pressed comment,
	 * read later by DelTasK after the dialog choice.
	 */
	private CommentInfo playInfo,delInfo;
	/**
	 * position is the tapped row's index into allList; playIndex is the row last started and
	 * begins at 0, so a first tap on row 0 takes the same-row branch and falls through to
	 * playMusic because the player is neither playing nor paused.
	 */
	private int position,playIndex;
	private DownloadTask downloadTask;
	/**
	 * The handler is created with the activity on the main thread, so runnables posted from the
	 * download callbacks run there.
	 */
	private Handler mHandler =new Handler();
	/**
	 * The URL most recently passed to playMusic, replayed by the proximity listener when the phone
	 * is held close.
	 */
	private String playPath;
	private AudioManager mAudioManager;
	private SensorManager sensorManager;
	private Sensor proximity;
	/**
	 * Labels for the delete dialog; only the first entry acts.
	 */
	private String[] del;
	/**
	 * Set once a delete succeeds; finish then returns the new count to the caller.
	 */
	private boolean delStatus=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_choose);
		initViewEvent();
	}

	@Override
	protected void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.choose_work);
		right = (ImageView) findViewById(R.id.main_serarc_button);
		title = (TextView) findViewById(R.id.search_text);
		back=(ImageView)findViewById(R.id.main_serarc_back);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.main_search_text);
		noData=(TextView)findViewById(R.id.user_comment_no_data);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		right.setVisibility(View.INVISIBLE);
		autoTextView.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		del=getResources().getStringArray(R.array.del);
		// Only pulling up at the end triggers a refresh, and each refresh appends the next page
		// rather than reloading the list.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		title.setText("我的评论");
		msgAdapter=new CommentAdapter(getContext());
		listView.setAdapter(msgAdapter);
		allList=new ArrayList<CommentInfo>();
		// The first load runs with allList empty, so the request starts at offset 0.
		new GetCommentListTask(getContext()).execute();
	}

	@Override
	protected void setEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetCommentListTask(getContext()).execute();
			}
		});
		listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
			  // The list reports positions one higher than allList indexes, so data row n arrives
			  // as position n+1; the item click handler applies the same mapping.
			  delInfo=allList.get(position-1);
			  showDelDialog();
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				if(mMediaPlayer==null){
				 mMediaPlayer =new BaleMediaPlayer();
				 mMediaPlayer.setOnErrorListener(CommentListActivity.this);
				}
				position=index-1;
				playInfo=allList.get(position);
				// Only types "2" and "4" are treated as playable clips; taps on other rows do
				// nothing.
				if(playInfo.getType().equals("2")||playInfo.getType().equals("4")){
				  if(playIndex==position){//说明点击的是同一个
					// While a download is pending, preparing is true and repeat taps on the same
					// row are ignored.
					if(!mMediaPlayer.preparing){
					  if(mMediaPlayer.isPlaying()){
						 mMediaPlayer.pause();
						 mMediaPlayer.isPause=true;
						 playInfo.setShow(false);
						 allList.set(position, playInfo);
						 msgAdapter.setValue(allList);
						 msgAdapter.notifyDataSetChanged();
					  }else if(mMediaPlayer.isPause){
						  mMediaPlayer.start();
						    playInfo.setShow(true);
						    allList.set(position, playInfo);
						    msgAdapter.setValue(allList);
						    msgAdapter.notifyDataSetChanged();
					   }else{
						 // Neither playing nor paused, for example after completion or a proximity
						 // stop, so the clip is loaded again from the start.
						 playMusic(playInfo.getVoiceurl());
					   }
					}
				 }else{
					  // Clears the play flag on the row that was playing before the newly tapped
					  // clip starts, unless that row has since been deleted; the adapter is refreshed
					  // inside playMusic.
					  if(playIndex<allList.size()){
					  CommentInfo last=allList.get(playIndex);
					    last.setShow(false);
					    allList.set(playIndex, last);
					  }
					  playMusic(playInfo.getVoiceurl());
				  }
			    }
			}
		});
	}
	
	/**播放音乐*/
	private void playMusic(String url){
		try{
		  playPath=url;
		  // The cache key is the last path segment of the URL: for a/b/clip.amr the split yields
		  // three parts and index 2 gives clip.amr.
		  String fileName=url.split("/")[url.split("/").length-1];
		  String localPath=sqliteManager.getLocalPath(fileName);
		   // Both an empty lookup and a file that fails FileUtils.check lead to a download; only a
		   // recorded file that passes the check plays at once.
		   if(!TextUtils.isEmpty(localPath)){
			   if(FileUtils.check(localPath)){
				   playInfo.setShow(true);
				   mMediaPlayer.reset();
				   mMediaPlayer.setDataSource(localPath);
			       // Preparation blocks here, since the source is a local file.
			       mMediaPlayer.prepare();
			       mMediaPlayer.start();
			       mMediaPlayer.setOnCompletionListener(this);
			       // playIndex changes only once playback has started, so until then the click
			       // handler still treats the previous row as the one playing.
			       playIndex=position;
				   allList.set(position, playInfo);
				   msgAdapter.setValue(allList);
				   msgAdapter.notifyDataSetChanged();
			   }else{
				   // preparing stays true until downSuccess, downFail, onError or the catch block
				   // below clears it.
				   mMediaPlayer.preparing=true;
				   downloadTask=new DownloadTask(getContext(), this);
				   downloadTask.execute(fileName,url);
			   }
			}else{
				mMediaPlayer.preparing=true;
				downloadTask=new DownloadTask(getActivity(), this);
				downloadTask.execute(fileName,url);
			  }
		}catch(Exception e){
			e.printStackTrace();
			// On any failure the row is unmarked and the list refreshed, so it does not show the
			// clip as playing.
			if(mMediaPlayer!=null){
			  mMediaPlayer.preparing=false;
			  playInfo.setShow(false);
			}
			if(allList!=null){
			  allList.set(position, playInfo);
			}
			msgAdapter.setValue(allList);
			msgAdapter.notifyDataSetChanged();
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
	
	class GetCommentListTask extends AsyncLoader<Object, Object, List<CommentInfo>>{
		public GetCommentListTask(Context context) {
			super(context);
		}

		@Override
		protected List<CommentInfo> doInBackground(Object... params) {
	    Map<String, String> map = new HashMap<String, String>();
		map.put("m", "comment");
		map.put("c", "api");
		map.put("a", "commentlist");
		map.put("contentid", "0");
		// The offset is the number of comments already held; if LIMIT were 20 and 40 were loaded,
		// the next request would ask for 20 rows starting at 40.
		map.put("start", allList.size()+"");
		map.put("limit", Constants.LIMIT+"");
		map.put("lasttime", "1");
		// _secdata carries the XXTEA-encrypted signature built from this context.
		map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign(getContext())));
		String json = HttpClients.request2String(Constants.HOMEURL, map, null, "get",false);
		return jsonParse.getCommentList(json);
		}
		@Override
		protected void onPostExecute(List<CommentInfo> result) {
			super.onPostExecute(result);
			// The pull indicator is ended whether or not the request produced data.
			listView.onRefreshComplete();
			if(result!=null){
			  allList.addAll(result);
			  msgAdapter.setValue(allList);
			  msgAdapter.notifyDataSetChanged();
			}else{
			  // A null result leaves the list unchanged and only shows a toast.
			  CommontUtils.showToast(getContext(),  R.string.no_data);
			 }
			// The empty message replaces the list only when nothing at all has been loaded;
			// nothing here makes the list visible again.
			if(allList.size()==0){
			  noData.setVisibility(View.VISIBLE);
			  listView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void downSuccess(int index, String localfile) {
		try{
		  // Only the adapter notification is posted to the main-thread handler; the player calls
		  // below run on the thread that delivers this callback.
		  playIndex=position;
	      playInfo.setShow(true);
	      allList.set(position, playInfo);
	      msgAdapter.setValue(allList);
		  mHandler.post(new Runnable() {
			@Override
			public void run() {
	          msgAdapter.notifyDataSetChanged();
			}
		  });
		  // The downloaded file is played just as a cached one is, and preparing is cleared only
		  // after start returns.
		  mMediaPlayer.reset();
		  mMediaPlayer.setDataSource(localfile);
		  mMediaPlayer.prepare();
		  mMediaPlayer.start();
		  mMediaPlayer.preparing=false;
		  mMediaPlayer.setOnCompletionListener(this);
		 }catch(Exception e){
			e.printStackTrace(); 
			// A failed local play unmarks the row and re-enables taps on it.
			mMediaPlayer.preparing=false;
			playInfo.setShow(false);
			allList.set(position, playInfo);
			msgAdapter.setValue(allList);
			msgAdapter.notifyDataSetChanged();
		 }
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// After a playback error onError has already released and nulled the player.
		if(mMediaPlayer!=null){
		mMediaPlayer.isPause=false;
		mMediaPlayer.preparing=false;
		}
		playInfo.setShow(false);
		// Guards against the row having been deleted while its clip played, so the deleted
		// comment is not written back over the row that took its place.
		if(position<allList.size()&&allList.get(position)==playInfo){
		 allList.set(position, playInfo);
		 msgAdapter.setValue(allList);
		 msgAdapter.notifyDataSetChanged();
		}
		if(mMediaPlayer!=null){
		// A stopped player cannot restart directly; the next play goes through reset in playMusic.
		mMediaPlayer.stop();
		}
	}


	@Override
	public void downFail() {
		// When the download fails, the clip is streamed straight from its remote URL instead, with
		// the row marked as playing as soon as preparation is requested.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
			 try {
				  if(mMediaPlayer!=null){
				  mMediaPlayer.preparing=false;
				  }
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(playInfo.getVoiceurl());
				// A stream prepares in the background, so the UI thread does not wait on the
				// network; the clip starts once it is ready.
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				mMediaPlayer.prepareAsync();
				// The same completion listener as the cached path, so the row is unmarked when the
				// stream ends.
				mMediaPlayer.setOnCompletionListener(CommentListActivity.this);
				playIndex=position;
				playInfo.setShow(true);
				allList.set(position,playInfo);
				msgAdapter.setValue(allList);
				msgAdapter.notifyDataSetChanged();
			 } catch (Exception e) {
				 e.printStackTrace();
			  }
			}
		});
	}

	@Override
	public void downStart() {
	}

	@Override
	protected void onDestroy() {
		 super.onDestroy();
		   // preparing is cleared and playback stopped before the player is released and the field
		   // nulled.
		   if(mMediaPlayer!=null){
		      mMediaPlayer.preparing=false;
		      if(mMediaPlayer.isPlaying()){
		      mMediaPlayer.stop();
		      }
			  mMediaPlayer.release();
			  mMediaPlayer=null;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(mMediaPlayer!=null){
	      mMediaPlayer.preparing=false;
		}
		resetMedia();
		// Returning false makes MediaPlayer also call onCompletion, which resets the row; it
		// skips the player, which resetMedia has just set to null.
		return false;
	}
	
	/**
	 * Once the field is null, the next item tap builds a fresh player, since the click handler
	 * creates one whenever it finds null.
	 */
	private void resetMedia(){
		if(mMediaPlayer!=null){
	      mMediaPlayer.reset();
		  mMediaPlayer.release();
		  mMediaPlayer=null;
		}
	}
	
	
	 /***
     * Shows the delete option dialog for the selected comment
     */
    private void showDelDialog() {
        // The list comes from del: index 0 starts the delete, other indexes do nothing, and the
        // positive button, labelled cancel, only closes the dialog.
        AlertDialog.Builder builder = CommontUtils.resolveDialogTheme(getContext());
        builder.setTitle(R.string.operate);
        builder.setItems(del, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                	new DelTasK(getContext()).execute();
                    break;

                default:
                    break;
                }
            }
        });
        builder.setPositiveButton(R.string.cancel, null);
        builder.show();
    }
    
    class DelTasK extends AsyncLoader<Object, Object, ResultInfo> {

		public DelTasK(Context activity) {
			super(activity, R.string.update_message);
		}

		@Override
		protected ResultInfo doInBackground(Object... arg0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("m", "comment");
			map.put("c", "api");
			map.put("a", "delete_comment");
			// delInfo is read when the task runs, so it is the comment long-pressed most recently.
			map.put("commentid", delInfo.getId());
			map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
			String json = HttpClients.request2String(Constants.HOMEURL, map,
					null, "get", false);
			return jsonParse.getResult(json);
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// The server message is shown for any parsed reply, but the list changes only on
				// code 200.
				CommontUtils.showToast(getContext(), result.getMsg());
				if (result.getCode() == 200) {
					delStatus=true;
					// The comment is removed from the local database and from allList, where
					// remove(Object) finds it by equals, and the adapter is refreshed.
					sqliteManager.delComment(delInfo);
					allList.remove(delInfo);
					msgAdapter.setValue(allList);
					msgAdapter.notifyDataSetChanged();
				}
			}
		}

	}
    @Override
    public void finish() {
    	// The caller receives the remaining count under "number" only if at least one delete
    	// succeeded; otherwise the result is cancelled.
    	if(delStatus){
    	  Intent data=new Intent();
    	  data.putExtra("number", allList.size());
    	  setResult(Activity.RESULT_OK, data);
    	}else{
    	  setResult(Activity.RESULT_CANCELED);
    	}
    	super.finish();
    }
    
	@Override
	public void onPause() {
		super.onPause();
		// The proximity listener is active only between onResume and onPause, so it never fires
		// while the activity is in the background.
		sensorManager.unregisterListener(sensorEventListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		sensorManager.registerListener(sensorEventListener, proximity,SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			float f_proximiny = event.values[0];
			// The reading equals the sensor's maximum range when nothing is near; any smaller
			// value counts as near.
			if (f_proximiny == proximity.getMaximumRange()) {
				// 说明手已经从接近听筒移开
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mAudioManager.setSpeakerphoneOn(true);
			} else {
				// 说明手接近听筒，始终使用听筒播放
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						// Near: playback stops, output moves to the earpiece, and the last clip is
						// played again from the start.
						mMediaPlayer.stop();
					}
				}
				// 听筒播放的设置，否则默认使用扬声器播放
				mAudioManager.setSpeakerphoneOn(false);
				int max = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
				// The call stream is set to its own maximum, so if that maximum were 7 the volume
				// becomes 7; flags 0 means no volume panel is shown.
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						max, 0);
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				// Replays the last requested URL; if nothing has been played yet there is nothing
				// to replay.
				if(playPath!=null){
				playMusic(playPath);
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
