/*
 * Second step of phone registration: it shows the masked number that the SMS code went to, runs a
 * 60-second countdown before it offers a resend, and checks the typed code through UserMediator. A
 * correct code leads one of two ways. If RegisterUnbindReminderActivity opened the screen, it
 * binds the phone to the current account in the background; otherwise it moves on to
 * RegisterStep3Activity to set a password. The timer ticks, the resend action and its error path
 * all share the countdown state timeCount, and each of them changes it on the UI thread.
 */
package com.belrevex.bloodpressure.module.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.MCProgress;
import com.belrevex.bloodpressure.core.MCToast;
import com.belrevex.bloodpressure.core.mcdialog.Effectstype;
import com.belrevex.bloodpressure.core.mcdialog.MCDialog;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterStep2Activity extends Activity {
	
    private static final String TAG = RegisterStep2Activity.class.getSimpleName();

	
	private Activity		context     = this;
	
	private EditText msmCodeView;
	private TextView phoneTipsView;
	private TextView countdownTipsView;
	private TextView resendView;
	
	/**
	 * Seconds left before the resend link appears. Each timer tick decrements it, and setting it
	 * to 0 ends the countdown on the next tick.
	 */
	int timeCount = 60;
	
	/**
	 * Holds the latest countdown timer, which onDestroy cancels so that ticks stop touching views
	 * once the activity is gone.
	 */
	private Timer countdownTimer;
	
	private UserMediator userMediator;
	
	
	/**
	 * Tag of the launching screen. In onClickRegister it decides whether a valid code binds the
	 * phone or continues registration.
	 */
	private String from;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		
		// The launching intent must carry extras. If the "from" string is missing, from stays null
		// and onClickRegister takes the registration branch.
		from =  intent.getExtras().getString("from");
		
		setContentView(R.layout.activity_register_step2);
		
		userMediator = (UserMediator) MediatorManager.getInstance(context).get("UserMediator");
		
		initView();
	}
	
	
	public void initView(){
		((TextView)findViewById(R.id.title)).setText(R.string.register_by_phone);
		
		msmCodeView = (EditText)findViewById(R.id.msm_code);
		phoneTipsView = (TextView)findViewById(R.id.phone_tips);
		countdownTipsView = (TextView)findViewById(R.id.countdown_tips);
		resendView = (TextView)findViewById(R.id.resend);
		resendView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		
		// Keeps the first three and last three characters, so "1234567890" becomes "123****890".
		// Both substring calls need the number to have at least three characters.
		String telephone = userMediator.getTelephone();
		telephone = telephone.substring(0, 3)+"****"+telephone.substring(telephone.length()-3);
		String phoneTips = String.format(getString(R.string.register_phone_tips), telephone);
		phoneTipsView.setText(phoneTips);
		
		startCountdown();
	}
	

	private void startCountdown(){
		final Timer timer = new Timer();
		countdownTimer = timer;
		// Ticks start at once and repeat every second on the timer thread. The work is posted to
		// the UI thread because views may only be changed there.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The post-decrement tests the old value. Starting from 60, the first tick
						// shows 59 and the sixtieth shows 0. The sixty-first tick cancels the
						// timer and swaps the tip for the resend link.
						if(timeCount-- <= 0){
							timer.cancel();
							countdownTipsView.setVisibility(View.GONE);
							resendView.setVisibility(View.VISIBLE);
						}else{
							countdownTipsView.setVisibility(View.VISIBLE);
							resendView.setVisibility(View.GONE);
							countdownTipsView.setText(String.format(getString(R.string.register_countdown_tips), ""+timeCount));
						}
					}
				});
			}
		}, 0, 1000);
	}
	
	private void performBack() {
		MCDialog.Builder dialog = new MCDialog.Builder(context);
		dialog.setEffectstype(Effectstype.Shake);
		dialog.setTitle(R.string.common_warm_tip);
		dialog.setMessage(R.string.register_tip_exit);
		dialog.setLeftButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialog.setRightButton(R.string.common_cancel, null);
		dialog.show();
	}
	
	public void onClickRegister(View v){
		String code = msmCodeView.getText().toString();
		if (userMediator.checkSMSCode(code)) {
			// When opened from the unbind reminder, the verified phone is bound to the account
			// instead of registration continuing.
			if(RegisterUnbindReminderActivity.TAG.equals(from)){
				new AsyncTask<Object,String,Boolean>(){

					@Override
					protected void onPreExecute() {
						MCProgress.show(R.string.common_loading, context);
					}

					@Override
					protected Boolean doInBackground(Object... params) {
						boolean success = false;
						try {
							userMediator.bindTelephone();
							success = true;
						} catch (MCException e) {
							e.printStackTrace();
							// The error message goes through publishProgress so that its toast is
							// shown on the UI thread.
							publishProgress(e.getMessage());
						}
						return success;
					}

					@Override
					protected void onProgressUpdate(String... values) {
						MCToast.show(values[0], context);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						MCProgress.dismiss();
						// On failure only the progress dialog is dismissed, so the screen stays
						// open for another try.
						if(result){
							//成功绑定手机
							MCToast.show(R.string.register_bind_success, context);
							finish();
						}
					}
				}.execute();
			}else{
				startActivity(new Intent(this, RegisterStep3Activity.class));
				finish();
			}
		}else{
			Toast.makeText(context, R.string.register_code_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onClickResend(View v){
		
		// The SMS request runs on a plain thread, while the countdown restarts at once on the UI
		// thread without waiting for the result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					userMediator.sendSMSCodeForRegist(userMediator.getTelephone());
				} catch (final MCException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The toast is followed by forcing timeCount to 0, which makes the
							// next tick end the countdown and show the resend link again.
							MCToast.show(e.getMessage(), context);
							//出错时结束倒计时
							timeCount = 0;
						}
					});
				}
			}
		}).start();
		// The resend link is only visible after the earlier timer has cancelled itself, so
		// resetting to 60 starts a fresh full countdown.
		timeCount = 60;
		startCountdown();
	}
	
    @Override
    protected void onResume(){
        super.onResume();
        // Umeng analytics page timing: onPageStart here pairs with onPageEnd in onPause under the
        // same TAG.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Toolbar home and the back key both ask for confirmation before leaving, while
			// onClickBack finishes without asking.
			performBack();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
    
    @Override
    public void onBackPressed() {
        performBack();
    }
	
	public void onClickBack(View view) {
		finish();
	}
}
