/*
 * Last step of phone password recovery: it reads a new password twice, validates it with
 * VerifyUtil.checkPassword and checks that both entries match. It then calls
 * UserMediator.retrievePassword in the background. On success it opens LoginActivity and closes
 * itself; on failure the server's message is shown as a toast and the user can retry. Back,
 * toolbar home and the on-screen back button all just finish, with no confirmation.
 */
package com.belrevex.bloodpressure.module.home;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.util.VerifyUtil;
import com.umeng.analytics.MobclickAgent;

public class RetrieveNewPasswordActivity extends Activity {
	
	private static final String TAG = RetrieveNewPasswordActivity.class.getSimpleName();
	private Activity context = this;
	
	EditText passwordView;
	EditText repeatPasswordView;
	private UserMediator userMediator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_new_password);
		userMediator = (UserMediator) MediatorManager.getInstance(context).get("UserMediator");
		initView();
	}
	
	public void initView(){
		
		((TextView)findViewById(R.id.title)).setText(R.string.find_password);
		
		passwordView = (EditText)findViewById(R.id.password);
		repeatPasswordView = (EditText)findViewById(R.id.password_repead);
	}
	
	public void onClickSubmit(View view) {
		final String password = passwordView.getText().toString();
		String repeatPassword = repeatPasswordView.getText().toString();
		// The format is checked before the match, so an invalid password reports that message even
		// when the two entries differ.
		if (!VerifyUtil.checkPassword(password)) {
			Toast.makeText(context, R.string.retrieve_password_not_virify, Toast.LENGTH_SHORT).show();
		} else if (!password.equals(repeatPassword)) {
			Toast.makeText(context, R.string.retrieve_two_password_not_same, Toast.LENGTH_SHORT).show();
		} else {
			// The request runs off the UI thread, and failures travel through publishProgress so
			// that their toast appears on the UI thread.
			new AsyncTask<Object, String, Boolean>() {
				@Override
				protected Boolean doInBackground(Object... params) {
					boolean success = false;
					try {
						userMediator.retrievePassword(password);
						success = true;
					} catch (MCException e1) {
						e1.printStackTrace();
						publishProgress(e1.getMessage());
					}
					return success;
				}

				@Override
				protected void onProgressUpdate(String... values) {
					Toast.makeText(context, values[0], Toast.LENGTH_SHORT).show();
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// On failure nothing further happens, and the form keeps its input.
					if (result) {
						Toast.makeText(context, R.string.retrieve_success, Toast.LENGTH_SHORT).show();
						// Login is opened whatever origin RetrieveActivity set, because this
						// screen does not read its intent flags.
						startActivity(new Intent(context, LoginActivity.class));
						finish();
					}
				}
			}.execute();
		}
	}
	
	
	private void performBack(){
		finish();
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
        performBack();
    }
	
	public void onClickBack(View view) {
		finish();
	}
}
