/*
 * Runs the home screen: three fragments declared in the layout (detection, history, more) are
 * switched by a bottom RadioGroup, and only one is shown at a time. On start it reads the stored
 * user and, if there is one, checks the login in the background; a failed check sends the user to
 * LoginActivity. A measurement result returned for BLUETOOTH_ACTIVITY is parsed from JSON and
 * saved through the mediators under its report id. On success it opens DetectionDetailsActivity,
 * then rebuilds the result from storage as a health report and uploads it; a successful upload
 * broadcasts a history refresh. Results from the user screens refresh the avatar, nickname and
 * account shown in the More fragment, and leaving the app takes two back presses within three
 * seconds.
 */
package com.belrevex.bloodpressure.module.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.mpcare.bean.result.HealthReportMainResult;
import com.quarivio.mpcare.common.util.StringUtils;
import com.quarivio.mpcare.module.http.ResponseStatus;
import com.google.gson.Gson;
import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.MCLog;
import com.belrevex.bloodpressure.core.MCToast;
import com.belrevex.bloodpressure.core.json.JsonUtil;
import com.belrevex.bloodpressure.mediator.CategoryInfoMediator;
import com.belrevex.bloodpressure.mediator.EvaluateSuggestMediator;
import com.belrevex.bloodpressure.mediator.HealthReportMediator;
import com.belrevex.bloodpressure.mediator.ItemInfoMediator;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.ModelInfoMediator;
import com.belrevex.bloodpressure.mediator.ReportInfoMediator;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.model.category.CategoryInfo;
import com.belrevex.bloodpressure.model.evaluatesuggest.EvaluateSuggestInfo;
import com.belrevex.bloodpressure.model.healthreport.HealthReport;
import com.belrevex.bloodpressure.model.item.ItemInfo;
import com.belrevex.bloodpressure.model.model.ModelInfo;
import com.belrevex.bloodpressure.model.report.ReportInfo;
import com.belrevex.bloodpressure.model.user.User;
import com.belrevex.bloodpressure.module.component.CircleImageView;
import com.belrevex.bloodpressure.module.detectiondetails.DetectionDetailsActivity;
import com.belrevex.bloodpressure.module.more.MoreFragment;
import com.belrevex.bloodpressure.util.AsyncImageLoader;
import com.belrevex.bloodpressure.util.OfferUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements AsyncImageLoader.ImageCallback so the avatar loader can be given this activity; see
 * imageLoaded.
 */
public class MainActivity extends FragmentActivity implements AsyncImageLoader.ImageCallback {

    private static final String TAG = "MainActivity";

    private RadioGroup bottomRg;
    /**
     * Holds the tab fragments in the order detection, history, more; indexes 0 to 2 match the
     * radio buttons rb_one, rb_two and rb_three.
     */
    private Fragment[] mFragments;
    /**
     * Replaced by a new transaction on every tab switch, because a committed FragmentTransaction
     * cannot be committed again.
     */
    private FragmentTransaction fragmentTransaction;

    private FragmentManager fragmentManager;
    private MoreFragment moreFragment;

    private CircleImageView avatarView;
    private TextView nickName;
    private TextView account;

    private String userAvatar;
    private String userRemarkName;

    /**
     * Back presses counted inside the current three-second window; mHandler resets it to 0.
     */
    private int clickCount;

    //用户信息实体类
    private User user = null;

    /**
     * Request codes checked in onActivityResult; USERMANAGE_ACTIVITY and USERINFO_ACTIVITY share
     * one branch.
     */
    public static final int BLUETOOTH_ACTIVITY = 0;
    public static final int USERMANAGE_ACTIVITY = 1;
    public static final int USERINFO_ACTIVITY = 2;

    /**
     * Set in createJson and read by uploadBP's background task, so createJson must run before
     * uploadBP.
     */
    private HealthReportMediator healthReportMediator;
    private HealthReport healthReport;
    private UserMediator userMediator;

