package com.belrevex.bloodpressure.module.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.module.component.WebviewActivity;
import com.belrevex.bloodpressure.util.Version;

/**
 * 关于：应用名称、版本号，以及官方网站和应用下载两个页面的入口
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version,
				Version.getVersionName(this)));
	}

	public void onClickSite(View view) {
		openPage(WebviewActivity.FLAG_LEPAO_COM);
	}

	public void onClickDownload(View view) {
		openPage(WebviewActivity.FLAG_DOWNLOAD);
	}

	private void openPage(int flag) {
		Intent intent = new Intent(this, WebviewActivity.class);
		// WebviewActivity reads the page from the intent's flags.
		intent.setFlags(flag);
		startActivity(intent);
	}

	public void onClickBack(View view) {
		finish();
	}
}
