/*
 * Shows the about screen inside the shared search header: the back button and title are made
 * visible, the search field is hidden, and the title is set to the about text. Setup is started
 * from the setContentView override, not from onCreate, and setEvent adds no listeners.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitix.player.R;

public class AboutActivity extends BaseActivity{

	@Override
	public void setContentView(int layoutResID) {
		// Whatever layout a caller passes is set first and then replaced, so the screen always
		// ends with activity_about before initViewEvent runs.
		super.setContentView(layoutResID);
		// Through super, so the about layout is set without re-entering this override.
		super.setContentView(R.layout.activity_about);
		initViewEvent();
	}

	@Override
	protected void initView() {
		right = (ImageView) findViewById(R.id.main_serarc_button);
		title = (TextView) findViewById(R.id.search_text);
		back = (ImageView) findViewById(R.id.main_serarc_back);
		autoTextView = (AutoCompleteTextView) findViewById(R.id.main_search_text);
		back.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		autoTextView.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		title.setText(R.string.about_title);
	}

	@Override
	protected void setEvent() {
		
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}
	
}
