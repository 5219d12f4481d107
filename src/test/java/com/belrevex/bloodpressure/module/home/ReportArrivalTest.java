/*
 * Checks what MainActivity does with the measuring screen's answer. measured() builds a synthetic
 * waveform, packs it with the SDK's HealthDataAnalysis and saves it through PhyExamManager, which
 * returns the JSON report. arrive() taps measure, confirms that BlueConnectActivity was started,
 * hands the JSON back as its result and returns the screen opened next. The tests then read the
 * report from the HealthReportMediator or the history list, along with the backend's synced
 * records. tearDown settles the uploads so they finish inside their own test, and
 * DetectionFragmentTest reuses measured().
 */
package com.belrevex.bloodpressure.module.home;

import static com.belrevex.bloodpressure.AppTestSupport.freshStart;
import static com.belrevex.bloodpressure.AppTestSupport.logIn;
import static com.belrevex.bloodpressure.AppTestSupport.nextStarted;
import static com.belrevex.bloodpressure.AppTestSupport.settle;
import static com.belrevex.bloodpressure.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.json.JsonUtil;
import com.belrevex.bloodpressure.dao.DaoManager;
import com.belrevex.bloodpressure.mediator.HealthReportMediator;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.model.healthreport.HealthReport;
import com.belrevex.bloodpressure.model.healthreport.HealthReportDao;
import com.belrevex.bloodpressure.model.user.User;
import com.quarivio.healthnew.HealthDataAnalysis;
import com.quarivio.mpcare.manager.PhyExamManager;
import com.quarivio.mpcare.ui.activity.BlueConnectActivity;
import com.quarivio.mpcare.ui.activity.base.BaseActivity;

import host.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A measurement's report on arrival: MainActivity stores the report, shows it and syncs it. */
@RunWith(RobolectricTestRunner.class)
public class ReportArrivalTest {

	private Backend backend;
	private User user;

	@Before
	public void setUp() throws Exception {
		backend = freshStart();
		user = logIn(backend, "13800000000", "password1", "小明");
		BaseActivity.setThirdId("member-1"); // the SDK member id, behind the merchant check
	}

	/** The uploads and history refreshes the arrivals started end in their own test. */
	@After
	public void tearDown() {
		settle();
	}

	/** What the measuring screen hands back: the SDK host's answer to the packed measurement. */
	public static String measured(int sp, int dp, int pr) {
		// One sine cycle spans 60*512/pr samples. For pr 75 that is 409.6 samples, so the 5120
		// values hold 12.5 cycles, swinging between -1000 and 1000, well within the short range.
		short[] wave = new short[5120];
		for (int i = 0; i < wave.length; i++) {
			wave[i] = (short) (1000 * Math.sin(2 * Math.PI * i * pr / 60.0 / 512));
		}
		byte[] packet = new HealthDataAnalysis().HDA_MakeRawDatapacket(wave, new byte[wave.length], wave.length,
				"member-1".getBytes(), "t".getBytes(), 170, 65, 40, 1, sp, dp, pr, 512, 12, new byte[0], 0);
		// The first string packs the numbers as dp|sp|pr, which is why the stored bloodPressure
		// reads dp,sp, as in "84,120".
		return PhyExamManager.getInstance().saveReport(dp + "|" + sp + "|" + pr,
				BlueConnectActivity.bytesToHexString(packet), "170", "65", "40", "male", "xm00000001");
	}

