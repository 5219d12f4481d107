package com.belrevex.bloodpressure.module.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.module.usermanage.UserAddActivity;

/**
 * 邮箱找回密码：显示服务器已确认的邮箱，返回时按来源（flags）回到登录或添加用户界面。
 */
public class RetrieveByEmailActivity extends Activity {

	private int from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_by_email);

		from = getIntent().getFlags();

		((TextView) findViewById(R.id.title)).setText(R.string.retrieve);
		((TextView) findViewById(R.id.retrieve_email_tips)).setText(String.format(
				getString(R.string.retrieve_by_email_tips), getIntent().getStringExtra("email")));
	}

	private void performBack() {
		switch (from) {
		case RetrieveActivity.FROM_LOGIN:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case RetrieveActivity.FROM_ADD_USER:
			startActivity(new Intent(this, UserAddActivity.class));
			break;
		default:
			break;
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		performBack();
	}

	public void onClickBack(View view) {
		performBack();
	}
}
