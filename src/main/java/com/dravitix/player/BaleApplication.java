/*
 * Process-wide application object that stores itself as a static singleton on start. It then sets
 * up JPush, the image loader, a push tag, screen metrics and the province/city tables, and exposes
 * these and a SocketClient to the rest of the app. Other code also keeps shared lists here (stars,
 * works, recommended movies, actors) through plain getters and setters. Background services start
 * only when startService() is called, and stopLocation() reuses its intents to stop the same three
 * services.
 */
package com.dravitix.player;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dravitix.player.model.ActorInfo;
import com.dravitix.player.model.RecommendInfo;
import com.dravitix.player.model.StarInfo;
import com.dravitix.player.model.WorkInfo;
import com.dravitix.player.service.BaleUpdateService;
import com.dravitix.player.service.LocationService;
import com.dravitix.player.service.OfflineService;
import com.dravitix.player.socket.SocketClient;
import com.dravitix.player.utils.ActivityManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaleApplication extends Application{
	private SocketClient client;
	/**
	 * Set at the start of onCreate; getInstance returns null until then.
	 */
	private static BaleApplication instatce;
	//获得所有主演信息列表
	private List<StarInfo> starList;
	//导演信息列表
	private List<WorkInfo> workList;
	//推荐电影列表
	private List<RecommendInfo> movies;
	public List<RecommendInfo> getMovies() {
		return movies;
	}
	public void setMovies(List<RecommendInfo> movies) {
		this.movies = movies;
	}
	public List<StarInfo> getStarList() {
		return starList;
	}
	public void setStarList(List<StarInfo> starList) {
		this.starList = starList;
	}
	public List<WorkInfo> getWorkList() {
		return workList;
	}
	public void setWorkList(List<WorkInfo> workList) {
		this.workList = workList;
	}
	public ActivityManager manager;
	
	public ActivityManager getActivityManager(){
		return manager;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first: getWindowsWH calls instatce.getSystemService and would throw while it
		// is null, and initImageLoader and setAliasAndTags also pass instatce as their Context.
		instatce=this;
		manager = ActivityManager.getInstance();
		client = new SocketClient();
		 // JPush is initialised before setAliasAndTags below asks it for this device's
		 // registration ID.
		 JPushInterface.init(this); 
		 initImageLoader();
		 setAliasAndTags();
		 getWindowsWH();
		 // Runs on the main thread during startup, so the size of city.json adds directly to
		 // launch time.
		 initDatas();
	}
	/**
	 * 获取手机屏幕数据
	 */
	private void getWindowsWH(){
		// Reads the default display's size in pixels and its density scale, e.g. density 2.0 means
		// one dp spans two pixels; this runs only once from onCreate, so the stored values reflect
		// the orientation at launch.
		WindowManager windowManager = (WindowManager) instatce.getSystemService(Context.WINDOW_SERVICE); 
		DisplayMetrics displayMetrics=new DisplayMetrics(); 
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		windowsWidth=displayMetrics.widthPixels;
		windowsHeight=displayMetrics.heightPixels;
		windowsDensity=displayMetrics.density;
	}
	public int windowsWidth;
	public int windowsHeight;
	public float windowsDensity;
	/**
	 * Keeps each Intent so stopLocation can stop the same services; onCreate does not call this,
	 * so the three intents stay null until it runs.
	 */
	public void startService(){
		locationService = new Intent(this,LocationService.class);
		startService(locationService);
		updateService = new Intent(this,BaleUpdateService.class);
		startService(updateService);
		offlicService = new Intent(this,OfflineService.class);
		startService(offlicService);
	}
	public SocketClient getClient(){
		return client;
	}
	public static BaleApplication getInstance(){
		return instatce;
	}
	
	   /**
     * 初始化图片缓存
     */
    @SuppressWarnings("deprecation")
	private void initImageLoader() {
        String canUseSDCard = Environment.getExternalStorageState();
        if(canUseSDCard.equals(Environment.MEDIA_MOUNTED)){
        }else{
        }
        // 这里我们使用了UIL的Api去获取缓存的目录下的图片
        File cacheDir = StorageUtils.getOwnCacheDirectory(instatce, "bale/cache");

        // Loads run at thread priority 2, only one decoded size per image is kept in memory, the
        // disc cache has no size limit and names files by MD5 of the image URI, and LIFO means the
        // most recently queued images load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(instatce)
                .threadPriority(2)
                .denyCacheImageMultipleSizesInMemory()
                //uil提供了多种diskCache的实现包括LruDiskCache是uil提供的默认实现，
                // 我们也可以自己实现，只需要做一些简单的继承可以了也可以从写DiskCache的接口
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
    /**
	 * 演员列表
	 */
	private List<ActorInfo> actorInfos;
	public List<ActorInfo> getActorList(){
		return actorInfos;
	}
	public void setActorList(List<ActorInfo> actorList){
		actorInfos = actorList;
	}
	 /**
	  * Uses this device's JPush registration ID as its only tag with a null alias; the result
	  * passed to gotResult is not checked.
	  */
	 public void setAliasAndTags(){
		 Set<String> tag = new HashSet<String>();
		 tag.add(JPushInterface.getRegistrationID(instatce));
		 JPushInterface.setAliasAndTags(instatce,null,tag, new TagAliasCallback(){

			@Override
			public void gotResult(int arg0, String arg1,
					Set<String> arg2) {
				
			}
			 
		 });
	 }
	 /**
	  * 位置通知
	  */
	 private Intent locationService;
	private Intent updateService;
	 /**
	  * All three stops share one try block, so if one call throws, the stops after it are skipped
	  * and the error is only printed.
	  */
	 public void stopLocation(){
		 try{
		 stopService(locationService);
		 stopService(updateService);
		 stopService(offlicService);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	 }
	 private Intent offlicService;
	 //省数据
		public String[] mProvinceDatas;
		//市数据
		public Map<String,String[]> mCitisDatasMap = new HashMap<String,String[]>();
	/**
	 * Expects city.json to hold a JSON array of objects, each with a state string and a cities
	 * string array. Example: [{"state":"A","cities":["x","y"]}] gives mProvinceDatas {"A"} and
	 * maps "A" to {"x","y"}.
	 */
	private void initDatas() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream is = getAssets().open("city.json");
			int len = -1;
			byte[] buf = new byte[1024];
			// The bytes are gathered first and decoded as UTF-8 once, so a multi-byte character
			// split across two reads stays whole.
			while ((len = is.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}
			is.close();
			JSONArray jsonArray = new JSONArray(bytes.toString("utf-8"));
			mProvinceDatas = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
				String province = jsonP.getString("state");// 省名字
				mProvinceDatas[i] = province;
				JSONArray jsonCs = jsonP.getJSONArray("cities");
				String[] mCitiesDatas = new String[jsonCs.length()];
				for (int j = 0; j < jsonCs.length(); j++) {
					mCitiesDatas[j] = jsonCs.getString(j);
				}
				mCitisDatasMap.put(province, mCitiesDatas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
