package com.belrevex.bloodpressure.module.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.model.setting.AppVersion;
import com.belrevex.bloodpressure.model.setting.UpdateDesc;

/**
 * 升级提示对话框：显示新版本及其更新说明。“立即更新”打开下载地址，“以后再说”关闭；
 * 拒绝强制升级时返回结果9（启动页据此退出应用）。
 */
public class UpdateTipDialogActivity extends Activity {

	/** 退出应用 */
	public static final int RESULT_QUIT = 9;

	private AppVersion appVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_tip);
		setFinishOnTouchOutside(false);
		appVersion = (AppVersion) getIntent().getSerializableExtra("appVersion");

		((TextView) findViewById(R.id.update_version)).setText(getString(R.string.update_new_version,
				appVersion.getNewVersion()));
		StringBuilder desc = new StringBuilder();
		if (appVersion.getUpdateDescList() != null) {
			for (UpdateDesc updateDesc : appVersion.getUpdateDescList()) {
				desc.append(updateDesc.getContent()).append('\n');
			}
		}
		((TextView) findViewById(R.id.update_desc)).setText(desc.toString().trim());
	}

	public void onClickUpdate(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appVersion.getUpdateUrl())));
		finish();
	}

	public void onClickLater(View v) {
		decline();
	}

	@Override
	public void onBackPressed() {
		decline();
	}

	private void decline() {
		if (appVersion.getIsForcedUpdating() == 1) {
			setResult(RESULT_QUIT);
		}
		finish();
	}
}
