/*
 * A Gallery that turns one item per swipe: onFling replays the fling as a single left or right
 * arrow key press, so the Gallery's key handling, not the fling's speed, decides how far it moves.
 */
package com.dravitix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 整屏翻页的Gallery：一次滑动只翻一张
 */
@SuppressWarnings("deprecation")
public class WallpaperGallery extends Gallery {

	public WallpaperGallery(Context context) {
		super(context);
	}

	public WallpaperGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WallpaperGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向右滑看上一张，向左滑看下一张
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// Returning true marks the fling as handled without calling the Gallery's own onFling.
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}
}
