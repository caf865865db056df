/*
 * Shows a user's timeline entries as list rows, choosing the visible layout, icon and content from
 * each entry's timeline_type, and plays an entry's audio when a row's play control is tapped. A
 * tap runs the play listener, then startPlay, then playMusic, which plays a local copy found
 * through the SQLite lookup or starts a DownloadTask whose downSuccess or downFail callback then
 * starts playback. An entry's show flag marks the playing row; getView turns it into a running
 * animation, and onCompletion or a second tap clears it. The position, playIndex and currentPlay
 * fields carry the tapped and playing rows between these steps.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.database.SqliteInterface;
import com.dravitix.player.database.SqliteManager;
import com.dravitix.player.download.DownloadTask;
import com.dravitix.player.download.Downloader;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.BaleMediaPlayer;
import com.dravitix.player.model.FootModel;
import com.dravitix.player.utils.BitMapUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

public class FootMarkAdapter extends BaseAdapter implements Downloader.DownLoaderCallBack, MediaPlayer.OnCompletionListener {

	class ViewHolder {
		TextView time;
		ImageView typeImage;
		TextView des;
		LinearLayout artLayout;
		FrameLayout movieLayout;
		RelativeLayout audioLayout;
		ImageView movieImage;
		TextView movieTitle;
		ImageView artImage;
		TextView audioTime;
		TextView artTitle;
		ImageView photoImage;
		ImageView playDef;
		ImageView playIng;
	}

	private AnimationDrawable animationDrawable;
	/**
	 * One player is shared by all rows, so only one entry plays at a time; playMusic resets it
	 * before each new source.
	 */
	private BaleMediaPlayer mMediaPlayer = new BaleMediaPlayer();
	private Context mContext;
	private LayoutInflater inflater;
	private List<FootModel> models;
	private Bitmap textBit;
	private Bitmap settingBit;
	private Bitmap photoBit;
	private Bitmap movieBit;
	private Bitmap artBit;
	private DownloadTask downloadTask;
	/**
	 * Entry of the most recently tapped row, found at index position; playIndex is the row last
	 * started, and it is 0 before anything has played.
	 */
	private FootModel currentPlay;
	private int position;
	private SqliteInterface sqliteManager;
	private int playIndex;
	/**
	 * Bound to the constructing thread, so posted refreshes run on that thread's Looper whatever
	 * thread a playback or download callback arrives on.
	 */
	private Handler mHandler = new Handler();
	private int defColor;
	private int blackColor;

	public FootMarkAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Type icons are decoded once here and shared by every row instead of being decoded on
		// each bind.
		textBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.foot_pinglun);
		settingBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.xiugai);
		photoBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.zhaopian);
		movieBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.tingpian);
		artBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.zhanghu);
		blackColor = context.getResources().getColor(R.color.black);
		defColor = context.getResources().getColor(R.color.index_text_color);
		sqliteManager = SqliteManager.getSqliteManager();
	}

	@Override
	public int getCount() {
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_footmark, null);
			holder.artLayout = (LinearLayout) view.findViewById(R.id.foot_art_layout);
			holder.movieLayout = (FrameLayout) view.findViewById(R.id.foot_movie_layout);
			holder.time = (TextView) view.findViewById(R.id.foot_time);
			holder.des = (TextView) view.findViewById(R.id.foot_des);
			holder.typeImage = (ImageView) view.findViewById(R.id.foot_type);
			holder.movieImage = (ImageView) view.findViewById(R.id.foot_movie_image);
			holder.typeImage = (ImageView) view.findViewById(R.id.foot_type);
			holder.artTitle = (TextView) view.findViewById(R.id.foot_art_title);
			holder.movieTitle = (TextView) view.findViewById(R.id.foot_movie_title);
			holder.audioTime = (TextView) view.findViewById(R.id.foot_audio_time);
			holder.artImage = (ImageView) view.findViewById(R.id.foot_art_image);
			holder.photoImage = (ImageView) view.findViewById(R.id.foot_photo_image);
			holder.playDef = (ImageView) view.findViewById(R.id.foot_def);
			holder.playIng = (ImageView) view.findViewById(R.id.foot_iv);
			holder.audioLayout = (RelativeLayout) view.findViewById(R.id.foot_audio_layout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Recycled rows keep the visibility and text color of the entry they last showed, so every
		// optional part is hidden and the color reset before the current type turns its own parts
		// on.
		holder.des.setVisibility(View.GONE);
		holder.movieLayout.setVisibility(View.GONE);
		holder.artLayout.setVisibility(View.GONE);
		holder.photoImage.setVisibility(View.GONE);
		holder.audioLayout.setVisibility(View.GONE);
		holder.des.setTextColor(defColor);
		final FootModel model = models.get(position);
		holder.time.setText(model.getCreatetime());
		// Each timeline_type is tested separately; one value matches at most one branch, and a
		// value matching none sets nothing beyond the time.
		if (model.getTimeline_type() == 1) {
			holder.artLayout.setVisibility(View.VISIBLE);
			holder.typeImage.setImageBitmap(artBit);
			holder.artTitle.setText(model.getValue());
			// Art images go through ImageListener so the loaded bitmap is shown with rounded
			// corners.
			ImageLoader.getInstance().displayImage(model.getTimeline_value(), holder.artImage, AnimateListener.getOptions(),
					new ImageListener());
		}
		if (model.getTimeline_type() == 2) {
			holder.movieLayout.setVisibility(View.VISIBLE);
			holder.typeImage.setImageBitmap(movieBit);
			holder.movieTitle.setText(model.getValue());
			ImageLoader.getInstance().displayImage(model.getTimeline_value().replace(Constants.REPLACETEXT, Constants.REPLACEMOVIE), holder.movieImage, AnimateListener.getOptions());
		}
		if (model.getTimeline_type() == 3) {
			holder.des.setVisibility(View.VISIBLE);
			holder.audioLayout.setVisibility(View.VISIBLE);
			holder.typeImage.setImageBitmap(settingBit);
			holder.des.setText(model.getValue());
			// The voice length is followed by a double-quote sign, so 12 shows as 12".
			holder.audioTime.setText(model.getVoiceTime() + "\"");
		}
		if (model.getTimeline_type() == 4) {
			holder.des.setVisibility(View.VISIBLE);
			holder.photoImage.setVisibility(View.VISIBLE);
			holder.typeImage.setImageBitmap(photoBit);
			holder.des.setText(model.getValue());
			ImageLoader.getInstance().displayImage(model.getTimeline_value(), holder.photoImage, AnimateListener.getOptions());
		}
		if (model.getTimeline_type() == 99) {
			holder.des.setVisibility(View.VISIBLE);
			holder.typeImage.setImageBitmap(textBit);
			holder.des.setText(model.getValue());
		}
		if (model.getTimeline_type() == 7) {
			holder.des.setVisibility(View.VISIBLE);
			holder.typeImage.setImageBitmap(settingBit);
			holder.des.setText(model.getValue());
		}
		if (model.getTimeline_type() == 6) {
			holder.des.setVisibility(View.VISIBLE);
			holder.typeImage.setImageBitmap(textBit);
			holder.des.setText(model.getValue());
			holder.audioLayout.setVisibility(View.VISIBLE);
			holder.audioTime.setText(model.getVoiceTime() + "\"");
		}

		if (model.getTimeline_type() == 5) {
			holder.des.setVisibility(View.VISIBLE);
			holder.typeImage.setImageBitmap(textBit);
			// Joins value and timeline_value with a colon and shows them in black instead of the
			// default color; value "a" and timeline_value "b" give "a:b".
			holder.des.setText(model.getValue() + ":" + model.getTimeline_value());
			holder.des.setTextColor(blackColor);
		}
		// A playing row swaps the static icon for the animated one and starts it; the field keeps
		// only the animation started last.
		if (model.isShow()) {
			holder.playIng.setVisibility(View.VISIBLE);
			holder.playDef.setVisibility(View.GONE);
			animationDrawable = (AnimationDrawable) holder.playIng.getDrawable();
			animationDrawable.start();
		} else {
			holder.playIng.setVisibility(View.GONE);
			holder.playDef.setVisibility(View.VISIBLE);
		}
		return view;
	}

	public void setValue(List<FootModel> values) {
		this.models = values;
	}

	/**
	 * Reads the row index from the clicked view's tag, so any view given this listener must carry
	 * its row position as a tag whose text parses as an int, or parseInt throws and nothing plays.
	 */
	View.OnClickListener play = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			position = Integer.parseInt(v.getTag().toString());

			currentPlay = models.get(position);

			startPlay();
		}
	};

	private void startPlay() {
		// Tapping the row that last played toggles it: stop and clear its flag if playing,
		// otherwise play it again. Tapping another row clears the old row's flag first, and the
		// reset in playMusic stops the player. With row 0 playing, tapping row 2 sets row 0's show
		// to false and starts row 2.
		if (playIndex == position) {
			if (mMediaPlayer.isPlaying()) {
				currentPlay.setShow(false);
				models.set(position, currentPlay);
				notifyDataSetChanged();
				mMediaPlayer.stop();
			} else {
				playMusic(currentPlay.getTimeline_value());
			}
		} else {
			FootModel model = models.get(playIndex);
			model.setShow(false);
			models.set(playIndex, model);
			playMusic(currentPlay.getTimeline_value());
		}
	}

	private void playMusic(String value) {
		try {
			// The last path segment of the audio URL is the file name; "a/b/voice.amr" gives
			// "voice.amr", used both for the local path lookup and as the download's name.
			String fileName = value.split("/")[value.split("/").length - 1];
			String localFile = sqliteManager.getLocalPath(fileName);
			// Reset returns the player to idle so a new source can be set, whether it was playing,
			// stopped or completed; the download callbacks rely on this having run.
			mMediaPlayer.reset();
			if (!TextUtils.isEmpty(localFile)) {
				if (FileUtils.check(localFile)) {
					currentPlay.setShow(true);
					mMediaPlayer.setDataSource(localFile);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					mMediaPlayer.setOnCompletionListener(this);
					playIndex = position;
					models.set(position, currentPlay);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				} else {
					// A recorded path whose file fails FileUtils.check is fetched again, the same
					// as when no path is recorded.
					downloadTask = new DownloadTask(mContext, this);
					downloadTask.execute(fileName, value);
				}
			} else {
				downloadTask = new DownloadTask(mContext, this);
				downloadTask.execute(fileName, value);
			}
		} catch (Exception e) {
			// Any failure, such as a bad source or a failed prepare, is only logged and the rows
			// are not refreshed.
			e.printStackTrace();
		}
	}

	/**
	 * Replaces each loaded image with a rounded-corner copy; a null bitmap leaves the view as the
	 * loader set it.
	 */
	class ImageListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			if (loadedImage != null) {
				((ImageView) view).setImageBitmap(BitMapUtils.getRoundCornerImage(loadedImage));
			}
		}
	}

	/**
	 * Runs when the download finishes: plays the saved file at localFile and marks the tapped row,
	 * at position, as playing.
	 */
	@Override
	public void downSuccess(int index, String localFile) {
		try {
			currentPlay.setShow(true);
			playIndex = position;

			mMediaPlayer.setDataSource(localFile);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(this);
			playIndex = position;
			models.set(position, currentPlay);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the download fails, streams the audio straight from its remote URL instead and marks
	 * the row as playing the same way.
	 */
	@Override
	public void downFail() {
		try {
			mMediaPlayer.setDataSource(currentPlay.getTimeline_value());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(this);
			playIndex = position;
			currentPlay.setShow(true);
			models.set(position, currentPlay);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void downStart() {
	}

	/**
	 * Clears the flag on the row at position, the last tapped, and refreshes so its animation
	 * gives way to the static icon.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.stop();
		currentPlay.setShow(false);
		models.set(position, currentPlay);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
}
