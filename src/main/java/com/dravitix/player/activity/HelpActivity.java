/*
 * Shows a web page in a WebView. The URL comes from the play extra, or else from the help or
 * activity address picked by the type extra. Links open inside the same view, and a progress bar
 * and the title follow the page. A script interface registered as bale lets the page hand back a
 * member JSON through login, which stores the user and returns it to the caller as the result. The
 * back button steps back through the page history before closing.
 */
package com.dravitix.player.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.utils.FileUtils;

/**
 * 网页：帮助(type 0)、活动(type 1)，或 play 指定的网页(广告链接、网页登录)
 */
public class HelpActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initViewEvent();
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.search_text);
		progressBar = (ProgressBar) findViewById(R.id.web_progress);
		webView = (WebView) findViewById(R.id.help_webview);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void initData() {
		String url = getIntent().getStringExtra("play");
		int type = getIntent().getIntExtra("type", 0);
		// An empty or absent play extra falls back to type; any type other than 1 gets the help
		// page.
		if (TextUtils.isEmpty(url)) {
			url = type == 1 ? FileUtils.getActivityURL() : FileUtils.getHelpUrl();
		}
		title.setText(type == 1 ? "芭乐活动" : "帮助");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "bale");
		// Loading the URL here and returning true keeps every navigation inside this view.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar stays visible below 100 and is hidden once loading completes.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String text) {
				// The page's own title replaces the preset one as soon as the page reports it.
				title.setText(text);
			}
		});
		webView.loadUrl(url);
	}

	/**
	 * 网页登录成功后由网页调用：window.bale.login(会员json)
	 */
	@JavascriptInterface
	public void login(String json) {
		// This runs on the WebView's script thread, not the UI thread.
		UserInfo user = jsonParse.getUserInfo(json);
		// If the JSON cannot be parsed, the page stays open and no result is set.
		if (user == null) {
			return;
		}
		FileUtils.saveUserInfo(user);
		setResult(RESULT_OK, new Intent().putExtra("user", user));
		finish();
	}

	@Override
	protected void setEvent() {
		findViewById(R.id.main_serarc_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * 启动页广告打开的网页(from=welcome，启动页已关闭)：关闭后进入首页
	 */
	@Override
	public void finish() {
		// When opened from the welcome screen, closing opens the main screen; this applies both to
		// the back button and to a successful login.
		if ("welcome".equals(getIntent().getStringExtra("from"))) {
			launchActivity(VerticalMainActivity.class);
		}
		super.finish();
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
