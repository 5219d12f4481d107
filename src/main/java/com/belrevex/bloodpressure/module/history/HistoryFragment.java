/*
 * Shows the user's health-report history in a pull-to-refresh, load-more list, fetching pages from
 * the server through HealthReportMediator and falling back to locally stored reports when the
 * server call fails or the first page is empty. A shared Page object drives both paths: refresh
 * clears it, while load-more advances it and sets isAddState so the next result is appended
 * instead of replacing the list. The NetWorkData flag chooses the source for initData; a failed or
 * empty server fetch turns it off and calls initData again, and both the local query and onResume
 * turn it back on. A broadcast receiver registered in onCreate triggers a refresh whenever the
 * history-changed action is sent.
 */
package com.belrevex.bloodpressure.module.history;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCException;
import com.belrevex.bloodpressure.core.MCLog;
import com.belrevex.bloodpressure.core.MCProgress;
import com.belrevex.bloodpressure.core.MCToast;
import com.belrevex.bloodpressure.core.Page;
import com.belrevex.bloodpressure.mediator.HealthReportMediator;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.model.healthreport.HealthReport;
import com.belrevex.bloodpressure.model.user.User;
import com.belrevex.bloodpressure.module.component.stretchablelistview.StretchableListView;
import com.belrevex.bloodpressure.module.detectiondetails.DetectionDetailsActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HistoryFragment extends Fragment implements StretchableListView.IXListViewListener {

    private static final String TAG = "HistoryFragment";

    private View rootView;
    private LinearLayout noData;
    private Activity context;
    private StretchableListView hListView;

    private RefreshHistoryReceiver refreshHistoryReceiver = null;
    private HistoryAdapter adapter = null;

    private User user = null;
    private UserMediator userMediator;
    private HealthReportMediator healthReportMediator;
    private Page page;
    /**
     * Reports for all pages loaded so far; it may be the very list returned by the server or the
     * local query, and the adapter only ever receives a copy of it.
     */
    private List<HealthReport> healthReportList = null;
    /**
     * Set by loadMore for the next fetch only, and cleared once that fetch's results have been
     * appended.
     */
    private boolean isAddState = false;
    /**
     * True makes initData fetch from the server, false from the local store.
     */
    private boolean NetWorkData = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registered through getActivity(), which is available because onAttach runs before
        // onCreate; onDestroy unregisters it on that same activity.
        registerRefreshHistoryReceiver();
     
        userMediator = (UserMediator) MediatorManager.getInstance(getActivity()).get(
                        "UserMediator");
        user = userMediator.getUser();
        healthReportMediator = (HealthReportMediator) MediatorManager.getInstance(getActivity()).get(
                "HealthReportMediator");
        // Fresh paging state for this fragment; every fetch, remote or local, reads it.
        page = new Page();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        initView();
        // The first load runs each time the view is created, starting from a cleared page.
        refreshDataWithLoading();
        return rootView;
    }

    public void initView() {
        adapter = new HistoryAdapter(context);
        hListView = (StretchableListView) rootView.findViewById(R.id.history_list);
        hListView.setAdapter(adapter);
        hListView.setDivider(null);
        hListView.setPullLoadEnable(true);
        hListView.setPullRefreshEnable(true);
        hListView.setXListViewListener(this);
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked report is passed whole as a Serializable extra, along with a TAG
                // value naming this screen as the caller.
                HealthReport healthReport = (HealthReport) hListView.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), DetectionDetailsActivity.class);
                
              Bundle bundle = new Bundle();
              bundle.putString("TAG", "HistoryFragment");
              bundle.putSerializable("HEALTHREPORT", healthReport);
              intent.putExtras(bundle);

                startActivity(intent);
                getActivity().overridePendingTransition(R.animator.slide_in_right, android.R.anim.fade_out);
            }
        });
        noData = (LinearLayout) rootView.findViewById(R.id.no_data);
    }

    private void initData() {

        MCLog.i(TAG, "NetWorkData*********" + NetWorkData);
        // The server path runs on a background thread, while the local path runs synchronously on
        // the calling thread.
        if (NetWorkData) {
            new AsyncTask<Object, String, List<HealthReport>>() {

                @Override
                protected void onPreExecute() {
                    // Cleared on the UI thread, where the tasks merge their results into the list too.
                    if (page.pageIndex == 0 && healthReportList != null) {
                        healthReportList.clear();
                    }
                }

                @Override
                protected List<HealthReport> doInBackground(Object... params) {
                    List<HealthReport> list = null;
                    try {

                        // An MCException leaves list null, which onPostExecute treats as failure
                        // and hands over to the local store.
                        list = healthReportMediator.getHistory(page);

                    } catch (MCException e) {
                        e.printStackTrace();
                        // Sends the error message to the UI thread so it can be shown as a toast
                        // while the task is still running.
                        publishProgress(e.getMessage());
                    }
                    return list;
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    HistoryFragment.this.context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hListView.stopRefresh();
                            hListView.stopLoadMore();

                        }
                    });
                    MCProgress.dismiss();
                    MCToast.showOnMainThread(values[0], context);
                };

                @Override
                protected void onPostExecute(List<HealthReport> result) {
                    hListView.stopRefresh();
                    hListView.stopLoadMore();
                    MCProgress.dismiss();

                    if (null != result && result.size() > 0) {
                        // On load-more the new page is appended to the rows already shown;
                        // otherwise the result becomes the whole list. An empty result changes
                        // nothing here.
                        if (isAddState) {
                            healthReportList.addAll(result);
                            isAddState = false;
                        } else {
                            healthReportList = result;
                        }
                    }
                    if (null != result && !"null".equals(result)) {

                        // An empty first page from the server switches to the local store and
                        // restarts from a cleared page; the recursive initData goes straight to
                        // queryLocalHistory because NetWorkData is now false.
                        if (null != result && result.size() < 1 && page.getPageIndex() == 0) {
                            noData.setVisibility(View.VISIBLE);
                            NetWorkData = false;
                            page.clear();
                            initData();
                            return;
                        }
                        adapter.addList(healthReportList);
                        noData.setVisibility(View.GONE);
                    } else {
                        noData.setVisibility(View.VISIBLE);
                        NetWorkData = false;
                        // After a failed load-more the page stays advanced, so the local query
                        // reads the same page the server failed to return, and the still-set
                        // isAddState makes it append.
                        if (!isAddState) page.clear();
                        initData();

                    }

                }

            }.execute();
        } else {
            queryLocalHistory();
        }
    }

    private void registerRefreshHistoryReceiver() {
        refreshHistoryReceiver = new RefreshHistoryReceiver();
        IntentFilter historyChange = new IntentFilter("com.belrevex.bloodpressure.ACTION_REFRESH_HISTORY");
        getActivity().registerReceiver(refreshHistoryReceiver, historyChange);
    }

    private void queryLocalHistory() {
        try {

            // Reads the current page of this user's stored reports; on load-more the earlier rows
            // are kept, otherwise the old list is emptied first.
            List<HealthReport> resultHRList = healthReportMediator.getHealthReportPage(user.getUserId(), page);
            if (null != healthReportList && !isAddState) {
                healthReportList.clear();
            }

            hListView.stopRefresh();
            hListView.stopLoadMore();
            if (null != resultHRList && resultHRList.size() > 0) {
                if (isAddState) {
                    healthReportList.addAll(resultHRList);
                    isAddState = false;
                } else {
                    healthReportList = resultHRList;
                }
                noData.setVisibility(View.GONE);
            } else {
                noData.setVisibility(View.VISIBLE);
            }
            // Restored so the next refresh or load-more tries the server again.
            NetWorkData = true;
            adapter.addList(healthReportList);
        } catch (Exception e) {
            hListView.stopRefresh();
            hListView.stopLoadMore();
            e.printStackTrace();
        }
    }

    private void refreshDataWithLoading(){
    	page.clear();
    	initData();  
    	
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != refreshHistoryReceiver) {
            context.unregisterReceiver(refreshHistoryReceiver);
        }
        Log.d(TAG, "HistoryFragment-----onDestroy");
    }

    /**
     * 刷新数据
     */
    private void refreshData() {

        page.clear();
        initData();
        
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // With no next page, the indicators are stopped here because no fetch will run to stop
        // them.
        if (page.hasNext()) {

            page.next();
            isAddState = true;
            initData();
        } else {
            hListView.stopRefresh();
            hListView.stopLoadMore();
        }

    }

    public class RefreshHistoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.belrevex.bloodpressure.ACTION_REFRESH_HISTORY".equals(action)) {
                // The user is read again so a later local query uses the current user id, then the
                // list reloads from a cleared page.
                user = userMediator.getUser();
                Log.i(TAG, "RefreshHistoryReceiver刷新历史");
                refreshData();

            }
        }
    }

    @Override
    public void onRefresh(View v) {
        refreshData();
    }

    @Override
    public void toUp(View v) {
    }

    @Override
    public void toDown(View v) {
    }

    @Override
    public void more(View v) {
        loadMore();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HistoryFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen makes the server the source again for the next fetch.
        NetWorkData = true;
        MobclickAgent.onPageStart("HistoryFragment");
    }
    

}
