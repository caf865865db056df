/*
 * Shows one picture full screen in a zoomable PhotoView. It loads the cover URL through
 * ImageLoader, shows a progress bar while loading, and closes the host activity on a single tap.
 * newInstance sets the picture directly on a field, and instance state saves and restores it under
 * "picture". The view is inflated once and reused, so setup runs only on the first inflation.
 */
package com.dravitix.player.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dravitix.player.R;
import com.dravitix.player.model.PictureInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureFragment extends BaseFragment {
	private PictureInfo picture;
	private ProgressBar progressBar;
	private PhotoView photoView;
	private View mView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Needed because newInstance sets only a field, which a recreated fragment would not
			// have.
			picture = savedInstanceState.getParcelable("picture");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A reused view must be detached from its old parent before it is returned again.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();

			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.fragment_picture, container, false);

			// Runs only with a fresh inflation, so the listener and the image load are set up once
			// per view.
			initViewEvent();
		}
		return mView;
	}

	@Override
	protected void initView() {
		photoView = (PhotoView) mView.findViewById(R.id.black_pthotview);
		// Zoom ranges from 1x to 3x, with 2x as the middle step.
		photoView.setMidScale(2.0f);
		photoView.setMinScale(1.0f);
		photoView.setMaxScale(3.0f);
		progressBar = (ProgressBar) mView.findViewById(R.id.black_progress);
	}

	PhotoViewAttacher.OnViewTapListener listener = new PhotoViewAttacher.OnViewTapListener() {

		@Override
		public void onViewTap(View view, float x, float y) {
			// A tap anywhere on the image closes the whole activity.
			getActivity().finish();
		}
	};

	@Override
	protected void initData() {
		// With no picture, nothing is loaded and the progress bar keeps its layout state.
		if (picture != null) {
			ImageLoader.getInstance().displayImage(picture.getCover(), photoView, new AnimateListener());
		}
	}

	@Override
	protected void setEvent() {
		photoView.setOnViewTapListener(listener);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("picture", picture);
	}

	class AnimateListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// The 500 ms fade runs only for a loaded bitmap, and the progress bar is hidden either
			// way.
			if (loadedImage != null) {
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	public static Fragment newInstance(PictureInfo newsImage) {
		PictureFragment pictureFragment = new PictureFragment();
		pictureFragment.picture = newsImage;
		return pictureFragment;
	}
}