	/** Taps measure and returns the given result as the measuring screen would; the next screen started. */
	public static Intent arrive(MainActivity main, String extra, String json) {
		main.findViewById(R.id.main_btn2).performClick();
		Intent measure = nextStarted(main);
		assertEquals(BlueConnectActivity.class.getName(), measure.getComponent().getClassName());
		// receiveResult delivers the result under the given extra name, as if the started measure
		// screen had closed with it.
		shadowOf(main).receiveResult(measure, Activity.RESULT_OK, new Intent().putExtra(extra, json));
		// This is null when the result opened nothing, as happens for an error.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void reportsAreStoredShownAndSynced() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			// Systolic values of 120 and then 128 keep the two reports apart.
			String json = measured(120 + 8 * i, 84, 75);
			ids[i] = new JSONObject(json).getJSONObject("data").getString("id");
			Intent details = arrive(main, "reportjson", json);
			// The details screen is told that it came from MainActivity and which report to show.
			assertEquals("MainActivity", details.getStringExtra("TAG"));
			assertEquals(ids[i], details.getStringExtra("reportId"));
		}
		// both synced to the backend, then the history tab refreshed by the broadcast, newest first
		ListView history = main.findViewById(R.id.history_list);
		// Two reports give four list rows, with the reports at positions 1 and 2, newest first.
		waitFor(() -> history.getCount() == 4);
		assertEquals(ids[1], ((HealthReport) history.getItemAtPosition(1)).getReportInfo().getId());
		HealthReport first = (HealthReport) history.getItemAtPosition(2);
		assertEquals(ids[0], first.getReportInfo().getId());
		assertEquals("84,120", first.getReportInfo().getBloodPressure());
		// A whole report arrives with five items.
		assertEquals(5, first.getItemList().size());
	}

	@Test
	public void aReportLackingItsPiecesIsStoredAndShownWithoutThem() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HealthReportMediator reports = (HealthReportMediator) MediatorManager.getInstance(MainApplication.Instance())
				.get("HealthReportMediator");
		for (int i = 0; i < 3; i++) {
			JSONObject result = new JSONObject(measured(120 + 4 * i, 84, 75));
			if (i != 1) { // the session's first report, and one after a whole report, lack every piece
				for (String piece : new String[] { "checkReportEvaluateSuggestRefWriter", "checkReportRefCategoryList",
						"checkReportRefModelList", "checkReportRefItemList" }) {
					result.getJSONObject("data").put(piece, JSONObject.NULL);
				}
			}
			String id = result.getJSONObject("data").getString("id");
			assertEquals(id, arrive(main, "reportjson", result.toString()).getStringExtra("reportId"));

			// The stored copy is read back by report id and user id. Only the whole report (i ==
			// 1) has an evaluation, categories, models and items.
			HealthReport stored = reports.getHealthReport(id, user.getUserId());
			assertEquals("84," + (120 + 4 * i), stored.getReportInfo().getBloodPressure());
			assertEquals(i == 1, stored.getEvaluateSuggestInfo() != null);
			assertEquals(i == 1, !stored.getCategoryList().isEmpty());
			assertEquals(i == 1, !stored.getModelList().isEmpty());
			assertEquals(i == 1, !stored.getItemList().isEmpty());
		}
		// each is synced to the backend, the ones lacking pieces too
		settle();
		assertEquals(3, backend.bps.get(user.getUserId()).size());
	}

	@Test
	public void savingAWholeReportTellsOfSuccess() {
		HealthReportDao reports = (HealthReportDao) new DaoManager(MainApplication.Instance()).get(DaoManager.HEALTHREPORT_DAO);
		// Every piece is present in this report, even though categoryList, modelList and itemList
		// are empty arrays and evaluateSuggestInfo carries only an id.
		HealthReport report = JsonUtil.toObj("{\"reportInfo\":{\"id\":\"h1\",\"bloodPressure\":\"80,120\",\"pulse\":70},"
				+ "\"categoryList\":[],\"modelList\":[],\"evaluateSuggestInfo\":{\"id\":\"e\"},\"itemList\":[]}", HealthReport.class);
		assertTrue(reports.saveHealthReport(report, user.getUserId()));
	}

	@Test
	public void anErrorFromTheMeasuringScreenIsToldAndNothingOpens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An errorjson result opens nothing and shows xm_data_receive_error rather than the
		// message it carries.
		assertNull(arrive(main, "errorjson", "{\"code\":1012,\"msg\":\"退出检测\"}"));
		assertEquals(main.getString(R.string.xm_data_receive_error), ShadowToast.getTextOfLatestToast());
	}
}
