/*
 * Starts password recovery by phone or by email; two tabs switch between them by toggling
 * isTelephone and the visible inputs. The phone path checks the number and starts a 60-second
 * button countdown. In the background it checks the account and requests an SMS code, which it
 * keeps in smsCode. Submitting compares the typed code with smsCode locally and opens
 * RetrieveNewPasswordActivity. The email path checks the account in the background and opens
 * RetrieveByEmailActivity. The caller's origin arrives in the intent flags; it is forwarded to the
 * next screen and used by performBack to return to the right one.
 */
package com.belrevex.bloodpressure.module.home;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.MCToast;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.module.component.WebviewActivity;
import com.belrevex.bloodpressure.module.usermanage.UserAddActivity;
import com.belrevex.bloodpressure.util.VerifyUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class RetrieveActivity extends Activity {
	
	private static final String TAG = RetrieveActivity.class.getSimpleName();

	
	private Activity context = this;
	
	LinearLayout tabLayout;
	TextView telephoneTab;
	TextView emailTab;
	
	RelativeLayout telephoneLayout;
	EditText telephoneEditText;
	EditText codeEditText;
	Button getCodeButton;
	
	EditText emailEditText;
	
	/**
	 * True while the phone tab is active; onClickSubmit picks its branch from it.
	 */
	boolean isTelephone = true;
	
	/**
	 * Seconds left on the get-code button. Setting it to 0 ends the countdown on the next tick.
	 */
	int timeCount = 60;
	
	private Timer countdownTimer;
	
	private UserMediator userMediator;
	
	/**
	 * Origin screen read from the intent flags: FROM_LOGIN, FROM_ADD_USER, or any other value, for
	 * which back only finishes.
	 */
	private int from;
	
	/**
	 * Code returned for the last successful request. It is null until a request succeeds, so
	 * submitting earlier fails the comparison.
	 */
	private String smsCode;
	
	public static final int FROM_LOGIN = 0;
	public static final int FROM_ADD_USER = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve);
		
		// The origin comes in the flags rather than an extra, so the caller must set exactly
		// FROM_LOGIN or FROM_ADD_USER with setFlags.
		from = getIntent().getFlags();
		
		userMediator = (UserMediator) MediatorManager.getInstance(context).get("UserMediator");
		initView();
	}
	
	public void initView(){
		((TextView)findViewById(R.id.title)).setText(R.string.retrieve);
		
		tabLayout = (LinearLayout)findViewById(R.id.retrieve_tab_layout);
		telephoneTab = (TextView)findViewById(R.id.retrieve_tab_telephone);
		emailTab = (TextView)findViewById(R.id.retrieve_tab_email);

		
		telephoneEditText = (EditText)findViewById(R.id.retrieve_telephone);
		codeEditText = (EditText)findViewById(R.id.retrieve_code);
		getCodeButton = (Button)findViewById(R.id.retrieve_get_code);
		
		emailEditText = (EditText)findViewById(R.id.retrieve_email);
		
		telephoneLayout = (RelativeLayout)findViewById(R.id.rl_telephone);
	}
	

	private void performBack(){
		// Back reopens the screen that started this activity before finishing. For an unknown
		// origin it only finishes.
		switch (from) {
		case FROM_LOGIN:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case FROM_ADD_USER:
			startActivity(new Intent(this, UserAddActivity.class));
			break;
		default:
			break;
		}
		finish();
	}
	
	public void onClickRightTab(View v){
		tabLayout.setBackgroundResource(R.drawable.retrieve_right);
		telephoneTab.setTextColor(getResources().getColor(R.color.blue_2775ac));
		emailTab.setTextColor(getResources().getColor(R.color.white));
		emailEditText.setVisibility(View.VISIBLE);
		codeEditText.setVisibility(View.GONE);
		telephoneLayout.setVisibility(View.GONE);
		// Switching tabs changes which branch onClickSubmit takes, but does not clear any code
		// already received.
		isTelephone = false;
	}
	
	public void onClickLeftTab(View v){
		tabLayout.setBackgroundResource(R.drawable.retrieve_left);
		telephoneTab.setTextColor(getResources().getColor(R.color.white));
		emailTab.setTextColor(getResources().getColor(R.color.blue_2775ac));
		emailEditText.setVisibility(View.GONE);
		codeEditText.setVisibility(View.VISIBLE);
		telephoneLayout.setVisibility(View.VISIBLE);
		isTelephone = true;
	}
	
	
	public void onClickGetCode(View v){
		final String telephone = telephoneEditText.getText().toString();
		if(VerifyUtil.isEmptyStr(telephone)){
			MCToast.show(R.string.register_tip_no_content, context);
		}else if(!VerifyUtil.checkPhone(telephone)){
			MCToast.show(R.string.register_tip_wrong_phone, context);
		}else{
			// The countdown starts before the request so that the button is disabled at once; the
			// error path below cuts it short.
			startCountdown();
			
			new AsyncTask<Object, String, Boolean>(){
				@Override
				protected Boolean doInBackground(Object... params) {
					try {
						// If this call throws, the account is reported as missing and no code is
						// requested.
						userMediator.checkTelephoneAvailable(telephone);
					} catch (MCException e) {
						e.printStackTrace();
						publishProgress(getString(R.string.retrieve_user_inexistence));
						return false;
					}
					
					boolean success = false;
					try {
						// Written here on the background thread and read later by checkSMSCode
						// when the user submits.
						smsCode = userMediator.sendSMSCodeForRetrieve(telephone);
						success = true;
					} catch (MCException e1) {
						e1.printStackTrace();
						publishProgress(e1.getMessage());
					}
					return success;
				}

				@Override
				protected void onProgressUpdate(String... values) {
					// Both error paths end here: the message is shown and timeCount is set to 0,
					// so the next tick makes the button clickable again with the resend text.
					MCToast.show(values[0], context);
					//出错时结束倒计时
					timeCount = 0;
				}


			}.execute();
		}
	}
	
	private void startCountdown(){
		timeCount = 60;
		final Timer timer = new Timer();
		countdownTimer = timer;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Starting from 60, the button counts 59 down to 0, one step a second. The
						// next tick cancels the timer, sets the resend text and makes the button
						// clickable.
						if(timeCount-- <= 0){
							timer.cancel();
							getCodeButton.setText(R.string.retrieve_resend_code);
							getCodeButton.setClickable(true);
						}else{
							getCodeButton.setText(String.format(getString(R.string.register_countdown_tips), ""+timeCount));
							getCodeButton.setClickable(false);
						}
					}
				});
			}
		}, 0, 1000);
	}
	
	
	public void onClickSubmit(View view){
		
		if (isTelephone) {
			final String code = codeEditText.getText().toString();
			if ("".equals(code)) {
				Toast.makeText(context, R.string.retrieve_code_not_be_null, Toast.LENGTH_SHORT).show();
			} else if (checkSMSCode(code)) {
				Intent intent = new Intent(context, RetrieveNewPasswordActivity.class);
				// The origin is forwarded so that the next screen keeps the same value in its
				// flags.
				intent.setFlags(from);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(context, R.string.retrieve_code_fail, Toast.LENGTH_SHORT).show();
			}
			
		} else {
			final String email = emailEditText.getText().toString();
			if ("".equals(email)) {
				Toast.makeText(context, R.string.retrieve_email_not_be_null, Toast.LENGTH_SHORT).show();
			} else if (!VerifyUtil.checkEmail(email)) {
				Toast.makeText(context, R.string.register_tip_wrong_email, Toast.LENGTH_SHORT).show();
			} else {
				new AsyncTask<Object, String, Boolean>() {
					@Override
					protected Boolean doInBackground(Object... params) {
						boolean exist = false;
						try {
							// Here a call that returns normally means the email belongs to an
							// account, and an exception is shown as a missing user.
							userMediator.checkEmailAvailable(email);
							exist = true;
						} catch (MCException e1) {
							e1.printStackTrace();
							publishProgress(getString(R.string.retrieve_user_inexistence));
						}
						return exist;
					}

					@Override
					protected void onProgressUpdate(String... values) {
						MCToast.show(values[0], context);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						if (result) {
							Intent intent = new Intent(context, RetrieveByEmailActivity.class);
							intent.putExtra("email", email);
							intent.setFlags(from);
							startActivity(intent);
							finish();
						}
					}
				}.execute();
			}
		}
		
	}
	
	private boolean checkSMSCode(String code){
		// The null check comes first, so having no code yet gives false rather than an exception.
		return (smsCode != null)&&(smsCode.equals(code));
	}
	
	
	/**********************条款*********************/
	public void onClickClause(View v) {
		Intent clauseIntent = new Intent(context, WebviewActivity.class);
		// WebviewActivity receives its mode in the intent flags; this flag and FLAG_PRIVACY below
		// are the only values set here.
		clauseIntent.setFlags(WebviewActivity.FLAG_CLAUSE);
		startActivity(clauseIntent);
	}

	/**********************隐私*********************/
	public void onClickPrivacy(View v) {
		Intent privacyIntent = new Intent(context, WebviewActivity.class);
		privacyIntent.setFlags(WebviewActivity.FLAG_PRIVACY);
		startActivity(privacyIntent);
	}
	
    @Override
    protected void onResume(){
        super.onResume();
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
        // Only the latest timer is kept, and cancelling it stops ticks once the activity is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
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
		// On this screen the on-screen back button also goes through performBack, so it returns to
		// the origin screen.
		performBack();
	}
}
