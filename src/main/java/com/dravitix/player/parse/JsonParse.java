/*
 * Turns server response text into the app's model objects, or into maps and lists of them, with
 * one public parsing method per kind of response, all reached through a lazily created shared
 * instance. Most methods parse the text with org.json, gate on a "result" of 200, an
 * "update_status" other than "0" or a "code" of 0, and then copy fields with optXxx calls into
 * models through private builders such as getRecommendInfo, getNewVideo, getActorInfo and
 * getCommentInfo. The public string fields serve both as JSON keys and as keys of the returned
 * maps. Parsing has side effects: voice URLs in comments and user profiles start downloads through
 * DownloadTask after a lookup in SqliteManager, and the home list writes ad ids into
 * SharedPreferences. Caught exceptions are only printed, so the caller gets an empty, partial or
 * null result, depending on the method.
 */
package com.dravitix.player.parse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dravitix.player.BaleApplication;
import com.dravitix.player.database.SqliteManager;
import com.dravitix.player.download.DownloadTask;
import com.dravitix.player.model.ActorInfo;
import com.dravitix.player.model.AppModel;
import com.dravitix.player.model.CatInfo;
import com.dravitix.player.model.CommentInfo;
import com.dravitix.player.model.CreditsMode;
import com.dravitix.player.model.FameModel;
import com.dravitix.player.model.FavoriteInfo;
import com.dravitix.player.model.FootModel;
import com.dravitix.player.model.FriendModel;
import com.dravitix.player.model.MenuInfo;
import com.dravitix.player.model.NewVideoInfo;
import com.dravitix.player.model.PayModel;
import com.dravitix.player.model.PictureInfo;
import com.dravitix.player.model.PlayInfo;
import com.dravitix.player.model.RecommendInfo;
import com.dravitix.player.model.ResultInfo;
import com.dravitix.player.model.SearchModel;
import com.dravitix.player.model.StarInfo;
import com.dravitix.player.model.TagsInfo;
import com.dravitix.player.model.TuiJian;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.model.VersionInfo;
import com.dravitix.player.model.VideoInfo;
import com.dravitix.player.model.WorkInfo;
import com.dravitix.player.utils.Base64;
import com.dravitix.player.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析类 解析json
 *
 */
public class JsonParse {
	/**
	 * These public strings double as JSON field names read from responses and as keys of the maps
	 * the parse methods return, so callers look results up with the same fields; they are mutable
	 * fields of the shared instance, so changing one changes both the parsing and every lookup.
	 */
	public String MENUKEY = "menu";
	public String TAGKEY = "tag";
	public String BANNERKEY = "banner";

	/** 分类 */
	public String CATLISTKEY ="catlist";
	/**
	 * "data" wraps the payload in most responses; it is also the map key under which
	 * getVideoDetailInfo and getActorDetailInfo store their single parsed object.
	 */
	public String DATA= "data";
	/**
	 * Used only as a map key: the update-style parsers put 0 here when "update_status" is "0" and
	 * 1 otherwise; it is never read from a response.
	 */
	public String STATE = "status";
	/**
	 * Map key holding the raw "update_status" text whenever it is not "0"; for example, "123" is
	 * stored as-is under this key.
	 */
	public String TIME = "times";
	/**
	 * The delete, update and add keys name both the sub-arrays of an incremental update payload
	 * and the map entries that hold the parsed lists, with deletions kept as a String array of
	 * ids.
	 */
	public String DELDATA = "delete";
	public String UPDATEDATA = "update";
	public String ADDDATA = "add";
	/**
	 * Map key for the VersionInfo that getVideoList builds from the payload's "version" field.
	 */
	public String VERSION = "version";
	/**
	 * getVideoList reads the payload's "top_app" field, defaulting to 0, and stores it under this
	 * key.
	 */
	public String SHOWAPP = "top_app";

	/**
	 * Both this and ACTIVITY are looked up inside the "app_url" object and then reused as the map
	 * keys for the two strings found there, which are empty when absent.
	 */
	public String HELP = "help_url";
	public String ACTIVITY = "huodong_url";
	
	/**
	 * Map key for recommendations in getVideoList and getNewVideo(String), whose source arrays are
	 * "recommend" and "new_recommend" respectively.
	 */
	public String RECOMMEND = "recommend"; 
	
	/**
	 * TODAY, TODAY_LIST and CAT_LISTS name arrays inside "indexdata" and double as the map keys
	 * for what getVideoList parses from them.
	 */
	public String TODAY = "today";// 今日头条
	public String TODAY_LIST = "today_list";
	public String CAT_LISTS = "cat_lists";
	
	/**
	 * The shared instance, created on the first getInstance call and returned by every later one.
	 */
	private static JsonParse parse;
	/**
	 * 获取单例
	 * @return
	 */
	public static JsonParse getInstance(){
		// Every call locks on the class, so the instance is created once even when several threads
		// ask at the same time; after that the lock only guards the null check.
		synchronized(JsonParse.class){
			if(parse==null){
				parse = new JsonParse();
			}
		}
		return parse;		
	}

