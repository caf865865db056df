/*
 * GridView that measures its whole content height instead of a scrollable window, so all its rows
 * can be laid out inside a scrolling parent; the constructors only pass through.
 */
package com.dravitix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/*
 * 
 * 自定义Gridview，按全部内容高度测量以便嵌入ScrollView
 */
public class ScorllViewGridView extends GridView {

	public ScorllViewGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScorllViewGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScorllViewGridView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			// Integer.MAX_VALUE >> 2 is the largest size MeasureSpec can hold, because the top two
			// bits store the mode. AT_MOST with it lets GridView take the sum of all its rows.
			int expandSpec = MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST );
			super.onMeasure(widthMeasureSpec, expandSpec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
}
