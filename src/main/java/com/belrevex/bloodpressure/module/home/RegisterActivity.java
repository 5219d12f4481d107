/*
 * Drives phone-number registration on one screen in three stages: requesting an SMS code, checking
 * the typed code, then submitting a password. Each stage enables the fields and buttons of the
 * next only after it succeeds. The two network calls run off the UI thread through the shared
 * UserMediator, and the final registByMobile call is given only the password, not the phone
 * number. A repeating Timer counts down on the code button and is cancelled when it ends or when
 * the activity is destroyed. The title-bar link swaps to email registration, and leaving asks for
 * confirmation before opening the screen chosen by the int "FROM" extra.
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
import android.widget.Toast;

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
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends Activity implements View.OnClickListener {

    /**
     * Page name reported to Umeng analytics in onResume and onPause.
     */
    protected static final String TAG = "RegisterActivity";

    /**
     * Value of the int "FROM" extra that sends a confirmed exit to UserAddActivity instead of
     * LoginActivity; RegisterEmailActivity checks the same constant.
     */
    public static final int FROM_ADD_USER = 0;

    /**
     * Holds the activity itself so the anonymous listeners and AsyncTasks can use it as a Context.
     */
    private Context context = this;

    /**
     * Looked up by key from MediatorManager in onCreate; used to send the code, check it and
     * register.
     */
    private UserMediator userMediator;
    private TextView inputCodeView;
    private TextView phoneTipsView;

    private Button getCodeBtn;
    private Button confirmPsdBtn;
    private Button confirmCodeBtn;

    private EditText accountView;
    private EditText passwordView;
    private EditText msmCodeView;
    private TextView inputPasswordView;

    /**
     * Seconds left before the code can be requested again; set to 60 on each get-code click and
     * lowered once per timer tick.
     */
    private int timeCount;

    /**
     * The most recently started countdown Timer, kept so onDestroy can cancel it.
     */
    private Timer countdownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register);
        this.userMediator = (UserMediator) MediatorManager.getInstance(this.context).get(
                        "UserMediator");
        // initView must run after setContentView because every findViewById in it reads the
        // inflated layout.
        this.initView();
    }

    // 设置view
    public void initView() {
        // Attaches this activity as the click listener for the title-bar link, the clause and
        // privacy links and the three buttons, so all routing happens in onClick by view id.
        TextView titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText(this.getString(R.string.register_by_phone));

        ((TextView) this.findViewById(R.id.next)).setText(this
                        .getString(R.string.register_by_email));
        ((TextView) this.findViewById(R.id.next)).setVisibility(View.VISIBLE);
        ((TextView) this.findViewById(R.id.next)).setOnClickListener(this);

        ((TextView) this.findViewById(R.id.clause)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        ((TextView) this.findViewById(R.id.clause)).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.privacy)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        ((TextView) this.findViewById(R.id.privacy)).setOnClickListener(this);

        // Only views read or changed later are kept in fields; the title-bar link and the clause
        // and privacy texts are set up here once.
        this.accountView = (EditText) this.findViewById(R.id.register_account);
        this.msmCodeView = (EditText) this.findViewById(R.id.msm_code);
        this.passwordView = (EditText) this.findViewById(R.id.password);

        this.inputCodeView = (TextView) this.findViewById(R.id.input_code);
        this.phoneTipsView = (TextView) this.findViewById(R.id.phone_tips);
        this.inputPasswordView = (TextView) this.findViewById(R.id.input_password);

        this.getCodeBtn = (Button) this.findViewById(R.id.get_code);
        this.getCodeBtn.setOnClickListener(this);

        this.confirmCodeBtn = (Button) this.findViewById(R.id.confirm_code);
        this.confirmCodeBtn.setOnClickListener(this);

        this.confirmPsdBtn = (Button) this.findViewById(R.id.register);
        this.confirmPsdBtn.setOnClickListener(this);

    }

    // 计时验证码
    private void startCountdown() {

        // A new Timer is created for each successful send; the final local copy lets a tick cancel
        // its own timer, and the field copy is what onDestroy cancels.
        final Timer timer = new Timer();
        countdownTimer = timer;
        // The first run has a delay of 0, then it repeats every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so view updates and timeCount
                // changes are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Post-decrement tests the old value, then lowers it. Starting at 60, the
                        // tick at 0 ms shows 59, and each second after shows one less, down to 0
                        // at 59 s. The tick at 60 s finds 0, re-enables the button with the resend
                        // text and stops the timer.
                        if (timeCount-- <= 0) {
                            getCodeBtn.setEnabled(true);
                            getCodeBtn.setText(R.string.retrieve_resend_code);
                            timer.cancel();
                        } else {
                            // register_countdown_tips is a format string that takes the remaining
                            // seconds as text.
                            getCodeBtn.setText(String.format(getString(R.string.register_countdown_tips),
                                            "" + timeCount));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * One dispatcher for every view registered in initView, selected by view id; a validation
     * failure shows a toast and returns before any work starts.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code: {
                // The agreement checkbox must be ticked before a code can be requested.
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
                if (!checkBox.isChecked()) {
                    MCToast.show(R.string.register_tip_not_agreed, this.context);
                    return;
                }
                // Reset before validation, so the value is 60 whenever a countdown starts below.
                timeCount = 60;
                final String account = this.accountView.getText().toString();
                if (VerifyUtil.isEmptyStr(account)) {
                    MCToast.show(R.string.register_tip_no_content, this.context);
                    return;
                }
                if (!VerifyUtil.checkPhone(account)) {
                    MCToast.show(R.string.register_tip_wrong_phone, this.context);
                    return;
                }
                // Sends the SMS code off the UI thread; errors reach the user through
                // onProgressUpdate, and onPostExecute unlocks the next stage only on success.
                new AsyncTask<Object, String, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        MCProgress.show(R.string.common_submitting, context);
                    }

                    @Override
                    protected Boolean doInBackground(Object... params) {
                        try {
                            // Returns true only if no MCException is thrown.
                            userMediator.sendSMSCodeForRegist(account);
                            return true;
                        } catch (MCException e) {
                            e.printStackTrace();
                            // doInBackground cannot touch views, so the exception message goes
                            // through publishProgress to be toasted on the UI thread.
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
                        // Locks the get-code button until the countdown ends, then enables the
                        // code field and moves focus to it.
                        if (result) {
                            getCodeBtn.setEnabled(false);
                            startCountdown();

                            msmCodeView.setEnabled(true);
                            msmCodeView.setFocusable(true);
                            msmCodeView.setFocusableInTouchMode(true); // 请求焦点
                            msmCodeView.requestFocus();
                            msmCodeView.requestFocusFromTouch();
                            phoneTipsView.setEnabled(true);
                            // Masks the number, keeping the first three and last three characters;
                            // for example 13812345678 becomes 138****678.
                            phoneTipsView.setText(String.format(
                                            getString(R.string.register_phone_tips),
                                            account.substring(0, 3) + "****"
                                                            + account.substring(account.length() - 3)));
                            phoneTipsView.setTextColor(getResources().getColor(
                                            R.color.red_b3ff1616));

                            inputCodeView.setEnabled(true);
                            confirmCodeBtn.setEnabled(true);
                        }
                    }
                }.execute();

                break;
            }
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
            // Checked synchronously on the UI thread with no background task; only a match enables
            // the password field and the register button.
            case R.id.confirm_code:
                if (userMediator.checkSMSCode(this.msmCodeView.getText().toString())){
                    confirmPsdBtn.setEnabled(true);
                    passwordView.setEnabled(true);
                    passwordView.setFocusable(true);
                    passwordView.setFocusableInTouchMode(true); // 请求焦点
                    passwordView.requestFocus();
                    passwordView.requestFocusFromTouch();
                    inputPasswordView.setEnabled(true);
                }else{
                    Toast.makeText(context, R.string.register_code_error, Toast.LENGTH_SHORT).show();
                }
                
                break;

            case R.id.register:
                final String password = this.passwordView.getText().toString();
                if (VerifyUtil.isEmptyStr(password)) {
                    MCToast.show(R.string.register_tip_no_content, this.context);
                    return;
                }
                // Accepts 8 to 12 characters inclusive, so a 7- or 13-character password is
                // rejected.
                if (password.length() < 8 || password.length() > 12) {
                    MCToast.show(R.string.register_tip_wrong_password, this.context);
                    return;
                }
                new AsyncTask<Object, String, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        MCProgress.show(R.string.register_tip_registering, context);
                    }

                    @Override
                    protected Boolean doInBackground(Object... params) {
                        try {
                            // Only the password is passed; the phone number and code from the
                            // earlier stages are not sent in this call.
                            userMediator.registByMobile(password);
                            return true;
                        } catch (MCException e) {
                            e.printStackTrace();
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
                        // On success SetNickAvatarActivity opens with the FROM_REGISTER flag and
                        // this screen finishes, so Back does not return to it.
                        if (result) {
                            MCToast.show(R.string.register_tip_success, context);
                            Intent intent = new Intent(context, SetNickAvatarActivity.class);
                            intent.setFlags(SetNickAvatarActivity.FROM_REGISTER);
                            startActivity(intent);
                            finish();
                        }
                    }
                }.execute();

                break;
            case R.id.next: {
                Intent intent = new Intent(this.context, RegisterEmailActivity.class);
                // Forwards the int "FROM" extra, or -1 if it is absent, so the email screen
                // returns to the same caller. Finishing here makes the two register screens
                // replace each other rather than stack.
                intent.putExtra("FROM", this.getIntent().getIntExtra("FROM", -1));
                this.startActivity(intent);
                this.finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Confirm starts UserAddActivity when "FROM" equals FROM_ADD_USER and LoginActivity for any
     * other value, including a missing extra (-1), then finishes. Cancel has a null listener and
     * only closes the dialog. The View argument is never read, so null is accepted.
     */
    public void onClickBack(View v) {
        MCDialog.Builder iDialog = new MCDialog.Builder(this.context);
        iDialog.setEffectstype(Effectstype.Shake);
        iDialog.setTitle(R.string.common_warm_tip);
        iDialog.setMessage(R.string.register_tip_exit);
        iDialog.setLeftButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (RegisterActivity.this.getIntent().getIntExtra("FROM", -1)) {
                    case FROM_ADD_USER: {
                        RegisterActivity.this.startActivity(new Intent(RegisterActivity.this,
                                        UserAddActivity.class));
                        break;
                    }
                    default: {
                        RegisterActivity.this.startActivity(new Intent(RegisterActivity.this,
                                        LoginActivity.class));
                        break;
                    }
                }
                RegisterActivity.this.finish();
            }
        });
        iDialog.setRightButton(R.string.common_cancel, null);
        iDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation dialog instead of closing directly.
        this.onClickBack(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page before the session pause, the reverse of the start order in
        // onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the latest countdown so its ticks no longer update this activity's views after
        // destruction.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

}