	/**
	 * 获取首页网络视频推荐
	 * @param date
	 * @return
	 */
	public Map<String,Object> getRecommend(String date) {
		// Keeps only the text from the first "{" to the last "}", so leading or trailing junk
		// around the JSON is ignored. If there is no "{", begin is -1 and substring throws
		// StringIndexOutOfBoundsException, which the catch below handles.
		int begin = date.indexOf("{");
		int end = date.lastIndexOf("}");
		// The capacity of 2 matches the two entries, banner and catlist, filled on success; on
		// failure the map may be empty or hold only the banner list.
		Map<String, Object> map = new HashMap<String,Object>(2);
		try {
			JSONObject jsonObject = new JSONObject(
					date.substring(begin, end + 1));
			// optJSONObject and optJSONArray return null when the key is absent, so a response
			// without "data", "banner" or "catlist" throws NullPointerException on the next use,
			// which the catch below handles.
			JSONObject dataObject = jsonObject.optJSONObject(DATA);
			JSONArray bannerArray = dataObject.optJSONArray(BANNERKEY);
			JSONArray catListArray = dataObject.optJSONArray(CATLISTKEY);
			
			// Each banner element becomes a RecommendInfo through getRecommendInfo, in server
			// order; an element that is not an object gives null from optJSONObject and ends
			// parsing through the catch.
			List<RecommendInfo> recommendInfos = new ArrayList<RecommendInfo>(bannerArray.length());
			for (int i = 0; i < bannerArray.length(); i++) {
				JSONObject object = bannerArray.optJSONObject(i);
				recommendInfos.add(getRecommendInfo(object));
			}
			map.put(BANNERKEY, recommendInfos);
			
			List<CatInfo> catInfos = new ArrayList<CatInfo>(catListArray.length());
			for(int i=0;i< catListArray.length();i++){
				JSONObject object = catListArray.optJSONObject(i);
				// Each category carries its id, its name and its own nested "data" array of films,
				// so the result is a two-level list: categories, each holding RecommendInfo items.
				CatInfo info = new CatInfo();
				info.setCatid(object.optString("catid"));
				info.setCatName(object.optString("catname"));
				JSONArray jsonArray = object.optJSONArray("data");
				List<RecommendInfo> infos = new ArrayList<RecommendInfo>(jsonArray.length());
				for(int j=0;j<jsonArray.length();j++){
					infos.add(getRecommendInfo(jsonArray.optJSONObject(j)));
				}
				info.setInfos(infos);
				catInfos.add(info);
			}
			map.put(CATLISTKEY, catInfos);
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, returning whatever entries were stored before it.
		return  map;
	}

	/**
	 * 电影列表
	 * @param date
	 * @return
	 */
	public Map<String,Object> getMovieList(String date) {
		// Result shape: STATE, and when there are changes also TIME plus the add and update lists
		// and the delete id array; an exception midway leaves only the entries already put.
		Map<String,Object> map = new HashMap<String,Object>();
		try {
			int begin = date.indexOf("{");
			int end = date.lastIndexOf("}");
			JSONObject json = new JSONObject(date.substring(begin, end + 1));
			// getString throws when "update_status" is missing, so such a response yields an empty
			// map without STATE.
			String update_status = json.getString("update_status");
			// Any value other than "0" is treated as a change set to apply, and the value itself
			// is kept under TIME.
			if (!update_status.equals("0")) {
				map.put(STATE, 1);
				map.put(TIME, update_status);
				JSONObject jsonObject = json.optJSONObject(DATA);
				// getJSONArray requires all three of add, update and delete; a missing one throws
				// and stops the remaining lists from being stored.
				JSONArray addArray = jsonObject.getJSONArray(ADDDATA);
				
				List<RecommendInfo> addInfos = new ArrayList<RecommendInfo>(addArray.length());
				for(int i=0;i<addArray.length();i++){
					addInfos.add(getRecommendInfo(addArray.optJSONObject(i)));
				}
				map.put(ADDDATA, addInfos);

				JSONArray updateArray = jsonObject.getJSONArray(UPDATEDATA);
				List<RecommendInfo> updateInfos = new ArrayList<RecommendInfo>(updateArray.length());
				for(int i=0;i<updateArray.length();i++){
					updateInfos.add(getRecommendInfo(updateArray.optJSONObject(i)));
				}
				map.put(UPDATEDATA, updateInfos);

				
				JSONArray moveArray = jsonObject.getJSONArray(DELDATA); 
				// Deletions are plain ids, copied one by one into a String array of the same
				// length as the JSON array.
				String[] ids = new String[moveArray.length()];
				for(int i=0;i<ids.length;i++){
					ids[i] = new String();
					ids[i] = moveArray.getString(i);
				}
				map.put(DELDATA, ids);
			}else{
				map.put(STATE, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 获取搜索数据
	 * @param date
	 * @return
	 */
	public Map<String,List<SearchModel>> getSearchList(String date){
		// The keys are "bale" and "lists", each present only when the matching array came back; a
		// "result" other than 200, or a missing one (default 500), gives an empty map.
		Map<String,List<SearchModel>> map = new HashMap<String, List<SearchModel>>();
		try{
			JSONObject jsonObject= new JSONObject(date);
			int result = jsonObject.optInt("result",500);
			if(result==200){
				jsonObject = jsonObject.optJSONObject("data");
				JSONArray baleArray = jsonObject.optJSONArray("bale");
				// models is reassigned for each section, so the two map entries never share a
				// list.
				List<SearchModel> models = null;
				if(baleArray!=null){
					models = new ArrayList<SearchModel>(baleArray.length());
					for(int i=0;i< baleArray.length();i++){
						JSONObject object = baleArray.getJSONObject(i);
						models.add(getSearchMode(object));
					}
					map.put("bale", models);
				}
				JSONArray listArray = jsonObject.optJSONArray("lists");
				if(listArray!=null){
					models = new ArrayList<SearchModel>(listArray.length());
					for(int i =0;i<listArray.length();i++){
						JSONObject object = listArray.getJSONObject(i);
						models.add(getSearchMode(object));
					}
					map.put("lists", models);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return map;
	}

	
	/**
	 * Copies one search hit: "staring" becomes the star field and "vduration_change" the time
	 * text, and missing keys become empty strings because optString returns "" for them.
	 */
	private SearchModel getSearchMode(JSONObject jsonObject){
			SearchModel model = new SearchModel();
			model.setId(jsonObject.optString("id"));
			model.setTitle(jsonObject.optString("title"));
			model.setVideoUnique(jsonObject.optString("letv_video_unique"));
			model.setDescription(jsonObject.optString("description"));
			model.setDirector(jsonObject.optString("director"));
			model.setStar(jsonObject.optString("staring"));
			model.setScore(jsonObject.optString("score"));
			model.setThumb(jsonObject.optString("thumb"));
			model.setTime(jsonObject.optString("vduration_change"));
		return model;
	}
	
	// 封装电影信息
	private RecommendInfo getRecommendInfo(JSONObject object) {
		// The common film builder used for banners, category lists, update lists and an actor's
		// daibiaozuo_lists; strings default to "", createtime to 0 and status to 1 when absent,
		// and "shouzimu" is stored as the pinyin field.
		RecommendInfo recommendInfo = new RecommendInfo();
		recommendInfo.setCover(object.optString("cover"));
		recommendInfo.setMovieid(object.optString("movieid"));
		recommendInfo.setName(object.optString("name"));
		recommendInfo.setSubtitle(object.optString("subtitle"));
		recommendInfo.setCatid(object.optString("catid"));
		recommendInfo.setTitle(object.optString("title"));
		recommendInfo.setCompany(object.optString("company"));
		recommendInfo.setCreateTime(object.optLong("createtime"));
		recommendInfo.setRank(object.optString("rank"));
		recommendInfo.setYear(object.optString("year"));
		recommendInfo.setActor(object.optString("actor"));
		recommendInfo.setPinYin(object.optString("shouzimu"));
		recommendInfo.setState(object.optInt("status",1));
		return recommendInfo;
	}


	/**
	 * 获取首页点播视频推荐
	 * @param date
	 * @return
	 */
	public Map<String,Object> getVideoList(String date){
		// The map gets top_app and the help and activity URLs, and the stored ad list is
		// refreshed, before the update check, so even a "no changes" response carries them; a
		// JSONException anywhere turns the whole result into null.
		Map<String,Object> map = new HashMap<String,Object>();
		try{
			JSONObject jsonObject= new JSONObject(date);
			// "update_status", "data" and "app_url" are required; without any one of them the
			// JSONException path returns null.
			String updateStr = jsonObject.getString("update_status");
			
			jsonObject = jsonObject.getJSONObject(DATA);
			
			// top_app defaults to 0 when the payload lacks it.
			map.put(SHOWAPP, jsonObject.optInt("top_app", 0));
			
			JSONObject appUrlObject = jsonObject.getJSONObject("app_url");
			map.put(HELP, appUrlObject.optString(HELP));
			map.put(ACTIVITY, appUrlObject.optString(ACTIVITY));
			JSONArray adArray = jsonObject.optJSONArray("ad_lists");
			// Ad entries are stored under the keys "0", "1", ... by array index. Stale keys from an
			// earlier longer list are not removed.
			SharedPreferences.Editor editor = BaleApplication.getInstance().getSharedPreferences("adList", Context.MODE_APPEND).edit();
			// The null check sits in the loop condition, so a missing "ad_lists" writes nothing
			// but the editor is still committed.
			for(int i=0;adArray!=null&&i<adArray.length();i++){
				editor.putInt(i+"", adArray.getInt(i));
			}
			editor.commit();
			// With "0", only STATE 0 and the app, help and activity entries come back, and nothing
			// below runs.
			if(updateStr.equals("0")){
				map.put(STATE, 0);
				return map;
			}else{
				map.put(STATE, 1);
				map.put(TIME, updateStr);
				VersionInfo versionInfo = 
						getVersion(false, jsonObject.getString("version"));
				map.put(VERSION, versionInfo);
			}
			
			// From here the payload is expected to contain "menu" and "indexdata"; each menu entry
			// is marked MenuInfo.Menu.OTHER and keeps its icon, tag id and name.
			JSONArray menuArray = jsonObject.optJSONArray(MENUKEY);
			List<MenuInfo> infos = new ArrayList<MenuInfo>(menuArray.length());
			for(int i=0;i< menuArray.length();i++){
				JSONObject object = menuArray.getJSONObject(i);
				MenuInfo info = new MenuInfo();
				info.setImagePath(object.optString("icon"));
				info.setMenuId(MenuInfo.Menu.OTHER);
				info.setTagId(object.optString("tagid"));
				info.setTitle(object.optString("name"));
				infos.add(info);
			}
			map.put(MENUKEY, infos);
			
			// The four arrays under "indexdata" are read with getJSONArray, which throws rather
			// than returning null, so a missing one sends the method to the catch and a null
			// result.
			JSONObject recommendObject = jsonObject.getJSONObject("indexdata");
			
			JSONArray recommendArray = recommendObject.getJSONArray(RECOMMEND);
			if(recommendArray!=null){
				List<RecommendInfo> recommends = new ArrayList<RecommendInfo>();
				for(int i=0;i<recommendArray.length();i++){
					recommends.add(getNewVideo(recommendArray.getJSONObject(i)));
				}
				map.put(RECOMMEND, recommends);
			}
			
			JSONArray todayArray = recommendObject.getJSONArray(TODAY);
			if(todayArray!=null){
				List<RecommendInfo> todays = new ArrayList<RecommendInfo>();
				for(int i=0;i<todayArray.length();i++){
					todays.add(getNewVideo(todayArray.getJSONObject(i)));
				}
				map.put(TODAY, todays);
			}
			
			JSONArray todayListArray = recommendObject.getJSONArray(TODAY_LIST);
			if(todayListArray!=null){
				List<RecommendInfo> todays = new ArrayList<RecommendInfo>();
				for(int i=0;i<todayListArray.length();i++){
					todays.add(getNewVideo(todayListArray.getJSONObject(i)));
				}
				map.put(TODAY_LIST, todays);
			}
			
			JSONArray jsonArray = recommendObject.getJSONArray(CAT_LISTS);
			if(jsonArray!=null){
				// Categories are keyed by each entry's "type"; a repeated type replaces the
				// earlier entry because HashMap.put keeps the last value.
				HashMap<String, NewVideoInfo> videoInfos = new HashMap<String, NewVideoInfo>();
				for(int i=0;i<jsonArray.length();i++){
					NewVideoInfo videoInfo = new NewVideoInfo(); 
					JSONObject object = jsonArray.getJSONObject(i);
					String key = object.getString("type");
					JSONArray array = object.optJSONArray("lists");
					List<RecommendInfo> infos2 = new ArrayList<RecommendInfo>(array.length());
					for(int j=0;j<array.length();j++){
						infos2.add(getNewVideo(array.getJSONObject(j)));
					}
					videoInfo.setInfos(infos2);
					videoInfo.setTagId(object.optString("catid"));
					videoInfos.put(key, videoInfo);
				}
				map.put(CAT_LISTS, videoInfos);
			}
			
			// The rank tabs are optional: a missing "button" or "rank_tab" just leaves "tabs" out
			// of the map.
			JSONObject tabObject = jsonObject.optJSONObject("button");
			if(tabObject!=null){
				JSONArray tabArray = tabObject.optJSONArray("rank_tab");
				if(tabArray!=null){
					String[] tabs = new String[tabArray.length()];
					for(int i=0;i<tabs.length;i++){
						tabs[i] = new String();
						tabs[i] = tabArray.getString(i);
					}
					map.put("tabs", tabs);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
			map = null;
		}
		return map;
	}
	
	
	
	
	/**
	 * 获取版本信息
	 * @param date
	 * @return
	 */
	public VersionInfo getVersion(boolean isData,String date){
		// Returns null only when the text is not JSON or the "data" wrapper is missing; once the
		// VersionInfo exists, a missing required field leaves it partly filled but it is still
		// returned.
		VersionInfo info = null;
		try{
			JSONObject jsonObject = new JSONObject(date);
			// isData chooses where the fields live: under "data" for a standalone version
			// response, or at the top level when getVideoList passes the bare version object.
			if(isData){
				jsonObject = jsonObject.getJSONObject(DATA);
			}
			info = new VersionInfo();
			info.setStatus(jsonObject.optInt("status", 0));
			// attach, channels, createtime, enforce_update and message are required, while status
			// alone defaults to 0.
			info.setAttach(jsonObject.getString("attach"));
			info.setChannels(jsonObject.getString("channels"));
			info.setCreatetime(jsonObject.getString("createtime"));
			info.setEnforce_update(jsonObject.getString("enforce_update"));
			info.setMessage(jsonObject.getString("message"));
		}catch(Exception e){
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * 获取视频详细列表
	 * @param date
	 * @return
	 */
	public List<VideoInfo> getMoreVideoList(String date){
		// Returns null both for an empty data array and on parse failure, and a list otherwise.
		List<VideoInfo> infos = null;
		try{
			JSONObject jsonObject = new JSONObject(date);
			JSONArray dataArray = jsonObject.getJSONArray(DATA);
			int length = dataArray.length();
			if(length>0){
				infos = new ArrayList<VideoInfo>(length);
				for(int i=0;i<length;i++){
					// Each element is taken as text with getString and parsed again by
					// getVideoInfo in flat mode, where company, director and images are plain
					// strings.
					infos.add(getVideoInfo(false,dataArray.getString(i)));
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return infos;
	}
	
	
	public Map<String,Object> getVideoDetailInfo(boolean isData,String date){
		// Parses the text once to check "update_status", then hands the same text to getVideoInfo,
		// which parses it again; STATE 0 comes with no detail, and STATE 1 comes with TIME and the
		// VideoInfo under DATA.
		Map<String,Object> map = new HashMap<String,Object>();
		try {
			JSONObject jsonObject = new JSONObject(date);
			String update_status = jsonObject.getString("update_status");
			if(update_status.equals("0")){
				map.put(STATE, 0);
			}else{
				map.put(STATE, 1);
				map.put(TIME, update_status);
				VideoInfo detailInfo = getVideoInfo(isData, date);
				map.put(DATA, detailInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Handles two layouts: isData true reads the object under "data", where company, director and
	 * images are arrays; false reads the top-level object, where they are plain strings. A
	 * JSONException stops parsing, but the partly filled VideoInfo is still returned.
	 */
	public VideoInfo getVideoInfo(boolean isData,String date){
		VideoInfo detailInfo = new VideoInfo();
		try {
			JSONObject object = new JSONObject(date);
			if(isData){
				object = object.optJSONObject(DATA);
			}
			detailInfo.setMovieid(object.optString("movieid"));
			detailInfo.setCatid(object.optString("catid"));
			detailInfo.setTags(object.optString("tags"));
			detailInfo.setTypeid(object.optString("typeid"));
			detailInfo.setName(object.optString("name"));
			detailInfo.setTitle(object.optString("title"));
			detailInfo.setSubtitle(object.optString("subtitle"));
			detailInfo.setCover(object.optString("cover"));
			detailInfo.setPoster(object.optString("poster"));
			detailInfo.setYear(object.optString("year"));
			detailInfo.setRank(object.optString("rank"));
			
			detailInfo.setNote(object.optString("note"));
			
			detailInfo.setIntroduce(object.optString("introduce"));
			detailInfo.setListorder(object.optString("listorder"));
			detailInfo.setCreatetime(object.optLong("createtime"));
			detailInfo.setLasttime(object.optLong("lasttime"));
			
			// "ispay" defaults to 0 when absent.
			detailInfo.setPayState(object.optInt("ispay",0));
			detailInfo.setPayUrl(object.optString("pay_url"));
			
			JSONArray actorArray = object.optJSONArray("actorlist");
			// Actors are optional; each element must be an object and is built by the private
			// getActorInfo, so an actor's nested comments, album and works are parsed too,
			// including any voice downloads from its comments.
			if(actorArray!=null){
				int length = actorArray.length();
				List<ActorInfo> artInfos = new ArrayList<ActorInfo>(length);
				for(int i=0;i<length;i++){
					JSONObject actObject = actorArray.getJSONObject(i);
					ActorInfo actorInfo = getActorInfo(actObject);
					artInfos.add(actorInfo);
				}
				detailInfo.setActorList(artInfos);
			}
			
			detailInfo.setActor(object.optString("actor"));
			
			
			if(isData){
				JSONArray company = object.optJSONArray("company");
				if(company!=null){
					// A space is added after each name, so ["A","B"] becomes "A B " with a
					// trailing space; a missing array leaves company unset.
					StringBuffer buffer = new StringBuffer();
					for(int i=0;i<company.length();i++){
						String str= company.optString(i);
						buffer.append(str+" ");
					}
					detailInfo.setCompany(buffer.toString());
				}
			}else{
				detailInfo.setCompany(object.optString("company"));
			}
			
			if(isData){
				// Unlike company, this array is not null-checked, so the data layout is expected
				// to carry "director".
				JSONArray director = object.optJSONArray("director");
				StringBuffer buffer = new StringBuffer();
				for(int i=0;i<director.length();i++){
					String str = director.optString(i);
					buffer.append(str+" ");
				}
				detailInfo.setDirector(buffer.toString());
			}else{
				detailInfo.setDirector(object.optString("director"));
			}
			
			JSONArray recommendArray = object.optJSONArray("recommend");
			if(recommendArray!=null){
				List<RecommendInfo> infos = new ArrayList<RecommendInfo>(recommendArray.length());
				for(int i=0;i<recommendArray.length();i++){
					JSONObject object2 = recommendArray.optJSONObject(i);
					// These inline recommendations keep only cover, movieid and name, not the full
					// field set that getRecommendInfo copies.
					RecommendInfo info = new RecommendInfo();
					info.setCover(object2.optString("cover"));
					info.setMovieid(object2.optString("movieid"));
					info.setName(object2.optString("name"));
					infos.add(info);
				}
				detailInfo.setRecommend(infos);
			}
			
			JSONArray commentArray = object.optJSONArray("comment_lists");
			
			if(commentArray!=null){
				List<CommentInfo> comments = new ArrayList<CommentInfo>(commentArray.length());
				for(int i=0;i<commentArray.length();i++){
					// Comments go through getCommentInfo, which also starts downloads of voice
					// recordings for voice-type comments.
					comments.add(getCommentInfo(commentArray.optJSONObject(i)));
				}
				detailInfo.setCommentList(comments);
			}
			
			if(isData){
				// In the data layout, each array element is a single image URL wrapped in a
				// PictureInfo; the array is expected to be present.
				JSONArray imagesArray = object.optJSONArray("images");
				List<PictureInfo> images = new ArrayList<PictureInfo>(imagesArray.length());
				for(int i=0;i<imagesArray.length();i++){
					PictureInfo info = new PictureInfo();
					info.setCover(imagesArray.optString(i));
					images.add(info);
				}
				detailInfo.setImages(images);
			}else{
				String imageStr = object.optString("images");
				// split takes a regex, so the bar is escaped to match a literal "|"; "a.jpg|b.jpg"
				// gives two PictureInfo items, and an empty or missing value adds no images at
				// all.
				if(!TextUtils.isEmpty(imageStr)){
					// 图片地址以"|"分隔
					String[] imagePaths = imageStr.split("\\|");
					List<PictureInfo> images = new ArrayList<PictureInfo>(imagePaths.length);
					for(int i=0;i<imagePaths.length;i++){
						PictureInfo info = new PictureInfo();
						info.setCover(imagePaths[i]);
						images.add(info);
					}
					detailInfo.setImages(images);
				}
			}
			
			
			// Each play entry copies cover, name, duration, paytime, playurl, point and number as
			// strings; the list is set only when "playinfo" is present.
			JSONArray playArray = object.optJSONArray("playinfo");
			if(playArray!=null){
				List<PlayInfo> infos = new ArrayList<PlayInfo>(playArray.length());
				for(int j=0;j<playArray.length();j++){
					JSONObject object2 = playArray.optJSONObject(j);
					PlayInfo info = new PlayInfo();
					info.setCover(object2.optString("cover"));
					info.setName(object2.optString("name"));
					info.setDuration(object2.optString("duration"));
					info.setPaytime(object2.optString("paytime"));
					info.setPlayurl(object2.optString("playurl"));
					info.setPoint(object2.optString("point"));
					info.setNumber(object2.optString("number"));
					infos.add(info);
				}
				detailInfo.setPlayInfos(infos);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detailInfo;
	}
	
	/**
	 * Trims the text to its outermost braces, as getRecommend does, then delegates to the private
	 * overload; only JSONException is caught, so text without "{" makes substring throw
	 * StringIndexOutOfBoundsException to the caller.
	 */
	public ActorInfo getActorInfo(String date){
		ActorInfo actorInfo = null;
		try {
			JSONObject jsonObject = new JSONObject(date.substring(date.indexOf("{"), date.lastIndexOf("}")+1));
			actorInfo = getActorInfo(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return actorInfo;
	}
	
	/**
	 * Follows the same update-status pattern as getVideoDetailInfo, but a missing "update_status"
	 * gives "" from optString, which is not "0", so the response is treated as an update with TIME
	 * "" and "data" is then required.
	 */
	public Map<String,Object> getActorDetailInfo(String date){
		Map<String,Object> map = new HashMap<String,Object>();
		try {
			JSONObject jsonObject = new JSONObject(date.substring(date.indexOf("{"), date.lastIndexOf("}")+1));
			String update_status = jsonObject.optString("update_status");
			if(update_status.equals("0")){
				map.put(STATE, 0);
			}else{
				map.put(STATE, 1);
				map.put(TIME, update_status);
				jsonObject = jsonObject.getJSONObject(DATA);
				map.put(DATA, getActorInfo(jsonObject));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	/**
	 * 对评论信息进行封装
	 * @param object
	 * @return
	 */
	private CommentInfo getCommentInfo(JSONObject object){
		// Builds one comment and, through "revert", its replies recursively, so replies nest as
		// deep as the server sends them. Sender and receiver details come from the optional
		// from_memberinfos and to_memberinfos objects, and identity defaults to 0.
		CommentInfo info = new CommentInfo();
		String voiceUrl = object.optString("voiceurl");
		String type = object.optString("type");
		info.setAvatarurl(object.optString("avatarurl"));
		info.setContent(object.optString("content"));
		info.setContentid(object.optString("contentid"));
		info.setCreatetime(object.optString("createtime"));
		info.setId(object.optString("id"));
		info.setStatus(object.optString("status"));
		info.setType(type);
		info.setUserid(object.optString("userid"));
		info.setUsername(object.optString("username"));
		info.setVoicetime(object.optString("voicetime"));
		info.setVoiceurl(voiceUrl);
		info.setIdentity(object.optInt("identity"));
		JSONObject fromJson = object.optJSONObject("from_memberinfos");
		if (fromJson != null) {
			info.setFromGender(fromJson.optString("gender"));
			info.setFromNick(fromJson.optString("nick"));
			info.setFromHeader(fromJson.optString("headface"));
			info.setFromId(fromJson.optString("memberid"));
		}
		JSONObject toJason = object.optJSONObject("to_memberinfos");
		if (toJason != null) {
			info.setToGender(toJason.optString("gender"));
			info.setToNick(toJason.optString("nick"));
			info.setToHeader(toJason.optString("headface"));
			info.setToId(toJason.optString("memberid"));
		}
		JSONArray jsonArray = object.optJSONArray("revert");
		if (jsonArray != null && jsonArray.length() > 0) {
			List<CommentInfo> infos = new ArrayList<CommentInfo>(jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				infos.add(getCommentInfo(jsonArray.optJSONObject(i)));
			}
			info.setReceiver(infos);
		}
		// Only comment types "2" and "4" with a non-empty voice URL trigger downLoad, so parsing
		// any list of comments can start downloads as a side effect.
		if (("2".equals(type) || "4".equals(type))&&(!TextUtils.isEmpty(voiceUrl))) {
			// 下载录音
			downLoad(info.getVoiceurl());
		}
		return info;
	}
	
	/**
	 * The id is the last "/"-separated segment of the URL, so "x/y/clip.amr" gives "clip.amr"; a
	 * trailing slash is ignored because split drops trailing empty strings, so "x/y/" gives "y".
	 */
	private void downLoad(String url){
		String id = url.split("/")[url.split("/").length-1];
		String path =  SqliteManager.getSqliteManager().getLocalPath(id);
		DownloadTask task = new DownloadTask(BaleApplication.getInstance());
		// The stored path and FileUtils.check only decide which debug line is logged; the task is
		// started with (id, url) in all three branches.
		if(!TextUtils.isEmpty(path)){
			if(FileUtils.check(path)){
				Log.d("test", "file error "+url);
				task.execute(id,url);
			}else{
				Log.d("test", "file not found1 "+url);
				task.execute(id,url);
			}
		}else{
			Log.d("test", "file not found2 "+url);
			task.execute(id,url);
		}
	}
	/**
	 * 获取评论
	 * @param date
	 * @return
	 */
	public List<CommentInfo> getCommentList(String date){
		// Returns null if parsing fails before the list exists, and otherwise the comments parsed
		// so far; "data" must be an array of objects.
		List<CommentInfo> infos = null;
		try {
			JSONObject jsonObject = new JSONObject(date.substring(date.indexOf("{"), date.lastIndexOf("}")+1));
			JSONArray dataArray = jsonObject.getJSONArray(DATA);
			
			infos = new ArrayList<CommentInfo>(dataArray.length());
			for(int i=0;i<dataArray.length();i++){
				JSONObject object = dataArray.getJSONObject(i);
				infos.add(getCommentInfo(object));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return infos;
	}
	
	
	
	
	/**
	 * The shared actor builder used by getActorInfo(String), getActorDetailInfo, getArtList and
	 * getVideoInfo's actor list. Plain fields are copied as strings, "english_truename" becomes
	 * the pinyin field, and four optional arrays add comments, album pictures, daibiaozuo_lists
	 * entries and tags.
	 */
	private ActorInfo getActorInfo(JSONObject jsonObject){
		ActorInfo actorInfo = new ActorInfo();
		actorInfo.setId(jsonObject.optString("id"));
		actorInfo.setTruename(jsonObject.optString("truename"));
		actorInfo.setDescription(jsonObject.optString("description"));
		actorInfo.setAvatar(jsonObject.optString("avatar"));
		actorInfo.setResider(jsonObject.optString("resider"));
		actorInfo.setBirthplace(jsonObject.optString("birthplace"));
		actorInfo.setBirthdate(jsonObject.optString("birthdate"));
		actorInfo.setStature(jsonObject.optString("stature"));
		actorInfo.setAstro(jsonObject.optString("astro"));
		actorInfo.setWeight(jsonObject.optString("weight"));
		actorInfo.setPicture(jsonObject.optString("picture"));
		actorInfo.setIs_index_position(jsonObject.optString("is_index_position"));
		actorInfo.setIsposition(jsonObject.optString("isposition"));
		actorInfo.setRecommend(jsonObject.optString("recommend"));
		actorInfo.setWeibourl(jsonObject.optString("weibourl"));
		actorInfo.setWeibo_verified(jsonObject.optString("weibo_verified"));
		actorInfo.setLikes(jsonObject.optString("likes"));
		actorInfo.setEmail(jsonObject.optString("email"));
		actorInfo.setWeixin(jsonObject.optString("weixin"));
		actorInfo.setMobile(jsonObject.optString("mobile"));
		actorInfo.setContact(jsonObject.optString("contact"));
		actorInfo.setViews(jsonObject.optString("views"));
		actorInfo.setSex(jsonObject.optString("sex"));
		
		actorInfo.setShareNum(jsonObject.optString("share_number"));
		actorInfo.setCommentNumber(jsonObject.optString("comment_number"));
		
		actorInfo.setPinYin(jsonObject.optString("english_truename"));
		
		JSONArray array = jsonObject.optJSONArray("comment_lists");
		if(array!=null){
			// Each comment has its own try, so a bad element is skipped; the list is set on the
			// actor after each successful add, so an empty array leaves the comments unset.
			List<CommentInfo> infos = new ArrayList<CommentInfo>(array.length());
			for(int i=0;i<array.length();i++){
				try {
					infos.add(getCommentInfo(array.getJSONObject(i)));
					actorInfo.setCommentInfos(infos);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		JSONArray picArray = jsonObject.optJSONArray("album");
		if(picArray!=null){
			// The album has one try around the whole loop, so a bad element discards the whole
			// album instead of being skipped.
			List<PictureInfo> infos = new ArrayList<PictureInfo>(picArray.length());
			try {
				for(int i=0;i<picArray.length();i++){
					JSONObject object = picArray.getJSONObject(i);
					PictureInfo info = new PictureInfo();
					info.setCover(object.optString("cover"));
					info.setId(object.optString("id"));
					info.setCreatetime(object.optLong("createtime"));
					infos.add(info);
				}
				actorInfo.setPic(infos);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		JSONArray reArray = jsonObject.optJSONArray("daibiaozuo_lists");
		if(reArray!=null){
			// Entries are built with getRecommendInfo and bad elements are skipped; the list is
			// set even when it ends up empty.
			List<RecommendInfo> infos = new ArrayList<RecommendInfo>(reArray.length());
			for(int i=0;i<reArray.length();i++){
				try {
					infos.add(getRecommendInfo(reArray.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			actorInfo.setRecommendInfos(infos);
		}
		
		
		JSONArray tagsArray = jsonObject.optJSONArray("tags");
		if(tagsArray!=null){
			// Tags are joined with commas and no trailing comma, so ["a","b","c"] becomes "a,b,c".
			String tagStr = "";
			for(int i=0;i<tagsArray.length();i++){
				try {
					if(i==tagsArray.length()-1){
						tagStr+=tagsArray.getString(i);
					}else{
						tagStr+=tagsArray.getString(i)+",";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			actorInfo.setTags(tagStr);
		}
		return actorInfo;
	}
	
	
	public Map<String,Object> getMenuList(String date){
		// Both the "menu" and "tag" arrays under "data" are required; a JSONException leaves the
		// map holding only what was put before it.
		Map<String,Object> map = new HashMap<String,Object>(2);
		try {
			JSONObject jsonObject = new JSONObject(date.substring(date.indexOf("{"), date.lastIndexOf("}")+1));
			
			JSONObject dataObject = jsonObject.optJSONObject(DATA);
			
			JSONArray menuArray = dataObject.optJSONArray(MENUKEY);
			List<MenuInfo> menus = new ArrayList<MenuInfo>(menuArray.length());
			for(int i=0;i<menuArray.length();i++){
				JSONObject object = menuArray.getJSONObject(i);
				MenuInfo info = new MenuInfo();
				info.setImagePath(object.optString("icon"));
				info.setMenuId(MenuInfo.Menu.OTHER);
				info.setTagId(object.optString("tagid"));
				info.setTitle(object.optString("name"));
				menus.add(info);
			}
			map.put(MENUKEY, menus);
			
			// menuArray is reused for the tag array, and each tag keeps its cover, tag id, name
			// and description.
			menuArray = dataObject.optJSONArray(TAGKEY);
			List<TagsInfo> tags = new ArrayList<TagsInfo>(menuArray.length());
			for(int i=0;i<menuArray.length();i++){
				JSONObject object = menuArray.getJSONObject(i);
				TagsInfo info = new TagsInfo();
				info.setCover(object.optString("cover"));
				info.setTagId(object.optString("tagid"));
				info.setTitle(object.optString("name"));
				info.setDescription(object.optString("description"));
				tags.add(info);
			}
			map.put(TAGKEY,tags);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	
	/**
	 * 获取影人列表
	 * @param date
	 * @return
	 */
	public Map<String,Object> getArtList(String date){
		// Has the same shape as getMovieList, with ActorInfo lists built by the private
		// getActorInfo for add and update, and deletions kept as a String array of ids.
		Map<String,Object> map = new HashMap<String,Object>();	
		try {
			JSONObject jsonObject = new JSONObject(date.substring(date.indexOf("{"), date.lastIndexOf("}")+1));
			
			String update_status = jsonObject.getString("update_status");
			if(!update_status.equals("0")){
				map.put(STATE, 1);
				map.put(TIME, update_status);
				
				jsonObject = jsonObject.getJSONObject(DATA);
				JSONArray addArray = jsonObject.getJSONArray(ADDDATA);
				List<ActorInfo> artLists = new ArrayList<ActorInfo>(addArray.length());
				for(int i=0;i<addArray.length();i++){
					artLists.add(getActorInfo(addArray.getJSONObject(i)));
				}
				map.put(ADDDATA, artLists);

				JSONArray updateArray = jsonObject.getJSONArray(UPDATEDATA);
				List<ActorInfo> artLists2 = new ArrayList<ActorInfo>(updateArray.length());
				for(int i=0;i<updateArray.length();i++){
					artLists2.add(getActorInfo(updateArray.getJSONObject(i)));
				}
				map.put(UPDATEDATA, artLists2);

				
				JSONArray moveArray = jsonObject.getJSONArray(DELDATA); 
				String[] deletestr = new String[moveArray.length()];
				for(int i=0;i<deletestr.length;i++){
					deletestr[i] = new String();
					deletestr[i] = moveArray.getString(i);
				}
				map.put(DELDATA, deletestr);
			}else{
				map.put(STATE, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 获取个人信息
	 * @return
	 */
	public UserInfo getUserInfo(String date){
		// Null unless "result" is 200; after that the UserInfo is returned even if a later
		// required field is missing, filled only up to that field.
		UserInfo userInfo = null;
		try {
			JSONObject object = new JSONObject(date);
			int result = object.optInt("result",500);
			if(result == 200){
				userInfo = new UserInfo();
				object = object.getJSONObject("data");
				userInfo.setUserid(object.optString("userid"));
				userInfo.setMemberid(object.optString("memberid"));
				userInfo.setType(object.optString("type"));
				userInfo.setNick(object.optString("nick"));
				// Gender defaults to "1" and identity to 0, while "amount" is required and becomes
				// the money field.
				userInfo.setGender(object.optString("gender","1"));
				userInfo.setHeadface(object.optString("headface"));
				userInfo.setYear(object.optString("age"));
				userInfo.setCredits(object.optString("integral"));
				userInfo.setDescription(object.optString("introduce"));
				userInfo.setPhone(object.optString("mobile"));
				userInfo.setXingZuo(object.optString("astro"));
				userInfo.setSign(object.optString("sign"));
				userInfo.setWork(object.optString("metier"));
				userInfo.setHobby(object.optString("xingqu"));
				userInfo.setComment_lasttime(object.optString("history_lasttime"));
				userInfo.setComment_total(object.optString("comment_total"));
				userInfo.setQqId(object.optString("qq_userid"));
				userInfo.setWeiboId(object.optString("weibo_userid"));
				userInfo.setIdentity(object.optInt("identity",0));
				userInfo.setMoney(object.getString("amount"));
				// Only a value whose text is exactly "1" marks a VIP; any other value, including a
				// missing field, clears the flag.
				if("1".equals(object.optString("isvip"))){
					userInfo.setVip(true);
				}else{
					userInfo.setVip(false);
				}
				
				String location = object.optString("location");
				// An empty or missing location is replaced by a fixed default location string
				// before it is stored.
				if(TextUtils.isEmpty(location)){
					location = "北京 东城区";
				}
				userInfo.setLocation(location);

				String sign_voice = object.optString("sign_voice");
				
				// "grade" and "op" are required objects; the voice signature is stored before "op"
				// is read but downloaded only after it, so a missing "op" skips the download.
				JSONObject gradeObject = object.getJSONObject("grade");
				userInfo.setScale(gradeObject.optString("grade"));
				userInfo.setScaleImage(gradeObject.optString("icon"));
				
				userInfo.setSignVoice(sign_voice);
				
				JSONObject opJsonObject = object.getJSONObject("op");
				userInfo.setIsFriend(opJsonObject.optInt("is_friend", 0));
				
				if(!TextUtils.isEmpty(sign_voice)){
					downLoad(sign_voice);
				}
				// The "dynamic" array is required, and each of its entries contributes only its
				// "type_url1" value, in server order.
				JSONArray json = object.getJSONArray("dynamic");
				if (json != null) {
					ArrayList<String> picArray = new ArrayList<String>(
							json.length());
					for (int i = 0; i < json.length(); i++) {
						JSONObject object2 = json.getJSONObject(i);
						String pic = object2.optString("type_url1");
						picArray.add(pic);
					}
					userInfo.setPicArray(picArray);
				}
			}			
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfo;
	}
	
	/**
	 * 获取广告数据
	 * @param date
	 * @return
	 */
	public List<AppModel> getAppList(String date){
		// Always returns a list: empty unless "result" is 200, and partial if an entry fails
		// midway; jsonObject is reused for each entry.
		List<AppModel> appModels =new ArrayList<AppModel>();
		try{
			JSONObject jsonObject = new JSONObject(date);
			int result = jsonObject.optInt("result",500);
			if(result ==200){
				jsonObject = jsonObject.getJSONObject(DATA);
				JSONArray array = jsonObject.getJSONArray("list");
				for(int i=0;i<array.length();i++){
					jsonObject = array.getJSONObject(i);
					AppModel model = new AppModel();
					model.setAppid(jsonObject.optString("appid"));
					model.setCover(jsonObject.optString("cover"));
					model.setIntroduce(jsonObject.optString("introduce"));
					model.setTitle(jsonObject.optString("title"));
					model.setUrl(jsonObject.optString("url"));
					model.setType(jsonObject.optString("type"));
					model.setOrder(jsonObject.optString("order"));
					appModels.add(model);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return appModels;
	}
	
	
	/**
	 * 获取回调信息
	 * @param date
	 * @return
	 */
	public ResultInfo getResult(String date){
		// Never returns null: the code defaults to 500 and errorno to 0 when missing, and text
		// that is not JSON returns the ResultInfo untouched.
		ResultInfo info = new ResultInfo();
		try{
			JSONObject jsonObject = new JSONObject(date);
			info.setCode(jsonObject.optInt("result", 500));
			info.setErrorNo(jsonObject.optInt("errorno"));
			// "msg" wins when the key is present; otherwise "errormsg" is used, giving "" if
			// neither exists.
			if(jsonObject.has("msg")){
				info.setMsg(jsonObject.optString("msg"));
			}else{
				info.setMsg(jsonObject.optString("errormsg"));
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return info;
	}
	/**
	 * 获取工作&星座信息
	 * Map<Integer,List<Object>>
	 * 工作key=0
	 * 星座key=1
	 * @param date
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public Map<Integer,Object> getWorkList(String date){
		// Key 0 holds the work list and key 1 the star list; a response other than 200 gives an
		// empty map, and a failure while reading "astro" leaves only key 0.
		Map<Integer,Object> map = new HashMap<Integer,Object>();
		try {
			JSONObject jsonObject = new JSONObject(date);
			int result = jsonObject.optInt("result",500);
			if(result==200){
				jsonObject = jsonObject.getJSONObject(DATA);
				JSONObject workObject = jsonObject.getJSONObject("metier");
				// Each key of "metier" becomes a WorkInfo key, in the order keys() yields them;
				// its value must be a JSON object because of the cast, and a non-object value
				// throws ClassCastException, which is not caught here.
				@SuppressWarnings("unchecked")
				Iterator<String> iterator = workObject.keys();
				List<WorkInfo> infos = new ArrayList<WorkInfo>();
				while(iterator.hasNext()){
					WorkInfo info = new WorkInfo();
					String key = iterator.next();
					info.setKey(key);
					JSONObject object = (JSONObject)workObject.get(key);
					info.setIamgePath(object.optString("icon"));
					info.setTitle(object.optString("name"));
					infos.add(info);
				}
				// A fixed extra entry with key "13" is appended after the server entries, so on
				// success the work list is never empty.
				WorkInfo info = new WorkInfo();
				info.setTitle("无");
				info.setKey("13");
				infos.add(info);
				map.put(0, infos);
				
				JSONObject starObject = jsonObject.getJSONObject("astro");
				iterator = starObject.keys();
				// 12 is only an initial capacity; the list holds as many entries as "astro" has
				// keys.
				List<StarInfo> starInfos = new ArrayList<StarInfo>(12);
				while(iterator.hasNext()){
					StarInfo starInfo = new StarInfo();
					String key = iterator.next();
					starInfo.setKey(key);
					JSONObject object = (JSONObject)starObject.get(key);
					starInfo.setImage(object.optString("icon"));
					starInfo.setValue(object.optString("name"));
					starInfos.add(starInfo);
				}
				map.put(1, starInfos);
				return map;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 获取喜欢内容
	 * @param date
	 * @return
	 */
	public FavoriteInfo getFavoriteInfo(String date){
		// The result defaults to 500 and the message is taken from "msg" before the check; on 200
		// the payload fields are copied and the message is replaced by a fixed success text.
		FavoriteInfo info = new FavoriteInfo();
		try{
			JSONObject jsonObject = new JSONObject(date);
			info.setResult(jsonObject.optInt("result",500));
			info.setMessage(jsonObject.optString("msg"));
			if(info.getResult()==200){
				jsonObject = jsonObject.getJSONObject(DATA);
				info.setId(jsonObject.optString("id"));
				info.setCreatetime(jsonObject.optString("createtime"));
				info.setType(jsonObject.optString("type"));
				info.setContentid(jsonObject.optString("contentid"));
				info.setMessage("成功");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return info;
	}
	
	
	public List<FavoriteInfo> getFavoriteList(String date){
		// Empty list unless "result" is 200; every entry's fields are copied as strings.
		List<FavoriteInfo> infos = new ArrayList<FavoriteInfo>();
		try{
			JSONObject jsonObject = new JSONObject(date);
			int result = jsonObject.optInt("result",500);
			if(result==200){
				JSONArray dataArray = jsonObject.getJSONArray(DATA);
				for(int i=0;i< dataArray.length();i++){
					JSONObject object = dataArray.getJSONObject(i);
					FavoriteInfo info = new FavoriteInfo();
					info.setAvatar(object.optString("avatar"));
					info.setComment_number(object.optString("comment_number"));
					info.setContentid(object.optString("contentid"));
					info.setCover(object.optString("cover"));
					info.setEmail(object.optString("email"));
					info.setId(object.optString("id"));
					info.setLikes(object.optString("likes"));
					info.setShare_number(object.optString("share_number"));
					info.setSubtitle(object.optString("subtitle"));
					info.setTitle(object.optString("title"));
					info.setTruename(object.optString("truename"));
					info.setType(object.optString("type"));
					infos.add(info);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return infos;
	}
	
	public List<FootModel> getFootList(String date){
		// "timeline_type" is read as an int, defaulting to 0, while "timeline_id" and
		// "timeline_voicetime" become the need id and the voice time.
		List<FootModel> infos = new ArrayList<FootModel>();
		try {
			JSONObject jsonObject = new JSONObject(date);
			int result = jsonObject.optInt("result",500);
			if(result==200){
				JSONArray array = jsonObject.getJSONArray(DATA);
				for(int i=0;i<array.length();i++){
					JSONObject object = array.getJSONObject(i);
					FootModel info =  new FootModel();
					info.setMemberid(object.optString("memberid"));
					info.setCreatetime(object.optString("createtime"));
					info.setId(object.optString("id"));
					info.setTargetid(object.optString("targetid"));
					info.setTimeline_type(object.optInt("timeline_type"));
					info.setTimeline_value(object.optString("timeline_value"));
					info.setType(object.optString("type"));
					info.setValue(object.optString("value"));
					info.setNeedId(object.optString("timeline_id"));
					info.setVoiceTime(object.optString("timeline_voicetime"));
					infos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}
	/**
	 * 获取动态类表
	 * @param date
	 * @return type
	 * att 点赞
	 * sign 签到(存在问题)
	 * call 打招呼(非共同好友)
	 * addPicture 添加相片
	 * addComment 推荐影评
	 * likeUser 点赞
	 */
	public List<FootModel> getDynamicList(String date){
		// Fills the same FootModel as getFootList but from different keys: "type_url" becomes the
		// timeline value, "content" the value, "times" the voice time and "type_url1" the file
		// path, plus optional comments.
		List<FootModel> infos = new ArrayList<FootModel>();
		try {
			JSONObject jsonObject = new JSONObject(date);
			int result = jsonObject.optInt("result",500);
			if(result==200){
				JSONArray array = jsonObject.getJSONArray(DATA);
				for(int i=0;i<array.length();i++){
					JSONObject object = array.getJSONObject(i);
					FootModel info =  new FootModel();
					info.setMemberid(object.optString("memberid"));
					info.setCreatetime(object.optString("createtime"));
					info.setId(object.optString("id"));
					info.setTargetid(object.optString("targetid"));
					// "type" feeds both fields: optInt turns "3" into 3 for the timeline type, a
					// non-numeric type gives 0, and the raw text also goes to setType.
					info.setTimeline_type(object.optInt("type"));
					info.setTimeline_value(object.optString("type_url"));
					info.setType(object.optString("type"));
					info.setValue(object.optString("content"));
					info.setNeedId(object.optString("timeline_id"));
					info.setVoiceTime(object.optString("times"));
					info.setFilePath(object.optString("type_url1"));
					JSONArray jsonArray = object.optJSONArray("comment_lists");
					if(jsonArray!=null){
						List<CommentInfo> list = new ArrayList<CommentInfo>(jsonArray.length());
						for(int j=0;j<jsonArray.length();j++){
							// getCommentInfo may start voice downloads for each comment, so
							// parsing this list has that side effect too.
							list.add(getCommentInfo(jsonArray.getJSONObject(j)));
						}
						info.setCommentInfos(list);
					}
					infos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}
	
	
	
	/**
	 * 获取等级表
	 * @param date
	 * @return
	 */
	public List<CreditsMode> getCreditsList(String date){
		// Empty list unless "result" is 200; entries keep their createtime, bak, integral and
		// logid strings.
		List<CreditsMode> infos = new ArrayList<CreditsMode>();
		try {
			JSONObject jsonObject = new JSONObject(date);
			int result = jsonObject.optInt("result",500);
			if(result == 200){
				JSONArray array = jsonObject.getJSONArray(DATA);
				for(int i=0;i<array.length();i++){
					JSONObject object = array.getJSONObject(i);
					CreditsMode info = new CreditsMode();
					info.setCreatetime(object.optString("createtime"));
					info.setBak(object.optString("bak"));
					info.setIntegral(object.optString("integral"));
					info.setLogid(object.optString("logid"));
					infos.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}
	
	public List<PictureInfo> getPictureList(String date){
		List<PictureInfo> infos = new ArrayList<PictureInfo>();
		try{
			JSONObject jsonObject = new JSONObject(date);
			int result = jsonObject.optInt("result",500);
			if(result==200){
				JSONArray array = jsonObject.getJSONArray(DATA);
				for(int i=0;i< array.length();i++){
					JSONObject object = array.getJSONObject(i);
					PictureInfo info = new PictureInfo();
					// The image address comes from "url", and createtime is read as a long that is
					// 0 when absent.
					info.setCover(object.optString("url"));
					info.setCreatetime(object.optLong("createtime"));
					info.setId(object.optString("id"));
					info.setMemberid(object.optString("memberid"));
					infos.add(info);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return  infos;
	}
	
	
	
	public ConcurrentLinkedQueue<TuiJian> getTuiJian(String date){
		// Entries go into a ConcurrentLinkedQueue in server order; the queue is empty unless
		// "result" is 200.
		ConcurrentLinkedQueue<TuiJian> infos = new ConcurrentLinkedQueue<TuiJian>();
		try{
			JSONObject jsonObject = new JSONObject(date);
			int result = jsonObject.optInt("result",500);
			if(result==200){
				JSONArray array = jsonObject.getJSONArray(DATA);
				for(int i=0;i<array.length();i++){
					JSONObject object = array.getJSONObject(i);
					TuiJian info =  new TuiJian();
					info.setAge(object.optString("age"));
					info.setMemberid(object.optString("memberid"));
					info.setNick(object.optString("nick"));
					info.setFriend_num(object.optString("friend_num"));
					info.setHeadface(object.optString("headface"));
					info.setPhotos_num(object.optString("photos_num"));
					info.setShare_num(object.optString("share_num"));
					info.setSign(object.optString("sign"));
					infos.add(info);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return  infos;
	}
	
	
	public List<FriendModel> getFriendList(String date){
		// Each entry must carry a "toid_detail" object, and a missing one ends parsing with the
		// friends read so far; "chat_online" defaults to 0 and becomes the state.
		List<FriendModel> infos = new ArrayList<FriendModel>();
		try{
			JSONObject jsonObject = new JSONObject(date);
			int result = jsonObject.optInt("result",500);
			if(result==200){
				JSONArray array = jsonObject.getJSONArray(DATA);
				for(int i=0;i<array.length();i++){
					JSONObject object = array.getJSONObject(i);
					FriendModel info =  new FriendModel();
					info.setId(object.optString("id"));
					info.setFromid(object.optString("fromid"));
					info.setToid(object.optString("toid"));
					info.setPosition(object.optString("position"));
					info.setCreatetime(object.optLong("createtime"));
					JSONObject jsonObject1 = object.getJSONObject("toid_detail");
					info.setMemberid(jsonObject1.optString("memberid"));
					info.setNick(jsonObject1.optString("nick"));
					info.setHeadface(jsonObject1.optString("headface"));
					info.setNick_english(jsonObject1.optString("nick_english"));
					info.setNick_shouzimu(jsonObject1.optString("nick_shouzimu"));
					
					info.setState(jsonObject1.optInt("chat_online"));
					infos.add(info);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return infos;
	}
	
	
	/**
	 * 获取新的视频数据
	 * @param date
	 * @return
	 */
	public Map<String,NewVideoInfo> getNewVideo(String date){
		// The keys are RECOMMEND for "new_recommend" and each label's "type" for "label_lists",
		// with a later duplicate type replacing an earlier one; a non-200 response or a missing
		// "data" yields an empty map.
		Map<String,NewVideoInfo> infos = new HashMap<String, NewVideoInfo>();
		try{
			JSONObject jsonObject = new JSONObject(date);
			int result = jsonObject.optInt("result",500);
			if(result==200){
				jsonObject = jsonObject.optJSONObject(DATA);
				if(jsonObject!=null){
					JSONArray recommendArray = jsonObject.optJSONArray("new_recommend");
					if(recommendArray!=null){
						List<RecommendInfo> recommends = new ArrayList<RecommendInfo>(recommendArray.length());
						for(int j=0;j<recommendArray.length();j++){
							recommends.add(getNewVideo(recommendArray.getJSONObject(j)));
						}
						NewVideoInfo videoInfo = new NewVideoInfo();
						videoInfo.setInfos(recommends);
						infos.put(RECOMMEND, videoInfo);
					}
					JSONArray labelArray = jsonObject.optJSONArray("label_lists");
					if(labelArray!=null){
						for(int i=0;i<labelArray.length();i++){
							NewVideoInfo info = new NewVideoInfo();
							JSONObject jsonObject2 = labelArray.getJSONObject(i);
							String key = jsonObject2.getString("type");
							// Each label must have a "lists" array, and its catid travels with it
							// as the tag id.
							recommendArray = jsonObject2.optJSONArray("lists");
							List<RecommendInfo> infos2 = new ArrayList<RecommendInfo>(recommendArray.length());
							for(int j=0;j<recommendArray.length();j++){
								infos2.add(getNewVideo(recommendArray.getJSONObject(j)));
							}
							info.setInfos(infos2);
							info.setTagId(jsonObject2.optString("catid"));
							infos.put(key, info);
						}
					}
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return infos;
	}
	/**
	 * 视频对象转化
	 * @param jsonObject
	 * @return
	 */
	private RecommendInfo getNewVideo(JSONObject jsonObject){
		// Maps the newer video layout: "cover" is used whenever the key exists, even if empty, and
		// "thumb" otherwise; "id" becomes movieid, "inputtime" the create time and "description"
		// the name.
		RecommendInfo info = new RecommendInfo();
		if(jsonObject.has("cover")){
			info.setCover(jsonObject.optString("cover"));
		}else{
			info.setCover(jsonObject.optString("thumb"));
		}
		
		info.setMovieid(jsonObject.optString("id"));
		info.setSubtitle(jsonObject.optString("subtitle"));
		info.setTitle(jsonObject.optString("title"));
		info.setCreateTime(jsonObject.optLong("inputtime"));
		info.setName(jsonObject.optString("description"));
		info.setVduration(jsonObject.optString("vduration"));
		info.setLetvID(jsonObject.optString("letv_video_id"));
		info.setVideoUnique(jsonObject.optString("letv_video_unique"));
		info.setLabtype(jsonObject.optString("label_type"));
		return info;
	}
	/**
	 * 影人信息
	 * @param date
	 * @return
	 */
	public List<FameModel> getFameList(String date){
		// Empty list unless "result" is 200; gender defaults to 1.
		List<FameModel> list = new ArrayList<FameModel>();
		try{
			JSONObject object = new JSONObject(date);
			if(object.optInt("result",500)==200){
				JSONArray array = object.getJSONArray("data");
				if(array!=null){
					for(int i=0;i<array.length();i++){
						FameModel model = new FameModel();
						JSONObject jsonObject = array.getJSONObject(i);
						model.setAge(jsonObject.optString("age"));
						model.setBylike(jsonObject.optString("bylike"));
						model.setDislike(jsonObject.optString("dislike"));
						model.setGender(jsonObject.optInt("gender",1));
						model.setHeadface(jsonObject.optString("headface"));
						model.setMemberid(jsonObject.optString("memberid"));
						model.setNick(jsonObject.optString("nick"));
						list.add(model);
					}
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * 获取更多视频
	 * @param date
	 * @return
	 */
	public ArrayList<RecommendInfo> getMoreVideo(String date){
		ArrayList<RecommendInfo> infos =new  ArrayList<RecommendInfo>();
		try{
			JSONObject object= new JSONObject(date);
			// optInt without a default gives 0 when "result" is missing, so such a response
			// returns an empty list.
			if(object.optInt("result")==200){
				JSONArray dataArray = object.getJSONArray("data");
				for(int i=0;i<dataArray.length();i++){
					infos.add(getNewVideo(dataArray.getJSONObject(i)));
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return infos;
	}
	
	/**
	 * 获取更多视频的详细信息
	 * @param date
	 * @return
	 */
	public VideoInfo getMoreVideoInfo(String date){
		// Always returns a VideoInfo. In "detail", "videourl" fills the pay URL, "description" the
		// introduction and "thumb" the cover; a missing "commend" array leaves those fields set
		// but adds no recommendations.
		VideoInfo info = new VideoInfo();
		try{
			JSONObject object= new JSONObject(date);
			if(object.optInt("result",500)==200){
				object = object.getJSONObject(DATA);
				JSONObject detail =  object.getJSONObject("detail");
				info.setTitle(detail.optString("title"));
				info.setIntroduce(detail.optString("description"));
				info.setSubtitle(detail.optString("subtitle"));
				info.setMovieid(detail.optString("id"));
				info.setPayUrl(detail.optString("videourl"));
				info.setCover(detail.optString("thumb"));
				info.setPayState(detail.optInt("ispay"));
				info.setFreeTime(detail.optInt("freetime"));
				info.setMoney(detail.optString("money"));
				info.setCatid(detail.optString("catid"));
				info.setVideoUnique(detail.optString("letv_video_unique"));
				
				JSONArray recommendArray = object.getJSONArray("commend");
				List<RecommendInfo> infos = new ArrayList<RecommendInfo>(recommendArray.length());
				for(int i=0;i< recommendArray.length();i++){
					JSONObject jsonObject = recommendArray.getJSONObject(i);
					infos.add(getNewVideo(jsonObject));
				}
				info.setRecommend(infos);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return info;
	}
	
	public String getLetvInfo(String date){
		String url ="";
		try{
			JSONObject object = new JSONObject(date);
			// Only code 0 counts as success, and a missing code gives -1. The URL is read from
			// data.video_list.video_1.main_url, decoded with the project's Base64 helper and
			// turned into a String; every other outcome, including any exception, returns "".
			int code = object.optInt("code",-1);
			if(code==0){
				JSONObject videodata = object.optJSONObject("data");
				if(videodata!=null){
					JSONObject videoList = videodata.getJSONObject("video_list");
					url = videoList.getJSONObject("video_1").getString("main_url");
					url = new String(Base64.decode(url));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return url;
	}
	
	public List<PayModel> getPayList(String date) {
		// Null unless "result" is 200 and "data" is an array; "price" becomes the old price and
		// "title" the subject, and an entry that fails ends the loop while keeping the earlier
		// ones.
		List<PayModel> list = null;
		try {
			JSONObject object = new JSONObject(date);
			if (object.optInt("result", 500) == 200) {
				JSONArray payList = object.optJSONArray("data");
				if (payList != null) {
					list = new ArrayList<PayModel>(payList.length());
					for (int i = 0; i < payList.length(); i++) {
						JSONObject payObject = payList.getJSONObject(i);
						PayModel model = new PayModel();
						model.setDesc(payObject.optString("desc"));
						model.setDiscount(payObject.optString("discount"));
						model.setFrom(payObject.optInt("from"));
						model.setId(payObject.optInt("id"));
						model.setNowPrice(payObject.optString("now_price"));
						model.setOldPrice(payObject.optString("price"));
						model.setStatus(payObject.optInt("status"));
						model.setSubject(payObject.optString("title"));
						model.setType(payObject.optString("type"));
						list.add(model);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
