/*
 * Final step of phone registration: it reads a password, checks that it is present and 8 to 12
 * characters long, then calls UserMediator.registByMobile off the UI thread behind a progress
 * dialog. On success it opens SetNickAvatarActivity, marked as coming from registration, and
 * closes itself. On failure the server's message is shown and the user stays on the screen to
 * retry. Leaving by back or toolbar home asks for confirmation first.
 */
package com.belrevex.bloodpressure.module.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.MCProgress;
import com.belrevex.bloodpressure.core.MCToast;
import com.belrevex.bloodpressure.core.mcdialog.Effectstype;
import com.belrevex.bloodpressure.core.mcdialog.MCDialog;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.module.setting.SetNickAvatarActivity;
import com.belrevex.bloodpressure.util.VerifyUtil;
import com.umeng.analytics.MobclickAgent;

public class RegisterStep3Activity extends Activity {
	
    private static final String TAG = RegisterStep3Activity.class.getSimpleName();

	private Activity		context     = this;
	
	private TextView titleView;
	private EditText passwordView;
	
	private UserMediator userMediator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step3);
		userMediator = (UserMediator) MediatorManager.getInstance(context).get("UserMediator");
		initView();
	}
	
	public void initView(){
		titleView = (TextView)findViewById(R.id.title);
		titleView.setText(R.string.register_by_phone);
		
		passwordView = (EditText)findViewById(R.id.password);
		
		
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
		final String password = passwordView.getText().toString();
		// Empty input gets its own message before the length check runs.
		if (VerifyUtil.isEmptyStr(password)) {
			MCToast.show(R.string.register_tip_no_content, context);
		} else if ((password.length() < 8) || (password.length() > 12)) {
			MCToast.show(R.string.register_tip_wrong_password, context);
		} else {
			// The password is final so that the anonymous task can read it on its background
			// thread.
			new AsyncTask<Object,String,Boolean>(){
	
				@Override
				protected void onPreExecute() {
					MCProgress.show(R.string.register_tip_registering, context);
				}
	
				@Override
				protected Boolean doInBackground(Object... params) {
					boolean success = false;
					try {
						userMediator.registByMobile(password);
						success = true;
					} catch (MCException e) {
						e.printStackTrace();
						// The failure message travels through publishProgress so that the toast
						// appears on the UI thread.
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
					// The progress dialog is dismissed on both outcomes, and only success leaves
					// the screen.
					MCProgress.dismiss();
					if(result){
						MCToast.show(R.string.register_tip_success, context);
						Intent intent = new Intent(context, SetNickAvatarActivity.class);
						// The mode is passed in the intent's flags field, and setFlags replaces
						// any flags set earlier.
						intent.setFlags(SetNickAvatarActivity.FROM_REGISTER);
						startActivity(intent);
						finish();
					}
				}
			}.execute();
		}
	}
	
    @Override
    protected void onResume(){
        super.onResume();
        // Umeng page timing: this start pairs with onPageEnd in onPause under the same TAG.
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
        // The back key goes through the confirmation dialog, while the on-screen back button
        // finishes at once.
        performBack();
    }
	
	public void onClickBack(View view) {
		finish();
	}
}
