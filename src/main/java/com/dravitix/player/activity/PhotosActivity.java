/*
 * Shows a list of pictures passed in the intent as a large swipeable gallery with a thumbnail
 * strip kept on the same position, and lets the user save, share, like or favorite the subject
 * they belong to. initData reads the extras, attaches both adapters at the starting index and
 * configures the share service, using the views that initView looks up. From then on the selection
 * and click listeners keep the two galleries aligned and keep key pointing at the current
 * picture's cover URL, which feeds both the share image and the saved file name. Like, share and
 * favorite run as background GET requests to Constants.HOMEURL carrying a signed _secdata
 * parameter. Successful like and favorite responses are written to the local database, and the
 * like and share flags are handed back to the caller by finish.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dravitix.player.R;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.FavoriteInfo;
import com.dravitix.player.model.PictureInfo;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.NetStateUtils;
import com.dravitix.player.utils.XXTEA;
import com.dravitix.player.widget.WallpaperGallery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片类
 */
public class PhotosActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Thumbnail strip: tapping an item moves the large gallery there, and short taps on the large
	 * gallery show or hide this strip.
	 */
	private Gallery gallery;
	private WallpaperGallery wallpaperGallery;
	private ImageButton back;
	/**
	 * Pictures from the "image" extra; a null or empty list makes initData finish the activity
	 * before any adapter or share setup.
	 */
	private List<PictureInfo> images;
	/**
	 * Cover URL of the picture selected in the large gallery, set initially from index and then by
	 * the large gallery's listeners; openShare and the save action both read it.
	 */
	private String key = "";
	private String shareContent;// 分享内容
	private String from;// 判断是从哪里进入的
	/**
	 * Start position from the "index" extra (default 0), used for the first selection of both
	 * galleries and the first key.
	 */
	private int index;
	/**
	 * Id of the subject the pictures belong to, sent as memberid or contentid in each request and
	 * used as the key for local likes and favorite records.
	 */
	private String memberid;
	private String shareUrl;
	private ImageView likesImage;
	private UserInfo userInfo;// 用户信息
	/**
	 * X coordinates of the last touch down and up on the large gallery, compared to tell a tap
	 * from a swipe.
	 */
	private float downX, upX;// 滑动距离
	/**
	 * Set when a share or like happened, so that finish returns RESULT_OK with the matching
	 * extras.
	 */
	private boolean likeChange = false, shareChange = false;
	private String shareNum, likeNum;
	private DisplayImageOptions options = AnimateListener.getOptions();
	/* 友盟分享服务 */
	private UMSocialService mController;
	/**
	 * Link appended to shared text; initData overwrites it with the built shareUrl before the
	 * share panel can be opened.
	 */
	private String mUrl = "http://m.videoapp.example";
	private SocializeConfig config;// 友盟shareconfig设置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);
		initViewEvent();
	}

	@Override
	protected void initView() {
		gallery = (Gallery) findViewById(R.id.photos_gallery);
		wallpaperGallery = (WallpaperGallery) findViewById(R.id.pager);
		back = (ImageButton) findViewById(R.id.main_serarc_back);
		findViewById(R.id.main_search_text).setVisibility(View.GONE);
		likesImage = (ImageView) findViewById(R.id.photo_shou);
		back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		// Read before anything else so onClick can test the stored member id for the login check.
		userInfo = FileUtils.getUserInfo();
		images = getIntent().getParcelableArrayListExtra("image");
		if (images != null && images.size() != 0) {
			from = getIntent().getStringExtra("from");
			index = getIntent().getIntExtra("index", 0);
			memberid = getIntent().getStringExtra("memberid");
			shareUrl = getIntent().getStringExtra("shareUrl");
			shareContent = getIntent().getStringExtra("shareContent");
			// Any "shareUrl" extra is replaced here by a link built from memberid. Entries from
			// "movie" use the /v/ path. All others use the /u/ path.
			if (from.equals("movie")) {// 影片写真中进来分享的地址需要不一样
				shareUrl = "http://m.videoapp.example/v/" + memberid + "?from=android";
			} else {
				shareUrl = "http://m.videoapp.example/u/" + memberid + "?from=android";
			}
			// From here on the share link and the target URL of every share content are this built
			// link.
			mUrl = shareUrl;
			key = images.get(index).getCover();
			// Both adapters read the same images list, so a position in one gallery refers to the
			// same picture in the other.
			gallery.setAdapter(new GalleryAdapter());
			gallery.setSelection(index);
			wallpaperGallery.setAdapter(new WallGalleryAdapter());
			wallpaperGallery.setSelection(index);
			/** 以下是友盟分享设置 **/
			mController = UMServiceFactory.getUMSocialService(
					"com.dravitix.player.share", RequestType.SOCIAL);
			// Platforms removed here stay out of the share panel; only the three ordered on the
			// next lines are ranked first.
			config = mController.getConfig();// 分享设置取消邮件、短信分享
			config.removePlatform(SHARE_MEDIA.EMAIL);
			config.removePlatform(SHARE_MEDIA.SMS);
			config.removePlatform(SHARE_MEDIA.RENREN);// 去除人人
			config.removePlatform(SHARE_MEDIA.TENCENT);
			config.removePlatform(SHARE_MEDIA.QZONE);
			config.removePlatform(SHARE_MEDIA.DOUBAN);// 去除豆瓣
			config.setDefaultShareLocation(false);// 去除定位
			config.setSinaCallbackUrl(Constants.REDIRECT_URL);// 设置新浪回调
			mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA,
					SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);// 设置平台显示顺序
			// 设置新浪sso单点登录
			config.setSsoHandler(new SinaSsoHandler());
			config.setSsoHandler(new QZoneSsoHandler(getActivity(),
					Constants.QQAPPID, Constants.QQAPPKEY));
			/** 以上是友盟分享设置 **/
		} else {
			finish();
		}
	}

	@Override
	protected void setEvent() {
		findViewById(R.id.photo_add).setOnClickListener(this);
		findViewById(R.id.photo_share).setOnClickListener(this);
		findViewById(R.id.photo_shou).setOnClickListener(this);
		back.setOnClickListener(this);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only moves the large gallery; key is updated through that gallery's selection
				// listener, not here.
				wallpaperGallery.setSelection(position);
			}

		});
		wallpaperGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				key = images.get(position).getCover();
				gallery.setSelection(position);
			}
		});
		// Covers swipes as well as clicks, so key and the thumbnail strip follow every change of
		// the large picture.
		wallpaperGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				key = images.get(position).getCover();
				gallery.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		wallpaperGallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 兼容多点触屏
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					upX = event.getX();
					// Movement under 10 pixels counts as a tap: down at 100 and up at 105 toggles
					// the strip, while up at 160 is a swipe and leaves it alone.
					if (Math.abs(upX - downX) < 10) {
						if (gallery.getVisibility() == View.VISIBLE) {
							gallery.setVisibility(View.GONE);
						} else {
							gallery.setVisibility(View.VISIBLE);
						}
					}
					break;
				}
				// Returning false leaves the event to the gallery itself, so flinging and item
				// clicks keep working.
				return false;
			}
		});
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
		switch (v.getId()) {
		case R.id.photo_share:
			openShare();
			// Set as soon as the panel opens, before the server answers, so finish reports a share
			// even when the request fails.
			shareChange = true;
			new UpdateShare(getContext()).execute("share", memberid);
			break;
		case R.id.photo_shou:
			// The like request goes out on every tap, before and regardless of the login check
			// below.
			new AddTask().execute("support", memberid);
			// A stored member id of "0" means no user is logged in; the favorite is then added
			// only after login returns RESULT_OK to onActivityResult.
			if (!"0".equals(userInfo.getMemberid())) {
				// 已登录则直接收藏，未登录先跳转登录
				boolean isHave = sqliteManager.isFavorite(memberid,
						userInfo.getMemberid());
				if (isHave) {
					CommontUtils.showToast(getContext(), R.string.data_have);
				} else {
					new AddFavoriteTask(getContext()).execute();
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(getContext(), NewLoginActivity.class);
				intent.putExtra("from", "offline");
				startActivityForResult(intent, 17);
			}
			break;
		// Saves the image in the selected child of the large gallery. The view holder layout is a
		// RelativeLayout whose first child is the ImageView. Nothing is saved when that view still
		// shows the no_pic placeholder, which is detected by comparing drawable constant states.
		// The file name is the last path segment of key, so ".../a/b.jpg" is saved as "b.jpg".
		case R.id.photo_add:
			RelativeLayout itemRelativeLayout = (RelativeLayout) wallpaperGallery
					.getSelectedView();
			if (itemRelativeLayout != null) {
				ImageView itemImage = (ImageView) itemRelativeLayout
						.getChildAt(0);
				if (null != itemImage.getDrawable()) {
					Drawable.ConstantState shownState = itemImage
							.getDrawable().getConstantState();
					Drawable.ConstantState noPicState = getResources()
							.getDrawable(R.drawable.no_pic).getConstantState();
					if (!shownState.equals(noPicState)) {
						// The cast requires the shown drawable to be a BitmapDrawable.
						Bitmap bitmap = ((BitmapDrawable) itemImage
								.getDrawable()).getBitmap();
						if (null != bitmap) {
							FileUtils.saveBitMap(bitmap,
									key.substring(key.lastIndexOf("/") + 1));
						}
					}
				}
			}
			break;
		case R.id.main_serarc_back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Returning from the login screen started with request 17: the user info is reloaded
			// so AddFavoriteTask stores the new member id with the favorite.
			case 17:
				userInfo = FileUtils.getUserInfo();
				new AddFavoriteTask(getContext()).execute();
				break;
			}
		}
	}

	/**
	 * Builds one image from key, with REPLACETEXT swapped for REPLACECODE as the thumbnail strip
	 * does. The generic content gets text and link joined by a comma, e.g. "text,link", while both
	 * WeChat contents get the text alone and carry the link through setTargetUrl.
	 */
	private void openShare() {
		/* 添加友盟图片分享，对于每个平台调用一次API */
		UMImage mUMImgBitmap = new UMImage(getActivity(), key.replace(
				Constants.REPLACETEXT, Constants.REPLACECODE));// 传入封面图片。
		/* 新浪微博图文信息分享 */
		mController.setShareContent(shareContent + "," + mUrl);
		mController.setShareMedia(mUMImgBitmap);
		/* 微信图文信息分享,微信 朋友圈 */
		UMWXHandler wxHandler = new UMWXHandler(getActivity(), Constants.WXKEY);
		wxHandler.addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareContent);
		weixinContent.setTargetUrl(mUrl);
		weixinContent.setShareImage(mUMImgBitmap);
		mController.setShareMedia(weixinContent);
		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),
				Constants.WXKEY);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		circleMedia.setShareImage(mUMImgBitmap);// 图片
		circleMedia.setTargetUrl(mUrl);
		mController.setShareMedia(circleMedia);
		/* 打开分享面板 */
		mController.openShare(getActivity(), false);
	}

	@Override
	public void finish() {
		// Stops pending image loads and frees cached bitmaps, since both galleries can hold many
		// full-size pictures.
		ImageLoader.getInstance().stop();
		ImageLoader.getInstance().clearMemoryCache();
		Intent intent = new Intent();
		if (shareChange) {
			intent.putExtra("type", "share");
			intent.putExtra("num", shareNum);
			setResult(RESULT_OK, intent);
		}
		// Both branches write the same "type" and "num" keys, so when a share and a like both
		// happened the intent carries the likes values.
		if (likeChange) {
			intent.putExtra("type", "likes");
			intent.putExtra("num", likeNum);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	/**
	 * Adapter for the thumbnail strip; each cell loads the cover with REPLACETEXT swapped for
	 * REPLACECODE and a progress bar driven by AnimateListener.
	 */
	class GalleryAdapter extends BaseAdapter {

		DisplayImageOptions options = AnimateListener.getOptions();

		public GalleryAdapter() {
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells keep their holder in the view tag, so the layout is inflated only
			// once per cell.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.video_info_image, null);
				holder = new ViewHolder();
				holder.view = (ImageView) convertView
						.findViewById(R.id.grally_photo);
				holder.bar = (ProgressBar) convertView
						.findViewById(R.id.chat_progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String url = images.get(position).getCover();
			ImageLoader.getInstance().displayImage(
					url.replace(Constants.REPLACETEXT, Constants.REPLACECODE),
					holder.view, options, new AnimateListener(holder.bar));
			return convertView;
		}

		class ViewHolder {
			ImageView view;
			ProgressBar bar;
		}
	}

	/**
	 * Adapter for the large gallery; loads the cover URL unchanged, and each cell has a retry
	 * button.
	 */
	class WallGalleryAdapter extends BaseAdapter {

		public WallGalleryAdapter() {

		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_grally, null);
				holder = new ViewHolder();
				holder.view = (ImageView) convertView
						.findViewById(R.id.grally_photo);
				holder.bar = (ProgressBar) convertView
						.findViewById(R.id.grally_pro);
				holder.button = (Button) convertView
						.findViewById(R.id.photos_button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String url = images.get(position).getCover();
			final ViewHolder holder1 = holder;
			ImageLoader.getInstance().displayImage(url, holder.view, options,
					new AnimateListener(holder.button, holder.bar));
			// Retry clears the memory cache before reloading, so the image is fetched again
			// instead of reusing what is cached; without a network only a toast is shown.
			holder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetStateUtils.checkNetwork()) {
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().displayImage(url,
								holder1.view, options,
								new AnimateListener(holder1.button,
										holder1.bar));
					} else {
						CommontUtils.showToast(getContext(),
								R.string.check_net);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView view;
			ProgressBar bar;
			Button button;
		}
	}

	/**
	 * Sends a like for the subject; strings[1] must be the member id, and strings[0] is not read.
	 */
	class AddTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... strings) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("m", "movie");
			param.put("c", "api");
			param.put("a", "support");
			param.put("memberid", strings[1]);
			param.put("_secdata", XXTEA.encrypt64(CommontUtils
					.getSign(getContext())));// 加签处理
			return HttpClients.request2String(Constants.HOMEURL, param, null,
					"get", false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject json = new JSONObject(result);
					// A missing "result" field defaults to 500, so only an explicit 200 counts as
					// success. On success data.likes becomes likeNum and is written to the local
					// record.
					int code = json.optInt("result", 500);
					if (code == 200) {
						likeChange = true;
						JSONObject jsonObject = json.getJSONObject("data");
						likeNum = jsonObject.getString("likes");
						sqliteManager.updateActorLikesOrShare(memberid, "likes",
								likeNum);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reports a share to the server with no loading dialog or progress shown; like AddTask, it
	 * reads only strings[1].
	 */
	class UpdateShare extends AsyncLoader<String, String, String> {
		public UpdateShare(Context context) {
			super(context);
			setShowOpen(false);
			setProgressOpen(false);
		}

		@Override
		protected String doInBackground(String... strings) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("m", "movie");
			param.put("c", "api");
			param.put("a", "share");
			param.put("memberid", strings[1]);
			param.put("_secdata", XXTEA.encrypt64(CommontUtils
					.getSign(getContext())));// 加签处理
			return HttpClients.request2String(Constants.HOMEURL, param, null,
					"get", false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.optInt("result", 500);
					if (code == 200) {
						// Repeats the flag already set in onClick, so only the result of this
						// request changes nothing about what finish returns.
						shareChange = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds the subject to the server-side favorites, showing a progress message while it runs.
	 */
	class AddFavoriteTask extends AsyncLoader<String, Object, FavoriteInfo> {
		public AddFavoriteTask(Context context) {
			super(context, R.string.add_to_fairvate);
		}

		@Override
		protected FavoriteInfo doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("m", "member");
			param.put("c", "api");
			param.put("a", "favorite_action");
			param.put("contentid", memberid);
			// Type "1" marks a movie favorite and "2" any other entry point, the same split as the
			// share link's /v/ and /u/ paths.
			if (from.equals("movie")) {
				param.put("type", "1");
			} else {
				param.put("type", "2");
			}
			param.put("action", "add");
			param.put("_secdata", XXTEA.encrypt64(CommontUtils
					.getSign(getContext())));// 加签处理
			String jsonString = HttpClients.request2String(Constants.HOMEURL,
					param, null, "get", false);
			return jsonParse.getFavoriteInfo(jsonString);
		}

		@Override
		protected void onPostExecute(FavoriteInfo favoriteInfo) {
			super.onPostExecute(favoriteInfo);
			if (favoriteInfo != null) {
				// The server message is shown whatever the result; the favorite is stored locally
				// under the current member id only when the result is 200.
				CommontUtils.showToast(getContext(), favoriteInfo.getMessage());
				if (favoriteInfo.getResult() == 200) {
					favoriteInfo.setUserid(userInfo.getMemberid());
					sqliteManager.saveFavorite(favoriteInfo);
				}
			}
		}
	}
}
