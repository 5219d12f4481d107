/*
 * Adds another account by logging it in from the account and password fields. onCreate fetches the
 * user and setting mediators and wires the views. onClickLogin checks the input and runs the login
 * off the main thread, with alarms closed before it and opened after it. It then either opens the
 * nickname and avatar screen or makes the new user the default and broadcasts a history refresh.
 * The register and forgot-password buttons open their screens and close this one.
 */
package com.belrevex.bloodpressure.module.usermanage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.MCLog;
import com.belrevex.bloodpressure.core.MCProgress;
import com.belrevex.bloodpressure.core.MCToast;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.SettingMediator;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.module.home.RegisterActivity;
import com.belrevex.bloodpressure.module.home.RetrieveActivity;
import com.belrevex.bloodpressure.module.setting.SetNickAvatarActivity;
import com.umeng.analytics.MobclickAgent;

public class UserAddActivity extends Activity {

	public static final String TAG = "LoginActivity";

	/**
	 * Kept as a field so the anonymous listeners and the AsyncTask can pass this activity as a
	 * Context.
	 */
	private Activity context = this;

	private ImageView editCancelIV;
	private EditText accountView;
	private EditText passwordView;
	private UserMediator userMediator;
	private SettingMediator settingMediator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user);
		// Both mediators are looked up by name in the shared MediatorManager and must be set
		// before any button tap, because the login task uses them.
		userMediator = (UserMediator) MediatorManager.getInstance(context).get(
				"UserMediator");
		settingMediator = (SettingMediator) MediatorManager.getInstance(context)
				.get("SettingMediator");

		initView();
	}

	public void initView() {
		// 设置忘记密码下划线
		TextView tv = (TextView) findViewById(R.id.forget_password);
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// 清除内容按钮
		editCancelIV = (ImageView) findViewById(R.id.edit_cancel);
		accountView = (EditText) findViewById(R.id.login_account);
		passwordView = (EditText) findViewById(R.id.login_password);
		// 设置按钮隐藏
		editCancelIV.setVisibility(View.INVISIBLE);

		// Clearing empties both fields, and the text change on the account field then hides this
		// button again through the watcher below.
		editCancelIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				accountView.setText("");
				passwordView.setText("");
			}
		});
		// 设置帐号编辑框限制
		accountView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The visibility checks make each 300 ms scaleX animation run only when the field
				// turns empty or non-empty, not on every keystroke.
				if (!accountView.getText().toString().equals("")) {
					if (editCancelIV.getVisibility() == View.INVISIBLE) {
						editCancelIV.setVisibility(View.VISIBLE);
						ObjectAnimator
								.ofFloat(editCancelIV, "scaleX", 0.0f, 1.0f)
								.setDuration(300).start();
					}
				} else {
					if (editCancelIV.getVisibility() == View.VISIBLE) {
						ObjectAnimator
								.ofFloat(editCancelIV, "scaleX", 1.0f, 0.0f)
								.setDuration(300).start();
						editCancelIV.setVisibility(View.INVISIBLE);
					}
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 登陆按钮
	 * 
	 * @param v
	 */
	public void onClickLogin(View v) {
		// Both values are trimmed, so input made only of spaces counts as empty and is refused
		// with a toast before the login task starts.
		final String account = accountView.getText().toString().trim();
		final String password = passwordView.getText().toString().trim();
		// 判断是否为空
		if (account.length() == 0 || password.length() == 0) {
			MCToast.show(R.string.welcome_tip_login_null, context);
			return;
		}
		
		// doInBackground runs off the main thread, while onPreExecute and onPostExecute show and
		// dismiss the progress dialog on it.
		new AsyncTask<Object, String, Boolean>() {
			protected void onPreExecute() {
				MCProgress.show(R.string.welcome_tip_logging_in, context);
			}

			@Override
			protected Boolean doInBackground(Object... params) {

				try {
					// 关闭全部闹钟
					settingMediator.closeAllAlarm();
					// Alarms are closed while the previous user is still current and opened only
					// after login returns; an MCException from login skips that open and goes to
					// the catch below.
					userMediator.login(account, password);
					// 开启全部闹钟
					settingMediator.openAllAlarm();
					return true;
				} catch (MCException e) {
					e.printStackTrace();
					// The current user stays: its alarms open again, unless its master switch keeps them off.
					if (!settingMediator.isAlarmOpen()) {
						settingMediator.openAllAlarm();
					}
					// The message cannot be toasted from the background thread, so publishProgress
					// hands it to onProgressUpdate, which runs on the main thread.
					publishProgress(e.getMessage());
					return false;
				}

			}

			@Override
			protected void onProgressUpdate(String... values) {
				MCToast.show(values[0], context);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				MCProgress.dismiss();
				if (result) {

					// Sent on every successful login before the branch, so listeners hear of the
					// change whether or not the nickname screen comes next.
					sendBroadcast(new Intent("com.belrevex.bloodpressure.ACTION_DEFAULTUSER_CHANGED"));
					// A user who still needs a nickname and avatar goes to that screen with the
					// FROM_REGISTER flag; otherwise the logged-in user becomes the default at once
					// and history screens are told to reload.
					if (userMediator.isShouldSetNickAvatar()) {
						Intent intent = new Intent(context,
								SetNickAvatarActivity.class);
						intent.setFlags(SetNickAvatarActivity.FROM_REGISTER);
						startActivity(intent);
					} else {
						MCLog.i(TAG, "" + userMediator.getUser().getUserId());
						userMediator.setDefaultUserId(userMediator.getUser()
								.getUserId());
						sendRefreshHistory();
					}
					// Reached on both success branches; on failure the activity stays open with
					// the typed values for another try.
					finish();
				}
			}
		}.execute();
	}

	private void sendRefreshHistory() {
		Intent intent = new Intent("com.belrevex.bloodpressure.ACTION_REFRESH_HISTORY");
		MainApplication.Instance().sendBroadcast(intent);
	}

	public void onClickRegister(View v) {
		Intent intent = new Intent(context, RegisterActivity.class);
		// RegisterActivity gets its origin as an intent extra, while RetrieveActivity below gets
		// it through setFlags, so each screen reads it its own way.
		intent.putExtra("FROM", RegisterActivity.FROM_ADD_USER);
		startActivity(intent);
		finish();
	}

	public void onClickForgetPassword(View view) {

		Intent intent = new Intent(this, RetrieveActivity.class);
		intent.setFlags(RetrieveActivity.FROM_ADD_USER);
		startActivity(intent);
		finish();

	}

	public void onClickBack(View view) {
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking; each onResume call here is paired with the onPause
		// call below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