    /**
     * Report built from the latest measurement result; createJson later reads its id.
     */
    private ReportInfo rInfo = null;
    private CategoryInfoMediator categoryInfoMediator;
    private EvaluateSuggestMediator evaluateSuggestMediator;
    private ReportInfoMediator reportInfoMediator;
    private ItemInfoMediator itemInfoMediator;
    private ModelInfoMediator modelInfoMediator;
    /**
     * These four hold the parsed pieces of the latest result; onActivityResult resets them before
     * each parse.
     */
    private EvaluateSuggestInfo evaluateSuggestInfo = null;
    private List<CategoryInfo> categoryList = null;
    private List<ModelInfo> modelList = null;
    private List<ItemInfo> itemList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Login validation runs only when the mediator has a stored user; without one the activity
        // starts without it.
        userMediator = (UserMediator) MediatorManager.getInstance(MainApplication.Instance()).get("UserMediator");
        user = userMediator.getUser();
        if (user != null) {
            OfferUtil.checkOut(user, getApplicationContext());
            loginValidate();
        }
        mFragments = new Fragment[3];
        fragmentManager = getSupportFragmentManager();
        // The fragments are declared in activity_main, so they exist once setContentView returns.
        // Their views are read here so the More header can be filled in later.
        moreFragment = (MoreFragment) fragmentManager.findFragmentById(R.id.fragement_more);
        avatarView = (CircleImageView) moreFragment.getView().findViewById(R.id.avatar);
        account = (TextView) moreFragment.getView().findViewById(R.id.account);
        nickName = (TextView) moreFragment.getView().findViewById(R.id.nickname);
        mFragments[0] = fragmentManager.findFragmentById(R.id.fragement_detection);
        mFragments[1] = fragmentManager.findFragmentById(R.id.fragement_history);
        mFragments[2] = fragmentManager.findFragmentById(R.id.fragement_more);
        // Hides all three and shows only detection, so detection is always the first tab shown,
        // whatever visibility the layout gives.
        fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);
        fragmentTransaction.show(mFragments[0]).commit();
        setFragmentIndicator();
    }

    /**
     * 校验用户是否是登录状态
     */
    private void loginValidate() {
        new AsyncTask<Object, String, Boolean>() {

            // Runs off the main thread. An MCException with a negative code still counts as valid,
            // so only a non-negative code ends the session; for example, code -1 returns true and
            // code 3 returns false.
            protected Boolean doInBackground(Object... params) {
                try {
                    userMediator.loginValidate(user);
                    return true;
                } catch (MCException e) {
                    if (e.getCode() < 0) {
                        return true;
                    }
                    e.printStackTrace();
                }
                return false;
            }

            // On false, shows the password-changed toast, opens LoginActivity and closes this
            // activity.
            protected void onPostExecute(Boolean result) {
                if (!result) {
                    MCToast.show(getString(R.string.exception_password_changed), MainActivity.this);
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                }
            };
        }.execute();
    }

    private void setFragmentIndicator() {
        //获取底部的RadioGroup
        bottomRg = (RadioGroup) findViewById(R.id.bottom_rg);
        bottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                //FragmentTransaction类是用于处理对Fragment的操作事务
                fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]);
                // Each check first hides all three fragments, then shows the chosen one. An
                // unknown id leaves the transaction uncommitted and the screen unchanged.
                switch (checkedId) {
                case R.id.rb_one://检测

                    fragmentTransaction.show(mFragments[0]).commit();
                    break;

                case R.id.rb_two://历史记录

                    fragmentTransaction.show(mFragments[1]).commit();
                    break;

                case R.id.rb_three://更多

                    fragmentTransaction.show(mFragments[2]).commit();
                    break;

                default:
                    break;
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // resultCode is never checked; only the request code and the intent extras decide what
        // happens.
        switch (requestCode) {
        case BLUETOOTH_ACTIVITY://自己本地生产测量完成后的结果包
            try {
                // A null intent skips all handling for this request.
                if (intent != null) {

                    //如果有错误消息返回
                    if (StringUtils.isNotEmpty(intent.getExtras().getString("errorjson"))) {

                        Toast.makeText(MainActivity.this, getString(R.string.xm_data_receive_error),
                                Toast.LENGTH_LONG).show();
                    } else {
                        //正常结果包数据

                        if (StringUtils.isNotEmpty(intent.getExtras().getString("reportjson"))) {
                            // Logged before parsing; readCurrentMacAddr gives "" when nothing is
                            // stored.
                            Log.e("上次检测设备号：", readCurrentMacAddr() + "");

                            String jsonStr = intent.getExtras().getString("reportjson");
                            // Every occurrence of the old_app string is replaced with new_app
                            // before the payload is logged, parsed or mapped by Gson.
                            jsonStr = jsonStr.replace(MainApplication.Instance().getString(R.string.old_app), MainApplication.Instance().getString(R.string.new_app));
                            Log.e("onActivityResult JSON:", jsonStr);
                            Log.v("ReportReceiver data:(上传报告成功)", jsonStr);
                            // These substrings need checkReportRefItemList to come before
                            // checkReportRefModelList. If either is missing, indexOf gives -1 and
                            // substring throws, and the catch shows the receive-error toast before
                            // anything is saved.
                            Log.v("ReportReceiver data:(第一段)", jsonStr.substring(0, jsonStr.indexOf("checkReportRefItemList")));
                            Log.v("ReportReceiver data:(第二段)", jsonStr.substring(jsonStr.indexOf("checkReportRefItemList"),
                                    jsonStr.indexOf("checkReportRefModelList")));
                            Log.v("ReportReceiver data:(第三段)", jsonStr.substring(jsonStr.indexOf("checkReportRefModelList"),
                                    jsonStr.length()));

                            //取出结果包中的data内容
                            String data = new JSONObject(jsonStr).getString("data");

                            // A data value that is empty or the text "null" means no report, so
                            // nothing is saved, opened or uploaded.
                            if (data != null && !data.equals("") && !data.equals("null")) {
                                // Each field comes from a fresh parse of data. getString throws
                                // when a key is absent, which also ends in the catch.
                                String bloodPressure = new JSONObject(data).getString("bloodPressure");
                                String createDatetime = new JSONObject(data).getString("createDatetime");
                                String id = new JSONObject(data).getString("id");
                                String itemFeature = new JSONObject(data).getString("itemFeature");
                                String measureDate = new JSONObject(data).getString("measureDate");
                                String memberId = new JSONObject(data).getString("memberId");
                                String memberRate = new JSONObject(data).getString("memberRate");
                                String pulse = new JSONObject(data).getString("pulse");
                                String score = new JSONObject(data).getString("score");

                                String evaluateSuggest = new JSONObject(data).getString("checkReportEvaluateSuggestRefWriter");
                                String category = new JSONObject(data).getString("checkReportRefCategoryList");
                                String model = new JSONObject(data).getString("checkReportRefModelList");
                                String item = new JSONObject(data).getString("checkReportRefItemList");

                                // A piece the result lacks is stored as none, not as the previous report's.
                                evaluateSuggestInfo = null;
                                categoryList = new ArrayList<CategoryInfo>();
                                modelList = new ArrayList<ModelInfo>();
                                itemList = new ArrayList<ItemInfo>();
                                //判断是否有返回体征综合分析数据
                                if (evaluateSuggest != null && !evaluateSuggest.equals("") && !evaluateSuggest.equals("null")) {
                                    evaluateSuggestInfo = JsonUtil.toObj(evaluateSuggest, EvaluateSuggestInfo.class);
                                }
                                // Each list stays empty unless its JSON is present, so the save
                                // calls below always receive a non-null list.
                                if (category != null && !category.equals("") && !category.equals("null")) {
                                    categoryList = JsonUtil.toList(category, CategoryInfo.class);
                                }
                                if (model != null && !model.equals("") && !model.equals("null")) {
                                    modelList = JsonUtil.toList(model, ModelInfo.class);
                                }
                                if (item != null && !item.equals("") && !item.equals("null")) {
                                    itemList = JsonUtil.toList(item, ItemInfo.class);
                                }



                                // The user is read again here. With no stored user, getUserId
                                // throws and the catch reports a receive error.
                                userMediator = (UserMediator) MediatorManager.getInstance(MainApplication.Instance()).get("UserMediator");

                                user = userMediator.getUser();

                                rInfo = new ReportInfo();
                                // The report id is also stored in MainApplication.reportId, which
                                // the detail-screen intent below reads.
                                MainApplication.reportId = id;
                                rInfo.setId(id);
                                rInfo.setUserId(user.getUserId());
                                rInfo.setBloodPressure(bloodPressure);
                                rInfo.setCreateDatetime(createDatetime);
                                rInfo.setItemFeature(itemFeature);
                                rInfo.setMeasureDate(measureDate);
                                rInfo.setMemberId(memberId);
                                // memberRate, pulse and score must be integer text: "72" becomes
                                // 72, while "72.5" or "null" throws NumberFormatException.
                                rInfo.setMemberRate(Integer.parseInt(memberRate));
                                rInfo.setPulse(Integer.parseInt(pulse));
                                rInfo.setScore(Integer.parseInt(score));
                                MCLog.i(TAG, "TAG______" + rInfo.getId());


                                reportInfoMediator = (ReportInfoMediator) MediatorManager.getInstance(MainApplication.Instance()).get("ReportInfoMediator");

                                // The report is saved first, then its categories, models,
                                // suggestion and items, all under the same report id and user id.
                                reportInfoMediator.saveReportInfo(rInfo, user.getUserId());

                                categoryInfoMediator = (CategoryInfoMediator) MediatorManager.getInstance(MainApplication.Instance()).get("CategoryInfoMediator");
                                modelInfoMediator = (ModelInfoMediator) MediatorManager.getInstance(MainApplication.Instance()).get("ModelInfoMediator");
                                evaluateSuggestMediator = (EvaluateSuggestMediator) MediatorManager.getInstance(MainApplication.Instance()).get("EvaluateSuggestMediator");
                                itemInfoMediator = (ItemInfoMediator) MediatorManager.getInstance(MainApplication.Instance()).get("ItemInfoMediator");


                                categoryInfoMediator.saveCategoryInfo(categoryList, id, user.getUserId());
                                modelInfoMediator.saveModelInfo(modelList, id, user.getUserId());
                                // The suggestion is optional; a null one is not saved.
                                if (evaluateSuggestInfo != null) {
                                    evaluateSuggestMediator.saveEvaluateSuggestInfo(evaluateSuggestInfo, id, user.getUserId());
                                }
                                itemInfoMediator.saveItemInfo(itemList, id, user.getUserId());

                                //String --- > HealthReportMainResult实体类
                                Gson gson = new Gson();
                                // The whole payload is parsed again with Gson, here only to read
                                // its response code and data id.
                                HealthReportMainResult bean = gson.fromJson(jsonStr, HealthReportMainResult.class);


                                //上传报告成功
                                if (bean.code == ResponseStatus.SUCCESS) {//上传报告成功
                                    // Opens the detail screen for the saved report and marks the
                                    // caller with TAG = MainActivity.
                                    Intent intent1 = new Intent(this, DetectionDetailsActivity.class);
                                    intent1.putExtra("TAG", "MainActivity");
                                    intent1.putExtra("reportId", MainApplication.reportId);
                                    startActivity(intent1);
                                    overridePendingTransition(R.animator.slide_in_right, android.R.anim.fade_out);
                                    Log.v("(上传报告成功)", jsonStr);
                                    Log.v("报告ID：", bean.data.id);
                                } else {//上传报告失败
                                    Log.v("(上传报告失败)", jsonStr);
                                }
                                // Runs whether or not the code was SUCCESS, so every stored result
                                // goes on to upload.
                                createJson();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse, save or lookup failure in this branch ends in this same toast; the
                // branch does not undo steps already done.
                Toast.makeText(MainActivity.this, getString(R.string.xm_data_receive_error), Toast.LENGTH_LONG).show();
            }
            break;

            case USERMANAGE_ACTIVITY:
            case USERINFO_ACTIVITY:
                MCLog.i(TAG, "成功返回主界面");
                // Reads the user again, since the other screens may have changed or cleared it.
                user = userMediator.getUser();

                if (user != null) {//登录

                    userAvatar = user.getAvatar();
                    userRemarkName = user.getNickname();
                    // An empty or null nickname falls back to the visitor label.
                    if (userRemarkName != null && !"".equals(userRemarkName)) {
                        nickName.setText(userRemarkName);
                    } else {
                        nickName.setText(getString(R.string.drawer_visitor));
                    }
                    // The account line prefers the telephone, then the account name, then a prompt
                    // to bind a phone; the literal text "null" counts as empty.
                    if (!TextUtils.isEmpty(user.getTelephone()) && !"null".equals(user.getTelephone())) {
                        account.setText(user.getTelephone());

                    } else if (!TextUtils.isEmpty(user.getAccount()) && !"null".equals(user.getAccount())) {
                        account.setText(user.getAccount());

                    } else {
                        account.setText(R.string.please_bind_telephone);
                    }
                    // A null avatar URL keeps the current image. A URL whose drawable the loader
                    // does not return now gets the default avatar.
                    if (userAvatar != null) {
                        Drawable imageDrawable = new AsyncImageLoader(this).loadDrawable(userAvatar);
                        if (imageDrawable != null) {
                            avatarView.setImageDrawable(imageDrawable);
                        } else {
                            avatarView.setImageResource(R.drawable.avatar_default_blue);
                        }
                    }
                } else {//没更新登录信息
                    // With no user, the header goes back to the default avatar and the visitor
                    // name.
                    avatarView.setImageResource(R.drawable.avatar_default_blue);
                    nickName.setText(getString(R.string.drawer_visitor));
                }
                break;
            default:
                break;
            }
            // Called for every request code after the activity's own handling, so FragmentActivity
            // can still pass results on to its fragments.
            super.onActivityResult(requestCode, resultCode, intent);
        }

    //constructJson
    private void createJson() {
        try {
            // Rebuilds the full health report from what onActivityResult saved, using rInfo's id
            // and the current user, so it must run after those saves.
            healthReportMediator = (HealthReportMediator) MediatorManager.getInstance(MainApplication.Instance()).get("HealthReportMediator");

            MCLog.i(TAG, "reportId：" + rInfo.getId());
            healthReport = healthReportMediator.getHealthReport(rInfo.getId(), user.getUserId());

            String bp = JsonUtil.toJson(healthReport);
            Log.v("ReportReceiver data:", bp);
            uploadBP(bp);
            // These substrings need evaluateSuggestInfo, itemList and PRV to appear in that order.
            // Otherwise an exception ends the logging; the upload has already started.
            Log.v("ReportReceiver data:(第一段)", bp.substring(0, bp.indexOf("evaluateSuggestInfo")));
            Log.v("ReportReceiver data:(第二段)", bp.substring(bp.indexOf("evaluateSuggestInfo"), bp.indexOf("itemList")));
            Log.v("ReportReceiver data:(第三段)", bp.substring(bp.indexOf("itemList"), bp.indexOf("PRV")));
            Log.v("ReportReceiver data:(第四段)", bp.substring(bp.indexOf("PRV"), bp.length()));
        } catch (Exception e) {
            // Failures here are only printed; no toast or retry follows.
            e.printStackTrace();
        }
    }

    private void uploadBP(final String bp) {

        // The upload runs on a background thread, and its reply is handled back on the main
        // thread.
        new AsyncTask<Object, String, String>() {

            @Override
            protected String doInBackground(Object... params) {
                try {
                    return healthReportMediator.upload(bp);
                } catch (MCException e) {
                    e.printStackTrace();
                    // The message is published, but onProgressUpdate ignores it, and the result
                    // becomes null.
                    publishProgress(e.getMessage());
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
            }

            @Override
            protected void onPostExecute(String result) {
                MCLog.i(TAG, "上传检测记录：" + result);
                // Only the exact reply "SUCCESS" triggers the history refresh; null or any other
                // text is only logged.
                if (result != null && result.equals("SUCCESS")) {
                    sendRefreshHistory();
                }
            }
        }.execute();
    }

    private void sendRefreshHistory() {
        // Signals a history refresh by broadcasting this action from the application context.
        Intent intent = new Intent("com.belrevex.bloodpressure.ACTION_REFRESH_HISTORY");
        MainApplication.Instance().sendBroadcast(intent);
    }

    private String readCurrentMacAddr() {

        // Reads the device code stored under xm_devicecode in this preferences file; a missing key
        // gives "".
        SharedPreferences settings = getSharedPreferences("last_bluetooth_mac_address_new", Context.MODE_PRIVATE);
        if (settings == null)
            return "";
        return settings.getString("xm_devicecode", "");
    }

    /**
     * Receives drawables as this activity's ImageCallback; a null drawable keeps the current
     * avatar.
     */
    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
        if (imageDrawable != null) {
            avatarView.setImageDrawable(imageDrawable);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press shows a hint and schedules a reset three seconds later; a second press
        // before the reset goes to the home screen and finishes. For example, presses at 0 s and 2
        // s exit, while presses at 0 s and 4 s only show the hint twice.
        clickCount++;
        if (clickCount == 1) {
            MCToast.show(R.string.common_tip_click_again, this);
            Message msg = mHandler.obtainMessage();
            //延迟3s发送消息
            mHandler.sendMessageDelayed(msg, 3000);
        } else if (clickCount == 2) {
            //点击两次后回到桌面并结束当前界面
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Created with the looper of the thread that builds the activity. Each message only clears
     * clickCount, which closes the back-press window.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            clickCount = 0;
        }
    };

    /**
     * Paired with onResume below so MobclickAgent can track each visible session.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
