/*
 * WebView that keeps page navigation inside itself and overlays a thin horizontal progress bar
 * along its top edge, driven by WebChromeClient progress updates.
 */
package com.belrevex.bloodpressure.module.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 带加载进度条的WebView：页面在本控件内打开，加载时顶部显示进度，加载完成后隐藏。
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView is an AbsoluteLayout, so these params place the bar full width, 8 px high, at
		// (0,0).
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 8, 0, 0));
		addView(progressBar);
		// A plain WebViewClient makes links load in this view instead of leaving it.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Any value below 100 shows the bar again, so each new load reappears.
				progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
	}
}
