/*
 * Registers an account with an email address and password in a single submit. The submit click
 * checks the agreement box, that both fields are filled, the email format and a minimum password
 * length. It then calls UserMediator.registerByAccount in an AsyncTask and opens the nickname and
 * avatar screen on success. The clause and privacy links open WebviewActivity. Leaving goes
 * through a confirmation dialog that returns to the screen chosen by the int "FROM" extra.
 */
package com.belrevex.bloodpressure.module.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.belrevex.bloodpressure.module.component.WebviewActivity;
import com.belrevex.bloodpressure.module.setting.SetNickAvatarActivity;
import com.belrevex.bloodpressure.module.usermanage.UserAddActivity;
import com.belrevex.bloodpressure.util.VerifyUtil;

public class RegisterEmailActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the activity itself for use inside the anonymous dialog listener and AsyncTask.
     */
    private Context context = this;

    /**
     * Obtained by key from MediatorManager in onCreate; its registerByAccount call performs the
     * registration.
     */
    private UserMediator userMediator;

    private Button registerView;

    private EditText accountView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register_email);
        this.userMediator = (UserMediator) MediatorManager.getInstance(this.context).get(
                        "UserMediator");
        // Must follow setContentView, since initView looks up views in the inflated layout.
        this.initView();
    }

    /**
     * Underlines the clause and privacy texts so they read as links; these two texts and the
     * submit button get this activity as their click listener.
     */
    private void initView() {
        ((TextView) this.findViewById(R.id.clause)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        ((TextView) this.findViewById(R.id.clause)).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.privacy)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        ((TextView) this.findViewById(R.id.privacy)).setOnClickListener(this);

        ((TextView) this.findViewById(R.id.title)).setText(R.string.register_by_email);

        this.accountView = (EditText) this.findViewById(R.id.register_account);
        this.passwordView = (EditText) this.findViewById(R.id.register_password);
        this.registerView = (Button) this.findViewById(R.id.submit);

        this.registerView.setOnClickListener(this);
    }

    
    /**
     * Routes clicks by view id; every validation failure shows a toast and returns without
     * starting the task.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clause: {
                Intent intent = new Intent(this.context, WebviewActivity.class);
                intent.setFlags(WebviewActivity.FLAG_CLAUSE);
                this.startActivity(intent);
                break;
            }
            
            case R.id.privacy: {
                Intent intent = new Intent(this.context, WebviewActivity.class);
                intent.setFlags(WebviewActivity.FLAG_PRIVACY);
                this.startActivity(intent);
                break;
            }
            
            case R.id.submit: {
                // Registration is refused until the agreement box is ticked.
                CheckBox checkBox = (CheckBox) this.findViewById(R.id.checkbox);
                if (!checkBox.isChecked()) {
                    MCToast.show(R.string.register_tip_not_agreed, this.context);
                    return;
                }
                
                final String account = this.accountView.getText().toString();
                final String password = this.passwordView.getText().toString();
                // Both fields must be non-empty before the format checks run.
                if (VerifyUtil.isEmptyStr(account) || VerifyUtil.isEmptyStr(password)) {
                    MCToast.show(this.getString(R.string.register_tip_no_content),
                                    this.context);
                    return;
                }
                // The email format is checked only for the account, after the emptiness check has
                // passed.
                if (!VerifyUtil.checkEmail(account)) {
                    MCToast.show(this.getString(R.string.register_tip_wrong_email),
                                    this.context);
                    return;
                }
                // Only a minimum of 8 characters is enforced, with no upper limit as the phone
                // flow has, so a 20-character password passes.
                if (password.length() < 8) {
                    MCToast.show(this.getString(R.string.register_hint_password),
                                    this.context);
                    return;
                }

                // Runs the registration off the UI thread between a progress dialog shown in
                // onPreExecute and dismissed in onPostExecute.
                new AsyncTask<Object, String, Boolean>() {

                    @Override
                    protected void onPreExecute() {
                        MCProgress.show(context, null, getString(R.string.register_tip_registering), true, false);
                    }

                    @Override
                    protected Boolean doInBackground(Object... params) {
                        try{
                            userMediator.registerByAccount(account, password);
                            return true;
                        } catch (MCException e){
                            e.printStackTrace();
                            // The message goes through publishProgress because the toast must be
                            // shown from the UI thread.
                            this.publishProgress(e.getMessage());
                        }
                        return false;
                    }

                    @Override
                    protected void onProgressUpdate(String[] values) {
                        MCToast.show(values[0], context);
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        MCProgress.dismiss();
                        // On failure the user stays on this screen with the fields kept; on
                        // success SetNickAvatarActivity opens flagged FROM_REGISTER and this
                        // screen finishes.
                        if (result) {
                            MCToast.show(R.string.register_tip_success, context);
                            Intent intent = new Intent(context,SetNickAvatarActivity.class);
                            intent.setFlags(SetNickAvatarActivity.FROM_REGISTER);
                            startActivity(intent);
                            finish();
                        }
                    }
                }.execute();

                break;
            }
            
            default: {
                break;
            }
        }
    }

    /**
     * Shows the same dialog as the Back key by delegating to onBackPressed.
     */
    public void onClickBack(View v) {
        this.onBackPressed();
    }

    /**
     * Confirm opens UserAddActivity when "FROM" equals RegisterActivity.FROM_ADD_USER, which
     * RegisterActivity forwards when switching here. Any other value opens LoginActivity,
     * including a missing extra read as -1. Either way the activity then finishes. Cancel has a
     * null listener and only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        MCDialog.Builder iDialog = new MCDialog.Builder(this.context);
        iDialog.setEffectstype(Effectstype.Shake);
        iDialog.setTitle(R.string.common_warm_tip);
        iDialog.setMessage(R.string.register_tip_exit);
        iDialog.setLeftButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (RegisterEmailActivity.this.getIntent().getIntExtra("FROM", -1)) {
                    case RegisterActivity.FROM_ADD_USER: {
                        RegisterEmailActivity.this.startActivity(new Intent(RegisterEmailActivity.this,
                                        UserAddActivity.class));
                        break;
                    }
                    default: {
                        RegisterEmailActivity.this.startActivity(new Intent(RegisterEmailActivity.this,
                                        LoginActivity.class));
                        break;
                    }
                }
                RegisterEmailActivity.this.finish();
            }
        });
        iDialog.setRightButton(R.string.common_cancel, null);
        iDialog.show();
    }

}
