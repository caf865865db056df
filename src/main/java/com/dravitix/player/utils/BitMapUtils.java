package com.dravitix.player.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for avatars and thumbnails.
 */
public class BitMapUtils {

	/** The bitmap with corners rounded by half its shorter side (a square becomes a circle). */
	public static Bitmap getRoundCornerImage(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, width, height);
		// For 100x60 the radius is 30, so the short sides become half circles.
		float radius = Math.min(width, height) / 2f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// With SRC_IN, the bitmap is drawn only where the rounded rectangle already has pixels.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** The bitmap scaled to exactly newWidth x newHeight. */
	public static Bitmap zoomImg(Bitmap bitmap, int newWidth, int newHeight) {
		Matrix matrix = new Matrix();
		// x and y are scaled separately, so the aspect ratio changes unless the new size matches
		// it.
		matrix.postScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Decodes the image file at a power-of-two reduction that still covers reqWidth x reqHeight. */
	public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the image size; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the factor while the halved size still covers the request. Example: 2000x1500
		// for 480x360 gives 4, which decodes to 500x375.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
