/*
 * Shows a web page in an activity, choosing the page and its title from the flags of the launching
 * Intent. onCreate sets the layout and then calls initView, which finds the views, enables zoom,
 * wide viewport and JavaScript, and loads one of four fixed server addresses. For the notification
 * case it loads the LINK_URL extra instead, but only when that extra has an http or https scheme.
 * onResume and onPause report page timing to the analytics agent, and onDestroy detaches and
 * destroys the web view.
 */
package com.belrevex.bloodpressure.module.component;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.http.HTTPInterface;
import com.umeng.analytics.MobclickAgent;

/**
 * 通用的web页面显示模块
 * 
 */
public class WebviewActivity extends Activity {

	protected static final String TAG = "WebviewActivity";

	@SuppressWarnings("unused")
	private Activity context = this;

	/**
	 * 0：注册协议,从注册页面跳转过来 <br>
	 * 1：隐私信息，从注册页面跳转过来 <br>
	 * 2：关于手环, 作为一个界面, 从其他地方 <br>
	 * 3：站内信,显示外部地址的图文信息，或者直接跳转外部链接 <br>
	 * 4: 下载页面 <br>
	 */
	public static final int FLAG_CLAUSE = 0;
	public static final int FLAG_PRIVACY = 1;
	public static final int FLAG_LEPAO_COM = 2;
	public static final int FLAG_NOTIFICATION = 3;
	public static final int FLAG_DOWNLOAD = 4;

	private ProgressWebView webview;
	private TextView titleView;

	private String linkUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview);

		initView();
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.title);
		webview = (ProgressWebView) findViewById(R.id.webview);

		WebSettings settings = webview.getSettings();
		settings.setUseWideViewPort(true);// 用于设置webview是否使用预览模式加载页面
		settings.setLoadWithOverviewMode(true);// 用于设置webview加载的页面的模式
		settings.setSupportZoom(true); // 支持缩放
		settings.setBuiltInZoomControls(true); // 启用内置缩放控件
		settings.setJavaScriptEnabled(true);

		// 获取启动该页面的类型
		int from = getIntent().getFlags();
		// The page type is read from getFlags(), not from an extra, so a caller must put exactly 0
		// to 4 in the Intent's flags; any other value matches no case and falls to default, which
		// leaves the title and page empty.
		linkUrl = getIntent().getStringExtra("LINK_URL");
		switch (from) {
		case FLAG_CLAUSE:
			titleView.setText(R.string.register_clause);
			webview.loadUrl(HTTPInterface.URL_CLAUSE);// 加载服务器协议页面
			break;
		case FLAG_PRIVACY:
			titleView.setText(R.string.register_privacy);
			webview.loadUrl(HTTPInterface.URL_PRIVACY); // 加载服务器隐私页面
			break;
		case FLAG_LEPAO_COM:
			titleView.setText(R.string.about_bracelet);
			webview.loadUrl(HTTPInterface.WWW_LEPAO_COM); // 加载官方网站
			break;
		case FLAG_NOTIFICATION:
			titleView.setText(R.string.notification_center);
			// A missing extra or a link with any other scheme loads nothing, so only the title is
			// shown.
			if (isWebUrl(linkUrl)) {
				webview.loadUrl(linkUrl); // 加载外部地址
			}
			break;
		case FLAG_DOWNLOAD:
			titleView.setText(R.string.app_download);
			webview.loadUrl(HTTPInterface.URL_DOWNLOAD); // 加载应用下载
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false for null. A relative string parses with a null scheme, and
	 * equalsIgnoreCase(null) is false, so it is rejected; an upper-case scheme such as HTTPS is
	 * accepted.
	 */
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause under the same TAG, so the agent can
		// measure how long the page was shown.
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);// 使用此方法，会统计相关时间信息
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {

		// webview is null only if initView never ran. The view is removed from its parent layout
		// before destroy, so it is no longer attached to the hierarchy when it is released.
		if (webview != null) {
			LinearLayout layout =(LinearLayout)findViewById(R.id.webview_root_layout);
			layout.removeView(webview);
			// Passing true also deletes the cache files on disk, not just the in-memory cache.
			webview.clearCache(true);
			webview.destroy();
		}

		super.onDestroy();
	}
	
	/**
	 * Public, with a single View parameter, which is the signature Android requires for a click
	 * handler named in an XML onClick attribute.
	 */
	public void onClickBack(View view) {
		finish();
	}

}
