/*
 * Decides the first screen at launch. On the first run it clears the "isFirstLaunchApp" flag and
 * opens FirstGuideActivity. Otherwise it fades the root layout in over 800 ms. If no network is
 * available it then routes at once; if one is, it starts a background update check that races an
 * 800 ms Handler timer. startOtherActivity is the exit that chooses login or the main screen from
 * the stored "userId", and its startOther flag lets only the first caller route. A found update
 * that arrives before routing cancels the timer and opens UpdateTipDialogActivity, whose result
 * either quits or routes.
 */
package com.belrevex.bloodpressure.module.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.MCSharePreference;
import com.belrevex.bloodpressure.core.MCToast;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.mediator.VersionMediator;
import com.belrevex.bloodpressure.model.user.User;
import com.belrevex.bloodpressure.module.home.LoginActivity;
import com.belrevex.bloodpressure.module.home.MainActivity;
import com.belrevex.bloodpressure.module.more.UpdateTipDialogActivity;
import com.belrevex.bloodpressure.util.NetUtil;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {
	
	private static final String TAG = SplashActivity.class.getSimpleName();

	private RelativeLayout rootLayout;

	/**
	 * Alias of this activity, used where anonymous inner classes need the activity as a Context.
	 */
	private Activity context = this;

	/**
	 * Serves as both the fade duration and the update-check timeout, each 800 ms.
	 */
	private final int MAX_TIME = 800;
	private final int START_ACTIVITY = 1;
	/**
	 * Set once by startOtherActivity and never reset, so later calls from the timer, the check or
	 * the dialog result do nothing.
	 */
	private boolean startOther;

	private static final int REQUEST_CODE_CHECK_UPDATE = 0;

	private UserMediator userMediator;

	private VersionMediator versionMediator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		userMediator = (UserMediator) MediatorManager.getInstance(context).get(
				UserMediator.class.getSimpleName());
		versionMediator = (VersionMediator) MediatorManager.getInstance(context).get(
				VersionMediator.class.getSimpleName());
		rootLayout = (RelativeLayout) findViewById(R.id.splash_root);

		// 是否是第一次启动客户端
		boolean isFirst = MCSharePreference.getBoolean("isFirstLaunchApp", true);
		
		// The flag is written before leaving, so the guide appears only on the first launch, and
		// that run skips the fade and the update check.
		if (isFirst) {
			MCSharePreference.put("isFirstLaunchApp", false);
            Intent intent = new Intent(this, FirstGuideActivity.class);
            startActivity(intent);
            finish();
            
		} else {
			// 设置一个渐变效果
			AlphaAnimation aa = new AlphaAnimation(0F, 1F);
			aa.setDuration(MAX_TIME);
			aa.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					//测量提醒界面返回
					String activityName = getIntent().getStringExtra("ACTIVITY_NAME");
					// A launch whose "ACTIVITY_NAME" extra equals "AlarmReceiver" shows the
					// measurement reminder toast before routing.
					if (activityName != null
							&& activityName.equals("AlarmReceiver")) {
						Toast.makeText(
								SplashActivity.this,
								getString(R.string.time_to_measure),
								Toast.LENGTH_LONG).show();
					}
					
					// The timer is posted before the check starts, so a slow or stalled check
					// still routes after 800 ms.
					if (NetUtil.isNetworkAvailable(context)) {
						// 设置定时，若network异常则跳过更新
						mHandler.sendEmptyMessageDelayed(START_ACTIVITY,
								MAX_TIME);
						checkUpdate();
					} else {
						startOtherActivity();
					}
				}
			});
			// 在窗口上面播放这个动画
			rootLayout.startAnimation(aa);
		}
	}

	private void startOtherActivity() {
		// 只跳转一次
		if (!startOther) {
			startOther = true;
			// Drops a pending timer message once routing has happened here.
			mHandler.removeMessages(START_ACTIVITY);
			
			
			// This is the same login rule as the guide screen: a stored id of -1 or 0 opens login,
			// and any other id loads that user first.
			if (MCSharePreference.getInt("userId", -1)==-1 || 
					MCSharePreference.getInt("userId", -1)==0) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				User user=userMediator.getUser(MCSharePreference.getInt("userId", -1));
				userMediator.setUser(user);
				userMediator.setDefaultUserId(user.getUserId());
				
				startActivity(new Intent(this, MainActivity.class));
			}
			// The splash closes in either branch, so Back does not return to it.
			finish();
		}
	}

	private void checkUpdate() {
		new AsyncTask<Object, String, Boolean>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				// Defaulting to false means a failed check ends in normal routing.
				Boolean hasNewVersion = false;
				try {
					hasNewVersion = versionMediator.checkNewVersion(context);
				} catch (MCException e) {
					e.printStackTrace();
					// Shows the error on the UI thread. hasNewVersion stays false, so the flow continues
					// to the next screen.
					publishProgress(e.getMessage());
				}
				return hasNewVersion;
			}

			@Override
			protected void onProgressUpdate(String[] values) {
				// values[0] is the exception message sent by publishProgress.
				MCToast.show(values[0], context);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A check that ends after the timer has left the splash opens no dialog from it.
				if (result && !startOther) { // 进入提示升级对话框
					// Cancels the timer so it cannot route away while the update dialog is
					// showing.
					mHandler.removeMessages(START_ACTIVITY);
					Intent intent = new Intent(context,
							UpdateTipDialogActivity.class);
					intent.putExtra("appVersion",
							versionMediator.getAppVersion());
					// The dialog's answer comes back through onActivityResult with this request
					// code.
					startActivityForResult(intent, REQUEST_CODE_CHECK_UPDATE);
				} else { // 进入主界面或登录界面
					startOtherActivity();
				}
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_CHECK_UPDATE: {
			switch (resultCode) {
			// Quitting finishes without routing; any other result, including a plain cancel,
			// continues to login or the main screen.
			case UpdateTipDialogActivity.RESULT_QUIT: // 退出应用
				finish();
				break;
			default:
				startOtherActivity();
				break;
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the delayed START_ACTIVITY message and calls startOtherActivity, whose flag ignores
	 * it if routing already happened.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case START_ACTIVITY:
				startOtherActivity();
				break;
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume to measure time on this screen.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	
}
