/*
 * Reacts to image loader events for a view and supplies the DisplayImageOptions used when loading
 * images. Each constructor sets only some of four optional helpers: a Context makes
 * onLoadingStarted show a progress dialog, a Handler receives message what 1 on success and 0 on
 * failure, a ProgressBar is shown at construction and hidden when the load ends, and a Button is
 * shown when loading fails. Success and failure each dismiss any dialog and hide any progress bar.
 * The static option builders differ mainly in the placeholder drawable used while loading, on
 * failure or for empty URIs.
 */
package com.dravitix.player.imagecache;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dravitix.player.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class AnimateListener extends SimpleImageLoadingListener {
	private Context context;
	private ProgressDialog dialog;
	private Handler mHandler;
	private ProgressBar progressBar;
	private Button errButton;

	public AnimateListener(Context context) {
		this.context = context;
	}

	public AnimateListener() {
		super();
	}

	public AnimateListener(Handler mHandler) {
		super();
		this.mHandler = mHandler;
	}

	public AnimateListener(Context context, Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	/**
	 * Both arguments are dereferenced at once, so neither may be null; the error button starts
	 * hidden and the progress bar visible.
	 */
	public AnimateListener(Button button, ProgressBar progressBar) {
		super();
		this.errButton = button;
		this.progressBar = progressBar;
		this.errButton.setVisibility(View.GONE);
		this.progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The bar is made visible here, before loading starts, and is hidden again by
	 * onLoadingComplete or onLoadingFailed.
	 */
	public AnimateListener(ProgressBar progressBar) {
		super();
		this.progressBar = progressBar;
		this.progressBar.setVisibility(View.VISIBLE);
	}

	public AnimateListener(Button errButton) {
		super();
		this.errButton = errButton;
	}

	/**
	 * Every call builds a new options object; a failed load shows R.color.transparent and there is
	 * no loading placeholder. RGB_565 uses two bytes per pixel instead of four, and
	 * considerExifParams applies the EXIF orientation when decoding.
	 */
	public static DisplayImageOptions getOptions() {
		return new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.showImageOnFail(R.color.transparent).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.cacheOnDisc(true).build();
	}

	/**
	 * @return头像显示对象
	 */
	public static DisplayImageOptions getHeadFaceOptions() {
		// Uses touxiang_def for loading, failure and empty URIs alike.
		return new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.showImageOnFail(R.drawable.touxiang_def)
				.showImageOnLoading(R.drawable.touxiang_def)
				.showImageForEmptyUri(R.drawable.touxiang_def)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.cacheOnDisc(true).build();
	}

	/**
	 * Same pattern as getHeadFaceOptions, with R.drawable.head for loading, failure and empty
	 * URIs.
	 */
	public static DisplayImageOptions getHeadOptions() {
		return new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.showImageOnFail(R.drawable.head).resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.head)
				.showImageForEmptyUri(R.drawable.head).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	/**
	 * Unlike getHeadOptions, no empty-URI image is set, only loading and failure placeholders.
	 */
	public static DisplayImageOptions getHeadLagerOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.head_larger)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.showImageOnLoading(R.drawable.head_larger).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	/**
	 * @return海报显示对象
	 */
	public static DisplayImageOptions getPostOptions() {
		return new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.showImageOnFail(R.drawable.pos)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.showImageOnLoading(R.drawable.pos).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	public static DisplayImageOptions getJuZhaoOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.juzhao).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.showImageOnLoading(R.drawable.juzhao).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	public static DisplayImageOptions getPictureOptions() {
		return new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.showImageOnFail(R.drawable.no_pic)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.showImageOnLoading(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		super.onLoadingStarted(imageUri, view);
		// A dialog appears only for listeners built with a Context; each start creates a new
		// dialog and keeps it in the field so it can be dismissed later.
		if (context != null) {
			dialog = new ProgressDialog(context);
			dialog.setMessage("图片加载......");
			dialog.show();
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A null bitmap leaves the view, dialog, progress bar and handler untouched, and super is
		// not called.
		if (loadedImage != null) {

			// The cast requires the target view to be an ImageView; it is made visible before the
			// 500 ms fade-in.
			ImageView imageView = (ImageView) view;
			imageView.setVisibility(View.VISIBLE);
			if (mHandler != null) {
				// what = 1 tells the handler the image arrived; onLoadingFailed sends 0 instead.
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}

			FadeInBitmapDisplayer.animate(imageView, 500);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Failure undoes the started state by dismissing the dialog and hiding the progress bar,
		// while the handler and the error button, if set, signal the failure.
		super.onLoadingFailed(imageUri, view, failReason);
		if (dialog != null) {
			dialog.dismiss();
		}
		if (mHandler != null) {
			Message message = new Message();
			message.what = 0;
			mHandler.sendMessage(message);
		}
		if (errButton != null) {
			errButton.setVisibility(View.VISIBLE);
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

}
