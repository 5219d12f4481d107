/*
 * Runs the home detection screen, where a pulsing image and two clickable views open a Bluetooth
 * measurement screen for the current user. Three buttons fetch a report by the id typed in the
 * edit box and show the server's JSON in a text view. onCreate loads the user from the
 * UserMediator and onCreateView wires the views and click listeners. gotoCheck reads that stored
 * user when one of the measurement views is clicked. onResume and onPause bracket the page for
 * analytics.
 */
package com.belrevex.bloodpressure.module.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.quarivio.mpcare.bean.Member;
import com.quarivio.mpcare.bean.result.HealthReportMainResult;
import com.quarivio.mpcare.manager.PhyExamManager;
import com.quarivio.mpcare.ui.activity.BlueConnectActivity;
import com.google.gson.Gson;
import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.model.user.User;
import com.belrevex.bloodpressure.ui.animageview.AnimatedImageView;
import com.belrevex.bloodpressure.util.OfferUtil;
import com.belrevex.bloodpressure.util.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

public class DetectionFragment extends Fragment {

    /**
     * Host activity captured in onAttach; it serves as the analytics context for the check event.
     */
    private Activity context;
    private TextView reportInfo;

    private static final String TAG = "DetectionFragment";
    private UserMediator userMediator;
    private ImageView mainBtn;
    private ImageView mainBtn2;
    private AlphaAnimation alphaAnimation;
    private AnimatedImageView gotoCheck2;
    /**
     * Loaded once in onCreate, so gotoCheck builds the measurement member from the user as it was
     * when the fragment was created.
     */
    private User user = null;
    private View rootView;
    /**
     * Assigned in onCreateView after the get_itemtext listener is set, but read only inside click
     * handlers, which run after onCreateView has returned.
     */
    private EditText mReportId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up by its string key in the shared MediatorManager and cast to UserMediator.
        userMediator = (UserMediator) MediatorManager.getInstance(getActivity()).get("UserMediator");
        user = userMediator.getUser();
        // OfferUtil.checkOut runs only when a user is present and MainApplication.checkOut is
        // still false.
        if (!(user == null) && !MainApplication.checkOut) {
            OfferUtil.checkOut(user, getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_detection, container, false);

        // 报告信息
        reportInfo = (TextView) rootView.findViewById(R.id.reportInfo);

        gotoCheck2 = (AnimatedImageView) rootView.findViewById(R.id.goto_check2);
        mainBtn = (ImageView) rootView.findViewById(R.id.main_btn);
        mainBtn2 = (ImageView) rootView.findViewById(R.id.main_btn2);

        // Fades from transparent to opaque in 900 ms, then with infinite REVERSE repeats fades
        // back, so the button pulses with an 1800 ms full cycle.
        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(900);
        alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        mainBtn.setAnimation(alphaAnimation);
        alphaAnimation.start();

        // Both this view and gotoCheck2 open the measurement screen, but only this one also
        // records the "check" analytics event.
        mainBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCheck();
                MobclickAgent.onEvent(context, "check");
            }
        });

        gotoCheck2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCheck();
            }
        });

        // Same flow as the get_reportByid button: fetch the report for the typed id, then request
        // advice for its first item.
        rootView.findViewById(R.id.get_itemtext).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The error listener argument is null, and the id text is read when the click
                // happens, so an empty box sends an empty string.
                PhyExamManager.getInstance().getReport(getActivity(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("reportByid JSON:", response);

                        Gson gson = new Gson();
                        // The checks on the next line ensure a report with at least one item
                        // exists before get(0) is used below.
                        HealthReportMainResult bean = gson.fromJson(response, HealthReportMainResult.class);
                        if (bean.data == null || bean.data.checkReportRefItemList == null || bean.data.checkReportRefItemList.isEmpty()) { // 报告不存在或没有指标：显示服务器的应答
                            reportInfo.setText(response);
                            return;
                        }

                        // Advice is requested only for item 0, using its abbreviate and
                        // healthLevel values plus the report's bloodPressure; the reply is only
                        // logged and never shown in reportInfo.
                        PhyExamManager.getInstance().getAdviceByItem(new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.e("itemtext JSON:", response);
                            }
                        }, null, bean.data.checkReportRefItemList.get(0).abbreviate, bean.data.checkReportRefItemList.get(0).healthLevel, bean.data.bloodPressure);
                    }
                }, null, mReportId.getText().toString());
            }
        });

        mReportId = (EditText) rootView.findViewById(R.id.m_reportId);
        rootView.findViewById(R.id.get_reportByid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the id from mReportId at click time and passes null as the error listener.
                PhyExamManager.getInstance().getReport(getActivity(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("reportByid JSON:", response);

                        Gson gson = new Gson();
                        HealthReportMainResult bean = gson.fromJson(response, HealthReportMainResult.class);
                        if (bean.data == null || bean.data.checkReportRefItemList == null || bean.data.checkReportRefItemList.isEmpty()) { // 报告不存在或没有指标：显示服务器的应答
                            reportInfo.setText(response);
                            return;
                        }

                        // As in the get_itemtext handler, only the first item goes to the advice
                        // request, and its reply is only logged.
                        PhyExamManager.getInstance().getAdviceByItem(new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.e("itemtext JSON:", response);
                            }
                        }, null, bean.data.checkReportRefItemList.get(0).abbreviate, bean.data.checkReportRefItemList.get(0).healthLevel, bean.data.bloodPressure);
                    }
                }, null, mReportId.getText().toString());
            }
        });

        // 扩展信息
        rootView.findViewById(R.id.get_reportExtByid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The extension reply is shown verbatim in reportInfo without any parsing.
                PhyExamManager.getInstance().getReportItem(getActivity(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("reportExtByid JSON:", response);
                        reportInfo.setText(response);
                    }
                }, null, mReportId.getText().toString());
            }
        });

        return rootView;
    }

    /**
     * Copies the user's id, height, weight, derived age and sex into a Member as strings and names
     * the third party with the company string resource. It launches BlueConnectActivity through
     * the host activity's startActivityForResult, so the result goes to that activity with request
     * code MainActivity.BLUETOOTH_ACTIVITY, not to this fragment. Any exception, for example from
     * a null user, is printed and nothing is started.
     */
    private void gotoCheck() {
        try {

            Member member = new Member();
            member.thirdId = "" + user.getUserId();
            member.thirdName = getActivity().getString(R.string.company);

            // 身高
            member.height = "" + user.getHeight();
            // 体重
            member.weight = "" + user.getWeight();
            // 年龄
            member.age = getCurrentAgeByBirthdate(TimeUtil.parseDateByYMDFromTime(user.getBirthday()));
            // 性别
            member.sex = "" + user.getSex();

            Intent intenthealth = new Intent();
            intenthealth.putExtra("memberinfo", member);
            intenthealth.setClass(getActivity(), BlueConnectActivity.class);
            getActivity().startActivityForResult(intenthealth, MainActivity.BLUETOOTH_ACTIVITY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getCurrentAgeByBirthdate(Date birthDay) throws Exception {
        String data = "0";
        try {
            Calendar cal = Calendar.getInstance();
            if (cal.getTime().before(birthDay)) {
                Toast.makeText(getActivity(), getString(R.string.error_birthday), Toast.LENGTH_LONG).show();
            }
            int yearNow = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so one is added to both months; only their comparison
            // matters.
            int monthNow = cal.get(Calendar.MONTH) + 1;
            int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
            cal.setTime(birthDay);

            int yearBirth = cal.get(Calendar.YEAR);
            int monthBirth = cal.get(Calendar.MONTH) + 1;
            int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

            int age = yearNow - yearBirth;
            if (monthNow <= monthBirth) {
                if (monthNow == monthBirth) {
                    if (dayOfMonthNow < dayOfMonthBirth) {
                        age--;
                    }
                } else {
                    age--;
                }
            }
            data = age + "";
        } catch (Exception e) {
        }
        return data;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so the analytics page time covers only the period
        // the fragment is visible.
        MobclickAgent.onPageEnd("DetectionFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DetectionFragment"); // 统计页面
    }

}
