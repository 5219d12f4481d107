/*
 * Login screen that checks the typed account and password, runs the login on a new thread, and
 * returns to the UI thread through mHandler. The handler then opens either the nickname/avatar
 * setup or the main screen, or shows the error. The same handler resets the back-press counter, so
 * two back presses within three seconds leave to the home screen. A clear icon appears beside the
 * account box while it has text and empties both fields when tapped.
 */
package com.belrevex.bloodpressure.module.home;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.MCProgress;
import com.belrevex.bloodpressure.core.MCToast;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.SettingMediator;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.module.setting.SetNickAvatarActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {

    protected static final String TAG = "LoginActivity";
    private UserMediator userMediator;
    private SettingMediator settingMediator;
    private Activity context = this;
    private EditText accountView, passwordView;
    private ImageView editCancelIV;
    /**
     * Back presses since the last reset; a CLEAR_CLICK_COUNT message sets it back to 0.
     */
    private int clickCount;

    /** 点击计次清空 */
    private static final int CLEAR_CLICK_COUNT = 0;
    /** 登录完成 */
    private static final int LOGIN_COMPLETE = 1;
    /** 提示 */
    private static final int TOAST = 2;

    /**
     * Created with the default constructor on the UI thread, so messages sent from the login
     * thread are handled on that thread, where dialogs and activities can be started.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case CLEAR_CLICK_COUNT:
                    clickCount = 0;
                    break;

                case LOGIN_COMPLETE:
                    // 隐藏等待对话框
                    MCProgress.dismiss();
                    // 判断是否设置了头像或是昵称，如没有则跳转到设置头像昵称页面。
                    // 判断依据：userMediator.isShouldSetNickAvatar();
                    if (userMediator.isShouldSetNickAvatar()) {
                        // 跳转到设置头像和昵称界面
                        Intent intent = new Intent(context, SetNickAvatarActivity.class);
                        // Passes FROM_REGISTER as the intent flags so the setup screen can
                        // distinguish its caller, as RetrieveActivity does with FROM_LOGIN. In
                        // both branches the finish() below removes the login screen from the back
                        // stack.
                        intent.setFlags(SetNickAvatarActivity.FROM_REGISTER);
                        startActivity(intent);
                    } else {
                        // 跳转到Main界面
                        startActivity(new Intent(context, MainActivity.class));
                    }
                    finish();
                    break;

                // Sent on login failure: dismisses the progress dialog shown in onClickLogin and
                // shows the exception message carried in msg.obj.
                case TOAST:
                    MCProgress.dismiss();
                    MCToast.show((String) msg.obj, context);
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // 初始化Mediator
        userMediator = (UserMediator) MediatorManager.getInstance(context).get("UserMediator");
        settingMediator = (SettingMediator) MediatorManager.getInstance(context).get("SettingMediator");
        initView();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        editCancelIV = (ImageView) findViewById(R.id.edit_cancel);
        accountView = (EditText) findViewById(R.id.login_account);
        passwordView = (EditText) findViewById(R.id.login_password);

        editCancelIV.setVisibility(View.INVISIBLE);

        editCancelIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                accountView.setText("");
                passwordView.setText("");
            }
        });

        // Only the account field controls the clear icon. Visibility is checked first so the 300
        // ms scale animation runs only on a real change between empty and non-empty.
        accountView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!accountView.getText().toString().equals("")) {
                    if (editCancelIV.getVisibility() == View.INVISIBLE) {
                        editCancelIV.setVisibility(View.VISIBLE);
                        ObjectAnimator.ofFloat(editCancelIV, "scaleX", 0, 1).setDuration(300).start();
                    }

                } else {
                    if (editCancelIV.getVisibility() == View.VISIBLE) {
                        ObjectAnimator.ofFloat(editCancelIV, "scaleX", 1, 0).setDuration(300).start();
                        editCancelIV.setVisibility(View.INVISIBLE);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * 点击登录按钮
     * 
     * @param v
     */
    public void onClickLogin(View v) {
        // Both values are trimmed, so whitespace-only input counts as empty and is rejected with a
        // toast before any login attempt.
        final String account = accountView.getText().toString().trim();
        final String password = passwordView.getText().toString().trim();
        if (account.length() == 0 || password.length() == 0) {
            MCToast.show(R.string.welcome_tip_login_null, context);
        } else {
            // 显示等待框
            MCProgress.show(R.string.welcome_tip_logging_in, context);
            // userMediator.login runs on a separate thread and signals failure by throwing
            // MCException. Its outcome comes back to mHandler as a LOGIN_COMPLETE message or as a
            // TOAST message carrying the error text.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // 执行用户登录
                        userMediator.login(account, password);
                        // 如果登陆成功，则发送登陆成功消息
                        Message msg = mHandler.obtainMessage();
                        msg.what = LOGIN_COMPLETE;
                        msg.sendToTarget();
                    } catch (MCException e) {
                        e.printStackTrace();
                        // 如果登陆失败，则发送提示消息
                        Message msg = mHandler.obtainMessage();
                        msg.obj = e.getMessage();
                        msg.what = TOAST;
                        msg.sendToTarget();

                    }
                }

            }).start();

        }

    }

    /**
     * 点击注册按钮
     * 
     * @param v
     */
    public void onClickRegister(View v) {
        // Finishing here means the register screen replaces login rather than stacking on top of
        // it.
        startActivity(new Intent(context, RegisterActivity.class));
        finish();
    }

    /**
     * 点击重置密码
     * 
     * @param view
     */
    public void onClickForgetPassword(View view) {
        Intent intent = new Intent(this, RetrieveActivity.class);
        // 使用flag区分
        intent.setFlags(RetrieveActivity.FROM_LOGIN);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
        // Ends both the analytics page record and the activity session, matching the two calls in
        // onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        clickCount++;
        /** 点击一次提示再退出 */
        if (clickCount == 1) {
            MCToast.show(R.string.common_tip_click_again, context);
            // A message obtained without setting what has what 0, which equals CLEAR_CLICK_COUNT,
            // so after 3000 ms it resets the count. Press 1 shows the tip; a second press within
            // those 3 seconds opens the home screen. Once the reset arrives, the next press counts
            // as the first again.
            Message msg = mHandler.obtainMessage();
            mHandler.sendMessageDelayed(msg, 3000);
        } else if (clickCount == 2) {
            // The HOME category intent sends the user to the launcher, and finish() closes this
            // screen.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);

    }

}
