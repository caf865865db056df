/*
 * Shows SearchModel items in a dropdown under a parent view and forwards item clicks to a
 * registered listener. Callers set the parent and the listener first. Although it extends
 * PopupWindow, it displays an inner PopupWindow that it builds again on every showShareMenu call.
 */
package com.dravitix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dravitix.player.R;
import com.dravitix.player.adapter.TagAdapter;
import com.dravitix.player.model.SearchModel;

import java.util.List;

/*
 * 自定义分享的列表控件
 */
public class WidgetListPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private Context mContext;
	/**
	 * The window actually shown; it is replaced by each showShareMenu call.
	 */
	private PopupWindow popupWindow;
	private View mParent;
	private PopupClickListener listener;

	public WidgetListPopupWindow(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public WidgetListPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public WidgetListPopupWindow(Context context) {
		super(context);
		mContext = context;
	}

	public void setListOnItemClick(PopupClickListener listener) {
		this.listener = listener;
	}

	public void setViewParent(View v) {
		this.mParent = v;
	}

	public void showShareMenu(List<SearchModel> infos) {
		// Dismisses any earlier window first, so at most one is on screen.
		closeWindow();
		// An empty list leaves nothing shown after the close; a null list throws
		// NullPointerException.
		if (infos.size() > 0) {
			View parentView = LayoutInflater.from(mContext).inflate( R.layout.dialog, null);
			popupWindow = new PopupWindow(mContext);
			// Width matches the parent's current width, which is 0 if the parent has not been laid
			// out yet.
			popupWindow.setWidth(mParent.getWidth());
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setContentView(parentView);
			popupWindow.showAsDropDown(mParent);
			ListView lv_dialog = (ListView) parentView.findViewById(R.id.lv_dialog);
			TagAdapter adapter = new TagAdapter(mContext);
			adapter.setValue(infos);
			lv_dialog.setAdapter(adapter);
			// Clicks go to this object, which hands them to the registered listener.
			lv_dialog.setOnItemClickListener(this);
		}
	}

	public void closeWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Throws NullPointerException if setListOnItemClick was never called.
		listener.onItemClickListener(parent, view, position, id);
	}

	public interface PopupClickListener {
		public void onItemClickListener(AdapterView<?> parent, View view,
				int position, long id);
	}

}
