/*
 * Binds DownModel download records to tiles, each one third of the usable screen width, showing a
 * cover, title, file size and play length. The constructor measures the display and derives a
 * single tile width. From that width it builds the layout params and thumbnail path segment that
 * all tiles share, and it takes the SqliteManager instance. getView resets a recycled tile's
 * overlays, then chooses delete mode, failure with a retry button, downloading with progress or a
 * waiting label, or pause, based on the model's del flag and type. The retry button writes the
 * model back through the SQLite interface and rebinds the list.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.activity.DownListActivity;
import com.dravitix.player.database.SqliteInterface;
import com.dravitix.player.database.SqliteManager;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.DownModel;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.TimeUtils;
import com.dravitix.player.widget.VerticalProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class DownAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DownModel> list;
	private SqliteInterface sqlManager;
	private DownListActivity mContext;
	/**
	 * Tile width in pixels: one third of the screen width after 40 dp are taken off.
	 */
	private int width = 0;
	private FrameLayout.LayoutParams delParams;
	private String imageParams;
	private int windowsWidth;
	private float windowsDensity;
	private DisplayImageOptions options = AnimateListener.getOptions();
	private DecimalFormat df1 = new DecimalFormat("0%");
	
	public DownAdapter(DownListActivity context) {
		mContext = context;
		getWindowsWH();
		inflater = LayoutInflater.from(context);
		// Example: a 1080 px wide screen at density 3 gives (1080 - 120) / 3 = 320, so tiles are
		// 320 px wide.
		width = (int) ((windowsWidth-40*windowsDensity)/3);
		// Height is the width times 1.78, truncated, plus 30 px; for a 320 px tile that is 569 +
		// 30 = 599.
		delParams = new FrameLayout.LayoutParams(width, (int) (width*1.78)+30);
		// Segment that replaces Constants.REPLACETEXT in cover URLs, for example
		// "uploadfiles/thumb/320/569", so the requested thumbnail matches the tile's width and
		// height without the extra 30 px.
		imageParams = "uploadfiles/thumb/"+width+"/"+(int) (width*1.78);
		sqlManager = SqliteManager.getSqliteManager();
	}
	
	/**
	 * Must run before the width is computed in the constructor, since it fills windowsWidth and
	 * windowsDensity from the default display's metrics.
	 */
	private void getWindowsWH(){   
        DisplayMetrics dm = new DisplayMetrics();   
        WindowManager windowManager =  (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        windowsWidth = dm.widthPixels;
        windowsDensity = dm.density;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_down, null);
			holder.del = (Button) convertView.findViewById(R.id.down_del);
			holder.restart = (Button) convertView.findViewById(R.id.down_restart);
			holder.title = (TextView) convertView.findViewById(R.id.down_title);
			holder.weight = (TextView) convertView.findViewById(R.id.down_status);
			holder.time = (TextView) convertView.findViewById(R.id.down_time);
			holder.view = (ImageView) convertView.findViewById(R.id.iv_down_icon);
			holder.bar = (VerticalProgressBar) convertView.findViewById(R.id.down_progress);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.del_icon_layout);
			holder.stateLayout = (FrameLayout) convertView.findViewById(R.id.state_layout);
			holder.stateView = (TextView) convertView.findViewById(R.id.state_textview);
			// One params object is applied to the delete button, the delete icon layout and the
			// progress bar, so all three cover the tile at the same size.
			holder.del.setLayoutParams(delParams);
			holder.layout.setLayoutParams(delParams);
			holder.bar.setLayoutParams(delParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Delete, retry and state overlays are reset first because recycled rows may still show them
		// from a previous item.
		holder.del.setVisibility(View.GONE);
		holder.restart.setVisibility(View.GONE);
		holder.stateLayout.setVisibility(View.GONE);
		final DownModel model = list.get(position);
		if (model != null) {
			// Delete mode hides the progress and state overlays and shows the delete button, whose
			// clicks go to the activity's delSelectListener.
			if(model.isDel()){
				holder.bar.setVisibility(View.GONE);
				holder.stateLayout.setVisibility(View.GONE);
				holder.del.setVisibility(View.VISIBLE);
				holder.del.setOnClickListener(mContext.delSelectListener);
			}else{
				holder.del.setVisibility(View.GONE);
				// 下载失败重新开始
				int type = model.getType();
				if (type == DownModel.DOWNFAILURE) {
					holder.stateLayout.setVisibility(View.GONE);
					holder.bar.setVisibility(View.GONE);
					holder.restart.setVisibility(View.VISIBLE);
					// The listener captures this row's model; a click stamps the current time,
					// moves the model to DOWNLOADING, saves it and calls notifyDataSetChanged, so
					// the row is redrawn through the downloading branch.
					holder.restart.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									model.setDate(System.currentTimeMillis());
									model.setType(DownModel.DOWNLOADING);
									sqlManager.saveDownInfo(model);
									notifyDataSetChanged();
								}
							});
				} else if (type == DownModel.DOWNLOADING) {
					holder.restart.setVisibility(View.GONE);
					// The bar appears only once a total size is known; its max is the total and
					// its progress is the model's need-load size.
					if(model.getTotleSize()>0){
						holder.bar.setVisibility(View.VISIBLE);
						holder.bar.setMax(model.getTotleSize());
						holder.bar.setProgress(model.getNeedLoadSize());
						holder.stateLayout.setVisibility(View.GONE);
					}else{
						holder.bar.setVisibility(View.GONE);
					}
					// A waiting model shows the wait label in place of a percentage.
					if(model.isWait()){
						holder.stateLayout.setVisibility(View.VISIBLE);
						holder.stateView.setText("等待");
					}else{
						// 下载中显示
						holder.stateLayout.setVisibility(View.VISIBLE);
						// Done is the total minus the need-load size; the "0%" format scales the
						// ratio by 100 and rounds to a whole number, so a total of 200 with 50
						// left gives 150 / 200 = 0.75, shown as "75%".
						double done = (model.getTotleSize()-model.getNeedLoadSize())*1.0;
						double total = model.getTotleSize();
						holder.stateView.setText(df1.format(done/total));
					}
				} else if (type == DownModel.DOWNPAUSE) {
					// 暂停后显示
					holder.stateLayout.setVisibility(View.VISIBLE);
					holder.bar.setVisibility(View.VISIBLE);
					holder.bar.setMax(model.getTotleSize());
					holder.bar.setProgress(model.getNeedLoadSize());
					holder.stateView.setText("暂停");
				} 
			}
			// Size, title and length are set for every non-null model in any state; the length is
			// multiplied by 1000 before it goes to TimeUtils.getTime.
			holder.weight.setText(Formatter.formatFileSize(mContext, model.getSize()));
			holder.title.setText(model.getTitle());
			String time = TimeUtils.getTime(model.getLength() * 1000);
			holder.time.setText(time);
			
			String imagePath = model.getCover().replace(Constants.REPLACETEXT,
					imageParams);
			ImageLoader.getInstance().displayImage(
					imagePath, holder.view, options);
		}
		return convertView;
	}

	class ViewHolder {
		RelativeLayout layout;
		Button del,restart;
		TextView title, weight, time,stateView;
		ImageView view;
		VerticalProgressBar bar;
		FrameLayout stateLayout;
	}

	/**
	 * Stores the caller's list reference itself; getCount reports zero until a list has been set.
	 */
	public void setValues(List<DownModel> infos) {
		this.list = infos;
	}
}
