/*
 * Drives the measure tab's report panel against the test backend. After logging in and setting the
 * SDK member id, it creates a real report through measured(), types that report's id and taps the
 * lookup buttons. The panel text, and the logs under "itemtext JSON:", are polled with waitFor
 * because the answers arrive off the main thread. An unknown id and a report stripped of its items
 * check that the panel shows the server's answer as it comes.
 */
package com.belrevex.bloodpressure.module.home;

import static com.belrevex.bloodpressure.AppTestSupport.freshStart;
import static com.belrevex.bloodpressure.AppTestSupport.logIn;
import static com.belrevex.bloodpressure.AppTestSupport.waitFor;
import static com.belrevex.bloodpressure.module.home.ReportArrivalTest.measured;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;
import com.quarivio.mpcare.ui.activity.base.BaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import host.Backend;

/** The measure tab's report panel looks a report up by the id typed in. */
@RunWith(RobolectricTestRunner.class)
public class DetectionFragmentTest {

	@Test
	public void showsAReportByIdAndRefusesAnUnknownId() throws Exception {
		logIn(freshStart(), "13800000000", "password1", "小明");
		BaseActivity.setThirdId("member-1");
		// measured() returns the SDK host's JSON answer, and the new report's id is read from its
		// data object, so the lookups below ask for a report the backend really holds.
		String id = new JSONObject(measured(130, 85, 72)).getJSONObject("data").getString("id");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText reportId = main.findViewById(R.id.m_reportId);
		TextView panel = main.findViewById(R.id.reportInfo);

		reportId.setText(id);
		main.findViewById(R.id.get_reportExtByid).performClick();
		waitFor(() -> panel.getText().toString().contains("\"itemName\":\"收缩压\""));
		// The systolic value passed in as 130 comes back in the item's testValue as the double
		// 130.0.
		assertTrue(panel.getText().toString().contains("\"testValue\":130.0"));
		// the report, then the advice on its first item
		main.findViewById(R.id.get_reportByid).performClick();
		// The advice is only logged, not shown in the panel, so the test reads the first log entry
		// under that tag. The lambda answers null until such an entry exists, which keeps waitFor
		// polling.
		String advice = waitFor(() -> ShadowLog.getLogsForTag("itemtext JSON:").isEmpty() ? null
				: ShadowLog.getLogsForTag("itemtext JSON:").get(0).msg);
		assertTrue(advice, advice.contains("收缩压正常"));

		reportId.setText("99999");
		for (int button : new int[] { R.id.get_reportExtByid, R.id.get_reportByid }) {
			// Clearing the panel first stops the wait from passing on the previous button's text.
			// Both lookups must answer the unknown id 99999 with code 4002.
			panel.setText("");
			main.findViewById(button).performClick();
			waitFor(() -> panel.getText().toString().contains("\"code\":4002,\"message\":\"参数错误\""));
		}
	}

	@Test
	public void aReportWithoutItemsIsShownAsTheServerAnswersIt() throws Exception {
		Backend backend = freshStart();
		logIn(backend, "13800000000", "password1", "小明");
		BaseActivity.setThirdId("member-1");
		String id = new JSONObject(measured(130, 85, 72)).getJSONObject("data").getString("id");
		// sdkReports holds the backend's copy of each report, keyed by report id, so emptying this
		// item list changes what every later lookup of the id returns.
		backend.sdkReports.get(id).put("checkReportRefItemList", new ArrayList<>());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView panel = main.findViewById(R.id.reportInfo);

		((EditText) main.findViewById(R.id.m_reportId)).setText(id);
		for (int button : new int[] { R.id.get_reportByid, R.id.get_itemtext }) {
			panel.setText("");
			main.findViewById(button).performClick();
			waitFor(() -> panel.getText().toString().contains("\"checkReportRefItemList\":[]"));
		}
	}
}
