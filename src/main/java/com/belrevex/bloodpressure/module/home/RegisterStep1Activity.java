/*
 * Runs the first step of a split phone registration: it checks the agreement box and phone number,
 * then asks UserMediator to send an SMS code. On success it opens RegisterStep2Activity, forwards
 * the string "from" extra and finishes itself. The Back key and the action-bar home item ask for
 * confirmation before closing, while onClickBack closes at once. Analytics page tracking brackets
 * each visible period in onResume and onPause.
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
import com.belrevex.bloodpressure.util.VerifyUtil;
import com.umeng.analytics.MobclickAgent;

public class RegisterStep1Activity extends Activity {
    /**
     * The simple class name is used as the analytics page name.
     */
    private static final String TAG = RegisterStep1Activity.class.getSimpleName();
    private Activity context = this;
    private UserMediator userMediator;
    private EditText accountView;
    private TextView titleView;
    /**
     * Read in onCreate and passed unchanged to RegisterStep2Activity; it has a different key and
     * type from the int "FROM" extra read by RegisterActivity.
     */
    private String from;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the caller supplies no "from" extra; null is then forwarded as is.
        from = getIntent().getStringExtra("from");
        setContentView(R.layout.activity_register_step1);
        userMediator = (UserMediator) MediatorManager.getInstance(this.context).get(
                        "UserMediator");
        initView();
    }

    /**
     * Keeps the account field, sets the title and underlines the clause and privacy texts; no
     * click listeners are attached here.
     */
    public void initView() {
        accountView = (EditText) findViewById(R.id.register_account);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.register_by_phone);

        TextView agreView = (TextView) findViewById(R.id.clause);
        agreView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView secView = (TextView) findViewById(R.id.privacy);
        secView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Confirm only finishes this activity and opens no other screen; cancel just closes the
     * dialog.
     */
    private void performBack() {
        MCDialog.Builder iDialog = new MCDialog.Builder(context);
        iDialog.setEffectstype(Effectstype.Shake);
        iDialog.setTitle(R.string.common_warm_tip);
        iDialog.setMessage(R.string.register_tip_exit);
        iDialog.setLeftButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        iDialog.setRightButton(R.string.common_cancel, null);
        iDialog.show();
    }

    /**
     * Checks run in order: agreement box, then non-empty, then phone format; the first failure
     * shows a toast and stops.
     */
    public void onClickRegister(View v) {
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
        if (!checkBox.isChecked()) {
            MCToast.show(R.string.register_tip_not_agreed, context);
            return;
        }
        final String account = accountView.getText().toString();
        if (VerifyUtil.isEmptyStr(account)) {
            MCToast.show(R.string.register_tip_no_content, this.context);
            return;
        }
        if (!VerifyUtil.checkPhone(account)) {
            MCToast.show(R.string.register_tip_wrong_phone, this.context);
            return;
        }
        // Sends the code off the UI thread, showing a progress dialog until onPostExecute
        // dismisses it.
        new AsyncTask<Object, String, Boolean>() {
            @Override
            protected void onPreExecute() {
                MCProgress.show(R.string.common_submitting, context);
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                try {
                    userMediator.sendSMSCodeForRegist(account);
                    return true;
                } catch (MCException e) {
                    e.printStackTrace();
                    // Toasts must run on the UI thread, so the error message goes through
                    // publishProgress.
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
                // Only a successful send moves on; finishing this step keeps it off the back stack
                // behind step 2.
                if (result) {
                    Intent intent = new Intent(context, RegisterStep2Activity.class);
                    intent.putExtra("from", from);
                    startActivity(intent);
                    finish();
                }
            }
        }.execute();

    }

    public void onClickClause(View v) {
        Intent intent = new Intent(this.context, WebviewActivity.class);
        intent.setFlags(WebviewActivity.FLAG_CLAUSE);
        this.startActivity(intent);
    }

    public void onClickPrivacy(View v) {
        Intent intent = new Intent(this.context, WebviewActivity.class);
        intent.setFlags(WebviewActivity.FLAG_PRIVACY);
        this.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home item leads to the same confirmation as Back; any other item goes to
        // the default handling.
        if (item.getItemId() == android.R.id.home){
            performBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        performBack();
    }

    /**
     * Closes at once, without the confirmation dialog used by Back and the home item.
     */
    public void onClickBack(View view) {
        finish();
    }
}
