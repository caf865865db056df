package com.uk.co.senab.photoview;

import android.view.View;

/**
 * Stand-in for PhotoView's attacher, written from this app's calls: only its listener type is
 * used here; PhotoView does the zooming itself.
 */
public class PhotoViewAttacher {

	public interface OnViewTapListener {

		void onViewTap(View view, float x, float y);
	}
}
