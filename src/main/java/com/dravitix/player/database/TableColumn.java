/*
 * Builds the SQLite CREATE TABLE statements for the app's two databases and holds the table and
 * column names that those statements and the rest of the data layer share. Each static create
 * method appends literal SQL and the constants of one nested column class into a StringBuffer and
 * returns the text, which the open helpers pass straight to execSQL. Every statement starts with
 * create table if not exists, so running one against a database that already has the table does
 * nothing. A column change therefore takes effect only after the table is dropped. The nested
 * classes implement BaseColumns, whose _ID constant is the same _id name that most tables declare
 * by hand.
 */
package com.dravitix.player.database;

import android.provider.BaseColumns;

public class TableColumn {
	/**
	 * Produces: create table if not exists picture( _id integer primary key autoincrement,cover
	 * text,contentId text,id integer,createtime integer). Each column but the last ends in a comma
	 * and the last closes the parenthesis, so adding a column means moving the ")" to the new last
	 * append. The id column here is a plain integer column, separate from the autoincrement _id.
	 */
	public static String createPictureTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(PictureColumn.TABLENAME);
		buffer.append("( _id integer primary key autoincrement,");
		buffer.append(PictureColumn.COVER+" text,");
		buffer.append(PictureColumn.CONTENTID+" text,");
		buffer.append(PictureColumn.ID+" integer,");
		buffer.append(PictureColumn.CREATETIME+" integer)");
		return buffer.toString();
	}
	/**
	 * Builds the table named main (MainColumn), which BaleSqliteOpenHelper drops under that name.
	 * Every column but createtime is text, including movieid and rank, so ordering on them
	 * compares strings: '10' sorts before '9'.
	 */
	public static String createRecommendTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(MainColumn.TABLENAME);
		buffer.append("( _id integer primary key autoincrement,");
		buffer.append(MainColumn.INTRODUCE+" text,");
		buffer.append(MainColumn.MOVIEID+" text,");
		buffer.append(MainColumn.NAME+" text,");
		buffer.append(MainColumn.NOTE+" text,");
		buffer.append(MainColumn.POSTER+" text,");
		buffer.append(MainColumn.SUBTITLE+" text,");
		buffer.append(MainColumn.RANK+" text,");
		buffer.append(MainColumn.CREATETIME+" integer,");
		buffer.append(MainColumn.TYPE+" text)");
		return buffer.toString();
	}
	/**
	 * Builds video_history. VideoHistoryColumn.NAME maps to the SQL column title, so the constant
	 * name and the column name differ. type and createtime are integer, but time is text, so a
	 * value stored in time comes back as a string.
	 */
	public static String createVideoHistoryTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(VideoHistoryColumn.TABLENAME);
		buffer.append("( _id integer primary key autoincrement,");
		buffer.append(VideoHistoryColumn.VIDEOUNIQE+" text,");
		buffer.append(VideoHistoryColumn.CREATETIME+" integer,");
		buffer.append(VideoHistoryColumn.NAME+" text,");
		buffer.append(VideoHistoryColumn.TIME+" text,");
		buffer.append(VideoHistoryColumn.TYPE+" integer,");
		buffer.append(VideoHistoryColumn.MOVIEID+" text,");
		buffer.append(VideoHistoryColumn.DESCRIPTION+" text)");
		return buffer.toString();
	}
	/**
	 * Menu rows keep only an image path, a menu id and a title. menuid has text affinity, so an id
	 * written as the number 7 is stored as the string '7'.
	 */
	public static String createMenuTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(MenuColumn.TABLENAME);
		buffer.append("( _id integer primary key autoincrement,");
		buffer.append(MenuColumn.IMAGEPATH+" text,");
		buffer.append(MenuColumn.MENUID+" text,");
		buffer.append(MenuColumn.TITLE+" text)");
		return buffer.toString();
	}
	/**
	 * tags declares tagid as text, while the audio table declares its tagid as integer. When the
	 * two columns are compared, SQLite applies numeric affinity to the text side.
	 */
	public static String createTagsTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(TagsColumn.TABLENAME);
		buffer.append("( _id integer primary key autoincrement,");
		buffer.append(TagsColumn.TAGID+" text,");
		buffer.append(TagsColumn.NAME+" text,");
		buffer.append(TagsColumn.COVER+" text,");
		buffer.append(TagsColumn.DESCRIPTION+" text)");
		return buffer.toString();
	}
	/**
	 * AudioColumn.PLAYPATH maps to the SQL column playurl. tagid has integer affinity, so a tag id
	 * bound as the string "12" is stored as the integer 12, while a non-numeric id stays text.
	 */
	public static String createAuidoTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(AudioColumn.TABLENAME);
		buffer.append("( _id integer primary key autoincrement,");
		buffer.append(AudioColumn.TAGID+" integer,");
		buffer.append(AudioColumn.LENGTH+" integer,");
		buffer.append(AudioColumn.TYPE+" integer,");
		buffer.append(AudioColumn.SAVETIME+" integer,");
		buffer.append(AudioColumn.PATH+" text,");
		buffer.append(AudioColumn.PLAYPATH+" text)");
		return buffer.toString();
	}
	/**
	 * Builds offline, whose rows carry a loginId column next to each play url and file path.
	 * FILEPAHT maps to the SQL column filepath. movieid is integer here, unlike the text movieid
	 * in main. date, type, size, number, totlesize, needsize and length are integers, and SQLite
	 * integers hold up to 64 bits, so values above 2147483647 still fit.
	 */
	public static String createOfflineTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(OfflineColumn.TABLENAME);
		buffer.append("( _id integer primary key autoincrement,");
		buffer.append(OfflineColumn.NAME+" text,");
		buffer.append(OfflineColumn.PLAYURL+" text,");
		buffer.append(OfflineColumn.FILEPAHT+" text,");
		buffer.append(OfflineColumn.LOGINID+" text,");
		buffer.append(OfflineColumn.COVER+" text,");
		buffer.append(OfflineColumn.VIDEOUNIQUE+" text,");
		buffer.append(OfflineColumn.DATE+" integer,");
		buffer.append(OfflineColumn.MOVIEID+" integer,");
		buffer.append(OfflineColumn.TYPE+" integer,");
		buffer.append(OfflineColumn.SIZE+" integer,");
		buffer.append(OfflineColumn.NUMBER+" integer,");
		buffer.append(OfflineColumn.TOTLESIZE+" integer,");
		buffer.append(OfflineColumn.NEEDSIZE+" integer,");
		buffer.append(OfflineColumn.LENGTH+" integer)");
		return buffer.toString();
	}
	/**
	 * search keeps the query name with an integer date and type. SearchColumn.ID maps to the SQL
	 * column sorid, not id.
	 */
	public static String createSearchTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(SearchColumn.TABLENAME);
		buffer.append("( _id integer primary key autoincrement,");
		buffer.append(SearchColumn.NAME+" text,");
		buffer.append(SearchColumn.DATE+" integer,");
		buffer.append(SearchColumn.TYPE+" integer,");
		buffer.append(SearchColumn.ID+" integer)");
		return buffer.toString();
	}
	/**
	 * bale_artiste declares no _id column and no primary key, so artistId can repeat and rows are
	 * told apart only by SQLite's hidden rowid. The 26 columns after artistId are all text,
	 * including views and comment_number, so ordering by them compares strings: '100' sorts before
	 * '99'.
	 */
	public static String createArtistTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(ArtistColumn.TABLENAME);
		buffer.append("( "+ArtistColumn.ID+" integer,");
		buffer.append(ArtistColumn.TRUENAME+" text,");
		buffer.append(ArtistColumn.DESCRIPTION+" text,");
		buffer.append(ArtistColumn.SEX+" text,");
		buffer.append(ArtistColumn.EMAIL+" text,");
		buffer.append(ArtistColumn.AVATAR+" text,");
		buffer.append(ArtistColumn.RESIDER+" text,");
		buffer.append(ArtistColumn.BIRTHPLACE+" text,");
		buffer.append(ArtistColumn.BIRTHDATE+" text,");
		buffer.append(ArtistColumn.STATURE+" text,");
		buffer.append(ArtistColumn.ASTRO+" text,");
		buffer.append(ArtistColumn.WEIGHT+" text,");
		buffer.append(ArtistColumn.MOBILE+" text,");
		buffer.append(ArtistColumn.PICTURE+" text,");
		buffer.append(ArtistColumn.IS_INDEX_POSITION+" text,");
		buffer.append(ArtistColumn.ISPOSITION+" text,");
		buffer.append(ArtistColumn.RECOMMEND+" text,");
		buffer.append(ArtistColumn.WEIBOURL+" text,");
		buffer.append(ArtistColumn.WEIBO_VERIFIED+" text,");
		buffer.append(ArtistColumn.WEIXIN+" text,");
		buffer.append(ArtistColumn.CONTACT+" text,");
		buffer.append(ArtistColumn.LIKES+" text,");
		buffer.append(ArtistColumn.VIEWS+" text,");
		buffer.append(ArtistColumn.PINYIN+" text,");
		buffer.append(ArtistColumn.COMMENT_NUMBER+" text,");
		buffer.append(ArtistColumn.SHARENUM+" text,");
		buffer.append(ArtistColumn.TAGS+" text)");
		return buffer.toString();
	}
	/**
	 * movie likewise has no _id column and no primary key. movieid and catid are integer, and
	 * createTime is text, while picture, main and video declare createtime as integer.
	 */
	public static String createMovieTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(MovieColumn.TABLENAME);
		buffer.append("("+MovieColumn.MOVIEID+" integer,");
		buffer.append(MovieColumn.CATID+" integer,");
		buffer.append(MovieColumn.NAME+" text,");
		buffer.append(MovieColumn.TITLE+" text,");
		buffer.append(MovieColumn.PINYIN+" text,");
		buffer.append(MovieColumn.SUBTITLE+" text,");
		buffer.append(MovieColumn.COVER+" text,");
		buffer.append(MovieColumn.ACTOR+" text,");
		buffer.append(MovieColumn.COMPANY+" text,");
		buffer.append(MovieColumn.YEAR+" text,");
		buffer.append(MovieColumn.RANK+" text,");
		buffer.append(MovieColumn.CREATETIME+" text,");
		buffer.append(MovieColumn.STATE+" text)");
		return buffer.toString();
	}
	/**
	 * comment declares commentid and identity as integer and every other column as text, including
	 * createtime and status. LOCALPATH maps to the SQL column local, the same name
	 * DownLoadColumn.LOACL uses in downvideo.
	 */
	public static String createCommentTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(CommentColumn.TABLENAME);
		buffer.append("( _id integer primary key autoincrement,");
		buffer.append(CommentColumn.COMMENTID+" integer,");
		buffer.append(CommentColumn.USERID+" text,");
		buffer.append(CommentColumn.USERNAME+" text,");
		buffer.append(CommentColumn.AVATARURL+" text,");
		buffer.append(CommentColumn.CONTENTID+" text,");
		buffer.append(CommentColumn.TYPE+" text,");
		buffer.append(CommentColumn.VOICEURL+" text,");
		buffer.append(CommentColumn.VOICETIME+" text,");
		buffer.append(CommentColumn.CONTENT+" text,");
		buffer.append(CommentColumn.CREATETIME+" text,");
		buffer.append(CommentColumn.LOCALPATH+" text,");
		buffer.append(CommentColumn.STATUS+" text,");
		buffer.append(CommentColumn.IDENTITY+" integer)");
		return buffer.toString();
	}
	/**
	 * The constant VIDEOID names the SQL column movieid, declared integer. number and duration are
	 * text, so ordering by number compares strings: '10' comes before '2'.
	 */
	public static String createPlayInfoTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(PlayInfoColumn.TABLENAME);
		buffer.append("( _id integer primary key autoincrement,");
		buffer.append(PlayInfoColumn.VIDEOID+" integer,");
		buffer.append(PlayInfoColumn.NAME+" text,");
		buffer.append(PlayInfoColumn.DURATION+" text,");
		buffer.append(PlayInfoColumn.PAYTIME+" text,");
		buffer.append(PlayInfoColumn.COVER+" text,");
		buffer.append(PlayInfoColumn.NUMBER+" text,");
		buffer.append(PlayInfoColumn.PLAYURL+" text,");
		buffer.append(PlayInfoColumn.INFONAME+" text,");
		buffer.append(PlayInfoColumn.POINT+" text)");
		return buffer.toString();
	}
	/**
	 * video has 20 columns after _id. VideoColumn.VIDEOID is movieid, and movieid, ispay,
	 * createtime and lasttime are integers. The rest are text, including catid and listorder.
	 */
	public static String createVideoTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(VideoColumn.TABLENAME);
		buffer.append("( _id integer primary key autoincrement,");
		buffer.append(VideoColumn.VIDEOID+" integer,");
		buffer.append(VideoColumn.TAGS+" text,");
		buffer.append(VideoColumn.TYPEID+" text,");
		buffer.append(VideoColumn.NAME+" text,");
		buffer.append(VideoColumn.TITLE+" text,");
		buffer.append(VideoColumn.SUBTITLE+" text,");
		buffer.append(VideoColumn.COVER+" text,");
		buffer.append(VideoColumn.POSTER+" text,");
		buffer.append(VideoColumn.YEAR+" text,");
		buffer.append(VideoColumn.RANK+" text,");
		buffer.append(VideoColumn.NOTE+" text,");
		buffer.append(VideoColumn.INTRODUCE+" text,");
		buffer.append(VideoColumn.LISTORDER+" text,");
		buffer.append(VideoColumn.DIRECTOR+" text,");
		buffer.append(VideoColumn.CATID+" text,");
		buffer.append(VideoColumn.ACTOR+" text,");
		buffer.append(VideoColumn.COMPANY+" text,");
		buffer.append(VideoColumn.ISPAY+" integer,");
		buffer.append(VideoColumn.CREATETIME+" integer,");
		buffer.append(VideoColumn.LASTTIME+" integer)");
		return buffer.toString();
	}
	/**
	 * Builds downvideo (DownLoadColumn), pairing a contentId with a local path. contentId has no
	 * unique constraint, so a second save for the same id adds another row unless the caller
	 * updates or deletes the first one.
	 */
	public static String createLocalTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(DownLoadColumn.TABLENAME);
		buffer.append("( _id integer primary key autoincrement,");
		buffer.append(DownLoadColumn.CONTENTID+" text,");
		buffer.append(DownLoadColumn.LOACL+" text)");
		return buffer.toString();
	}
	/**
	 * Every column in favorite is text, including id and userid. There is no unique constraint on
	 * userid together with contentid, so the schema alone does not stop the same favorite from
	 * being inserted twice.
	 */
	public static String createFavoriteTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(FavoriteColumn.TABLENAME);
		buffer.append("( _id integer primary key autoincrement,");
		buffer.append(FavoriteColumn.TYPE+" text,");
		buffer.append(FavoriteColumn.TIME+" text,");
		buffer.append(FavoriteColumn.ID+" text,");
		buffer.append(FavoriteColumn.USERID+" text,");
		buffer.append(FavoriteColumn.CONTENTID+" text)");
		return buffer.toString();
	}
	/**
	 * chat_history is created in chat.db by ChatSqliteDatabase, not in bale.db. toid, userid,
	 * unread and createtime are integers, so SUM(unread) or ordering by createtime works
	 * numerically.
	 */
	public static String createChatHistoryTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(ChatHistoryColumn.TABLENAME);
		buffer.append("( _id integer primary key autoincrement,");
		buffer.append(ChatHistoryColumn.IMAGE+" text,");
		buffer.append(ChatHistoryColumn.KEY+" text,");
		buffer.append(ChatHistoryColumn.NICK+" text,");
		buffer.append(ChatHistoryColumn.TOID+" integer,");
		buffer.append(ChatHistoryColumn.USERID+" integer,");
		buffer.append(ChatHistoryColumn.UNREAD+" integer,");
		buffer.append(ChatHistoryColumn.CREATETIME+" integer)");
		return buffer.toString();
	}
	/**
	 * chat_detail also lives in chat.db. fromid, toid, type and createtime are integers. msgtype,
	 * isgroup, bodytype and the coordinates are text, so a latitude bound as 31.2 is stored as the
	 * string '31.2'.
	 */
	public static String createChatDetailTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(ChatColumn.TABLENAME);
		buffer.append("( _id integer primary key autoincrement,");
		buffer.append(ChatColumn.TYPE+" integer,");
		buffer.append(ChatColumn.IMAGE+" text,");
		buffer.append(ChatColumn.KEY+" text,");
		buffer.append(ChatColumn.FROMID+" integer,");
		buffer.append(ChatColumn.MSGTYPE+" text,");
		buffer.append(ChatColumn.ISGROUP+" text,");
		buffer.append(ChatColumn.TOID+" integer,");
		buffer.append(ChatColumn.BODYTYPE+" text,");
		buffer.append(ChatColumn.BODY+" text,");
		buffer.append(ChatColumn.LONGITUDE+" text,");
		buffer.append(ChatColumn.LATITUDE+" text,");
		buffer.append(ChatColumn.CREATETIME+" integer)");
		return buffer.toString();
	}
	/**
	 * Produces: create table if not exists timetable( _id integer primary key autoincrement,type
	 * text,time text). Both columns are text, so a time written as a number comes back as a
	 * string.
	 */
	public static String createTimeTable() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table if not exists ");
		buffer.append(TimeColumn.TABLENAME);
		buffer.append("( _id integer primary key autoincrement,");
		buffer.append(TimeColumn.TYPE+" text,");
		buffer.append(TimeColumn.TIME+" text)");
		return buffer.toString();
	}
	/**
	 * Each nested class pairs a TABLENAME with the column names its create method uses. The
	 * classes are inner classes, but their members are compile-time constants, so code reads them
	 * as TableColumn.PictureColumn.COVER without an instance.
	 */
	public class PictureColumn implements BaseColumns{
		public static final String TABLENAME = "picture";
		public static final String COVER = "cover";
		public static final String CONTENTID = "contentId";
		public static final String ID = "id";
		public static final String CREATETIME = "createtime";
	}
	public class MainColumn implements BaseColumns{
		public static final String TABLENAME = "main";
		public static final String INTRODUCE = "introduce";
		public static final String MOVIEID = "movieid";
		public static final String NAME = "name";
		public static final String NOTE = "note";
		public static final String POSTER = "poster";
		public static final String SUBTITLE = "subtitle";
		public static final String RANK = "rank";
		public static final String CREATETIME = "createtime";
		public static final String TYPE = "type";
	}
	/**
	 * VIDEOUNIQE is spelled videouniqe in SQL too. OfflineColumn.VIDEOUNIQUE is videounique, so
	 * the two tables use different column names.
	 */
	public class VideoHistoryColumn implements BaseColumns{
		public static final String TABLENAME = "video_history";
		public static final String VIDEOUNIQE = "videouniqe";
		public static final String CREATETIME = "createtime";
		public static final String NAME = "title";
		public static final String TIME = "time";
		public static final String TYPE = "type";
		public static final String MOVIEID = "movieid";
		public static final String DESCRIPTION = "description";
	}
	public class MenuColumn implements BaseColumns{
		public static final String TABLENAME = "menu";
		public static final String IMAGEPATH = "imagePath";
		public static final String MENUID = "menuid";
		public static final String TITLE = "title";
	}
	public class TagsColumn implements BaseColumns{
		public static final String TABLENAME = "tags";
		public static final String TAGID = "tagid";
		public static final String NAME = "name";
		public static final String COVER = "cover";
		public static final String DESCRIPTION = "description";
	}
	public class AudioColumn implements BaseColumns{
		public static final String TABLENAME = "audio";
		public static final String TAGID = "tagid";
		public static final String LENGTH = "length";
		public static final String TYPE = "type";
		public static final String SAVETIME = "savetime";
		public static final String PATH = "path";
		public static final String PLAYPATH = "playurl";
	}
	/**
	 * LOGINID is the SQL column loginId. SQLite matches column names without regard to case, so
	 * loginid in hand-written SQL finds the same column.
	 */
	public class OfflineColumn implements BaseColumns{
		public static final String TABLENAME = "offline";
		public static final String TYPE = "type";
		public static final String NAME = "name";
		public static final String VIDEOUNIQUE = "videounique";
		public static final String PLAYURL = "playurl";
		public static final String FILEPAHT = "filepath";
		public static final String LOGINID = "loginId";
		public static final String COVER = "cover";
		public static final String DATE = "date";
		public static final String MOVIEID = "movieid";
		public static final String SIZE = "size";
		public static final String NUMBER = "number";
		public static final String TOTLESIZE = "totlesize";
		public static final String NEEDSIZE = "needsize";
		public static final String LENGTH = "length";
	}
	public class SearchColumn implements BaseColumns{
		public static final String TABLENAME = "search";
		public static final String NAME = "name";
		public static final String DATE = "date";
		public static final String TYPE = "type";
		public static final String ID = "sorid";
	}
	/**
	 * ID is the SQL column artistId. PINYIN is pinYin, the same SQL name that MovieColumn.PINYIN
	 * uses.
	 */
	public class ArtistColumn implements BaseColumns{
		public static final String TABLENAME = "bale_artiste";
		public static final String ID = "artistId";
		public static final String TRUENAME = "truename";
		public static final String DESCRIPTION = "description";
		public static final String SEX = "sex";
		public static final String EMAIL = "email";
		public static final String AVATAR = "avatar";
		public static final String RESIDER = "resider";
		public static final String BIRTHPLACE = "birthplace";
		public static final String BIRTHDATE = "birthdate";
		public static final String STATURE = "stature";
		public static final String ASTRO = "astro";
		public static final String WEIGHT = "weight";
		public static final String MOBILE = "mobile";
		public static final String PICTURE = "picture";
		public static final String IS_INDEX_POSITION = "is_index_position";
		public static final String ISPOSITION = "isposition";
		public static final String RECOMMEND = "recommend";
		public static final String WEIBOURL = "weibourl";
		public static final String WEIBO_VERIFIED = "weibo_verified";
		public static final String WEIXIN = "weixin";
		public static final String CONTACT = "contact";
		public static final String LIKES = "likes";
		public static final String VIEWS = "views";
		public static final String PINYIN = "pinYin";
		public static final String COMMENT_NUMBER = "comment_number";
		public static final String SHARENUM = "shareNum";
		public static final String TAGS = "tags";
	}
	/**
	 * CREATETIME here is createTime. SQLite treats it as the same identifier as createtime.
	 */
	public class MovieColumn implements BaseColumns{
		public static final String TABLENAME = "movie";
		public static final String MOVIEID = "movieid";
		public static final String ISPAY = "ispay";
		public static final String NAME = "name";
		public static final String PINYIN = "pinYin";
		public static final String TITLE = "title";
		public static final String SUBTITLE = "subtitle";
		public static final String COVER = "cover";
		public static final String ACTOR = "actor";
		public static final String COMPANY = "company";
		public static final String CATID = "catid";
		public static final String YEAR = "year";
		public static final String RANK = "rank";
		public static final String PAYURL = "payurl";
		public static final String STATE = "state";
		public static final String CREATETIME = "createTime";
	}
	public class FavoriteColumn implements BaseColumns{ 
		public static final String TABLENAME = "favorite";
		public static final String TYPE = "type";
		public static final String TIME = "time";
		public static final String ID = "id";
		public static final String USERID = "userid";
		public static final String CONTENTID = "contentid";
	}
	public class CommentColumn implements BaseColumns{ 
		public static final String TABLENAME = "comment";
		public static final String COMMENTID = "commentid";
		public static final String USERID = "userid";
		public static final String USERNAME = "username";
		public static final String AVATARURL = "avatarurl";
		public static final String CONTENTID = "contentid";
		public static final String TYPE = "type";
		public static final String VOICEURL = "voiceurl";
		public static final String VOICETIME = "voicetime";
		public static final String CONTENT = "content";
		public static final String CREATETIME = "createtime";
		public static final String LOCALPATH = "local";
		public static final String STATUS = "status";
		public static final String IDENTITY = "identity";
	}
	public class TimeColumn implements BaseColumns{ 
		public static final String TABLENAME = "timetable";
		public static final String TYPE = "type";
		public static final String TIME = "time";
	}
	/**
	 * KEY and TOID have the same SQL names, key and toid, as in ChatHistoryColumn, and both tables
	 * live in chat.db.
	 */
	public class ChatColumn implements BaseColumns{ 
		public static final String TABLENAME = "chat_detail";
		public static final String TYPE = "type";
		public static final String IMAGE = "image";
		public static final String KEY = "key";
		public static final String FROMID = "fromid";
		public static final String MSGTYPE = "msgtype";
		public static final String ISGROUP = "isgroup";
		public static final String TOID = "toid";
		public static final String BODYTYPE = "bodytype";
		public static final String BODY = "body";
		public static final String LONGITUDE = "longitude";
		public static final String LATITUDE = "latitude";
		public static final String CREATETIME = "createtime";
	}
	public class ChatHistoryColumn implements BaseColumns{ 
		public static final String TABLENAME = "chat_history";
		public static final String IMAGE = "image";
		public static final String KEY = "key";
		public static final String NICK = "nick";
		public static final String TOID = "toid";
		public static final String UNREAD = "unread";
		public static final String USERID = "userid";
		public static final String CREATETIME = "createtime";
	}
	/**
	 * VIDEOID is movieid here and in VideoColumn, so both tables expose that id under the same SQL
	 * name.
	 */
	public class PlayInfoColumn implements BaseColumns{ 
		public static final String TABLENAME = "playinfo";
		public static final String VIDEOID = "movieid";
		public static final String NAME = "name";
		public static final String DURATION = "duration";
		public static final String PAYTIME = "paytime";
		public static final String COVER = "cover";
		public static final String NUMBER = "number";
		public static final String PLAYURL = "playurl";
		public static final String INFONAME = "infoname";
		public static final String POINT = "point";
	}
	public class VideoColumn implements BaseColumns{ 
		public static final String TABLENAME = "video";
		public static final String VIDEOID = "movieid";
		public static final String TAGS = "tags";
		public static final String TYPEID = "typeid";
		public static final String NAME = "name";
		public static final String TITLE = "title";
		public static final String SUBTITLE = "subtitle";
		public static final String COVER = "cover";
		public static final String POSTER = "poster";
		public static final String YEAR = "year";
		public static final String RANK = "rank";
		public static final String NOTE = "note";
		public static final String INTRODUCE = "introduce";
		public static final String LISTORDER = "listorder";
		public static final String DIRECTOR = "director";
		public static final String CATID = "catid";
		public static final String ACTOR = "actor";
		public static final String COMPANY = "company";
		public static final String ISPAY = "ispay";
		public static final String CREATETIME = "createtime";
		public static final String LASTTIME = "lasttime";
	}
	/**
	 * LOACL is the SQL column local. CONTENTID is contentId, the same SQL name that
	 * PictureColumn.CONTENTID uses.
	 */
	public class DownLoadColumn implements BaseColumns{ 
		public static final String TABLENAME = "downvideo";
		public static final String CONTENTID = "contentId";
		public static final String LOACL = "local";
	}
}
