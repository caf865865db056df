/*
 * Shows PictureInfo covers as square grid cells, each with a progress bar handed to the load
 * listener. Cells are reused through a ViewHolder in the view tag, and the pictures come from
 * setValues.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dravitix.player.BaleApplication;
import com.dravitix.player.R;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.PictureInfo;
import com.dravitix.player.utils.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {
	Context context;
	List<PictureInfo> images;
	DisplayImageOptions options;
	private RelativeLayout.LayoutParams params;

	public PhotoAdapter(Context context) {
		super();
		this.context = context;
		options = AnimateListener.getPictureOptions();
		// The cell side is a third of the window width after taking off 30 times the window
		// density. With a width of 1080 and a density of 3 that is (1080 - 90) / 3 = 330 pixels.
		int w = (int) ((BaleApplication.getInstance().windowsWidth - 30 * BaleApplication.getInstance().windowsDensity) / 3);
		params = new RelativeLayout.LayoutParams(w, w);
	}

	@Override
	public int getCount() {
		// A null list, as before setValues is called, gives zero cells.
		return images==null?0:images.size();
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
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grally, null);
			holder = new ViewHolder();
			holder.view = (ImageView) convertView.findViewById(R.id.grally_photo);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.grally_pro);
			// The size is set once at inflate time; recycled cells keep it.
			holder.view.setLayoutParams(params);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		PictureInfo picture = images.get(position);
		// Uses Constants.REPLACECODE, not REPLACEMOVIE, when rewriting the cover URL.
		String url=picture.getCover().replace(Constants.REPLACETEXT, Constants.REPLACECODE);
		// Each bind creates a new listener and gives it this cell's progress bar.
		ImageLoader.getInstance().displayImage(url, holder.view, options,
				new AnimateListener(holder.bar));
		return convertView;
	}

	public void setValues(List<PictureInfo> images) {
		this.images = images;
	}

	class ViewHolder{
		ImageView view;
		ProgressBar bar;
	}
}
