package com.dravitix.player.database;

import com.dravitix.player.model.ActorInfo;
import com.dravitix.player.model.AudioInfo;
import com.dravitix.player.model.ChatHistory;
import com.dravitix.player.model.ChatModel;
import com.dravitix.player.model.CommentInfo;
import com.dravitix.player.model.DownModel;
import com.dravitix.player.model.FavoriteInfo;
import com.dravitix.player.model.MenuInfo;
import com.dravitix.player.model.PictureInfo;
import com.dravitix.player.model.PlayInfo;
import com.dravitix.player.model.RecommendInfo;
import com.dravitix.player.model.SearchModel;
import com.dravitix.player.model.TagsInfo;
import com.dravitix.player.model.VideoHistory;
import com.dravitix.player.model.VideoInfo;

import java.util.List;

/**
 * Data-access contract over the local caches. Each method reads or writes tables whose names and
 * columns are defined in TableColumn.
 */
public interface SqliteInterface {
	/**
	 * 获取首页模块
	 */
	List<VideoInfo> getHome();
	/**
	 * 删除首页模块所有数据
	 */
	void delHome();
	/**
	 * 保存首页模块数据
	 * @param videoInfo
	 */
	void saveHome(VideoInfo videoInfo);
	/**
	 * 获取视频列表
	 */
	List<RecommendInfo> getMovie();
	/**
	 * 获取视频搜索结果
	 * @param name
	 */
	List<RecommendInfo> queryMovie(String name);
	/**
	 * 删除电影所有数据
	 */
	void delMovie();
	/**
	 * 保存电影数据
	 * @param info
	 */
	void saveMovie(RecommendInfo info);
	/**
	 * 删除搜索记录
	 */
	void delSearch();
	/**
	 * 获取搜索列表
	 */
	List<SearchModel> getSearch();
	/**
	 * 保存搜索记录
	 * @param info
	 */
	void saveSearch(SearchModel info);
	/**
	 * 保存图片
	 * @param info
	 * @param contentId
	 */
	void savePicture(PictureInfo info, String contentId);
	/**
	 * 保存分类
	 * @param info
	 */
	void saveTags(TagsInfo info);
	/**
	 * 获取分类
	 */
	List<TagsInfo> getTags();
	/**
	 * 删除分类数据
	 */
	void deleteTagsTable();
	/**
	 * 保存比乐音乐
	 * @param info
	 */
	void saveAudio(AudioInfo info);
	/**
	 * 获取比乐音乐数据
	 * @param tagid
	 * @param page
	 */
	List<AudioInfo> getAudio(String tagid, int page);
	/**
	 * 获取比乐音乐的链接
	 * @param playUrl
	 */
	String queryAudio(String playUrl);
	/**
	 * 保存艺人信息
	 * @param info
	 */
	void saveArtist(ActorInfo info);
	/**
	 * name picks which artist column is changed, such as ArtistColumn.LIKES or
	 * ArtistColumn.SHARENUM. Both columns are declared as text, so any arithmetic on them relies
	 * on SQLite type conversion.
	 */
	void updateActorLikesOrShare(String id, String name, String value);//点赞或者转发+1
	/**
	 * 根据条件搜索
	 * @param name
	 */
	List<ActorInfo> queryContacts(String name);
	/**
	 * 获取被喜欢的艺人
	 */
	List<ActorInfo> getActor();
	/**
	 * 删除喜欢的艺人
	 */
	void delActor();
	/**
	 * 删除菜单
	 */
	void deleteMenuTable();
	/**
	 * 获取菜单
	 */
	List<MenuInfo> getMenuList();
	/**
	 * 保存菜单
	 */
	void saveMenu(MenuInfo menuInfo);
	/**
	 * 获取首页缓存的图片数据
	 */
	List<PictureInfo> getPictures(String contentId);
	/**
	 * 移除被喜欢的艺人
	 */
	void delActor(String[] actorId);
	/**
	 * 移除被收藏的电影
	 * @param movieId
	 */
	void delMovie(String[] movieId);
	/**
	 * 获取艺人详情
	 */
	ActorInfo getActorDetail(String contentId);
	/**
	 * 是否已被喜欢
	 * @param contentId
	 * @param userId
	 */
	public boolean isFavorite(String contentId,String userId);
	/**
	 * 保存喜欢
	 * @param info
	 */
	public void saveFavorite(FavoriteInfo info);
	/**
	 * 删除喜欢的内容
	 * @param info
	 */
	void delFavorite(FavoriteInfo info);
	/**
	 * 删除收藏的影片
	 */
	void delFavorite();
	/**
	 * 获取影片
	 */
	VideoInfo getVidoe(String contentId);
	/**
	 * 保存视频
	 * @param videoInfo
	 */
	void saveVidoe(VideoInfo videoInfo);
	/**
	 * 是否在离线列表中
	 */
	boolean isInDownList(String movieId, String loginId, String number);
	/**
	 * Lookups for offline download records. Callers key them by loginId, by path, or by list type
	 * together with loginId.
	 */
	DownModel getDownNeedInfo(String loginId);
	void saveDownInfo(DownModel downModel);
	List<DownModel> getDownList(int type, String loginId);
	DownModel getDownInfo(String path);
	void delDownInfo(DownModel item);
	void delVideo();
	/**
	 * Returns the download state for one play url as seen by one logged-in user.
	 */
	int getDownState(String path, String loginId);
	void delVideo(String videoId);
	/**
	 * Returns the local file path stored against id by saveLocalPath.
	 */
	String getLocalPath(String id);
	void saveLocalPath(String id, String path);
	/**
	 * Play entries are listed by movieId. savePlayInfo also takes the movieId they belong to.
	 */
	List<PlayInfo> getPlayInfo(String movieId);
	void savePlayInfo(PlayInfo info, String movieId);
	/**
	 * 删除评论
	 */
	void delComment(CommentInfo info);
	/**
	 * 获取评论
	 */
	List<CommentInfo> getCommentList(String userId);
	/**
	 * 获取评论
	 */
	List<CommentInfo> getCommentList(String movieId, boolean detail);
	/**
	 * 保存评论
	 * @param info
	 */
	void saveComment(CommentInfo info);
	/**
	 * 保存同步时间
	 * @param type
	 * @param time
	 */
	void saveTime(String type, String time);
	/**
	 * 获取同步时间
	 */
	String queryTime(String type);
	/**
	 * 删除时间表
	 */
	void delTime();
	/**
	 * 获取评论数量
	 */
	int getCommentNumber();
	/**
	 * 存储聊天关系
	 * @param history
	 */
	void saveChatHistory(ChatHistory history);
	/**
	 * 存储聊天内容
	 * @param chatModel
	 */
	void saveChatDetail(ChatModel chatModel);
	/**
	 * Chat rows are grouped by a key column in both chat_detail and chat_history. This returns the
	 * key for a conversation with fromId.
	 */
	String getChatKey(String fromId);
	/**
	 * 获取聊天列表(种类)
	 * @param key
	 */
	List<ChatModel> getChatList(int pageIndex, int pageSize, String key);
	/**
	 * 获取离线未读消息数量(按种类)
	 * @param loginId
	 */
	int getOffLineNumber(String loginId);
	/**
	 * Unread count of the conversation with one member (toid).
	 */
	int getUnChatNumber(String toId);
	List<ActorInfo> getMovieActor();
	int getUnReadCount();
	/**
	 * currentPage is the page of history rows, starting at 1.
	 */
	List<VideoHistory> getVideoHistory(int currentPage);
	/**
	 * Looks up one history row by its unique video value rather than by _id.
	 */
	VideoHistory getVideoHistory(String videoUnique);
	/**
	 * The int result is returned to the caller as-is.
	 */
	int saveVideoHistory(VideoHistory info);
	boolean delVideoHistory();
}
