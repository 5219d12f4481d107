/*
 * Checks MainActivity's history tab: the first page, footer-driven paging, opening a report and
 * pull-to-refresh when Backend serves reports, and the same paging from the local database when
 * Backend is down. setUp gives each test a fresh backend, a logged-in user and the
 * HealthReportMediator that feeds reports.
 */
package com.belrevex.bloodpressure.module.history;

import static com.belrevex.bloodpressure.AppTestSupport.freshStart;
import static com.belrevex.bloodpressure.AppTestSupport.logIn;
import static com.belrevex.bloodpressure.AppTestSupport.nextStarted;
import static com.belrevex.bloodpressure.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.json.JsonUtil;
import com.belrevex.bloodpressure.mediator.HealthReportMediator;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.model.healthreport.HealthReport;
import com.belrevex.bloodpressure.model.user.User;
import com.belrevex.bloodpressure.module.home.MainActivity;

import host.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** History from the backend page by page, local reports when it is down, refresh, open one. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

	private Backend backend;
	private User user;
	private HealthReportMediator reports;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		backend = freshStart();
		user = logIn(backend, "13800000000", "password1", "小明");
		reports = (HealthReportMediator) MediatorManager.getInstance(MainApplication.Instance()).get("HealthReportMediator");
	}

	/** Report i, measured at 10:0i / 10:ii. */
	private static String report(int i) {
		// For example, i=3 gives id "h3", blood pressure "80,103" and a time of 10:03; only the
		// minutes differ, so the time text orders the reports.
		return String.format("{\"reportInfo\":{\"id\":\"h%d\",\"bloodPressure\":\"80,%d\",\"pulse\":70,"
				+ "\"createDatetime\":\"2025-01-01 10:%02d:00\"},\"categoryList\":[],\"modelList\":[],\"evaluateSuggestInfo\":{\"id\":\"e\"},\"itemList\":[]}", i, 100 + i, i);
	}

	/** The history tab's list once the main screen shows it (header and footer rows included). */
	private ListView historyTab() {
		// Set before the activity is built, so its views start out in touch mode.
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true); // a phone's screen, touched by a finger
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// rb_two is the history tab's button; clicking it shows the fragment that loads the list.
		main.findViewById(R.id.rb_two).performClick();
		return main.findViewById(R.id.history_list);
	}

	private static String time(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.time)).getText().toString();
	}

	private static void loadMore(ListView list) {
		// The last position is the footer; clicking a freshly built footer row asks for the next
		// page.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
	}

	@Test
	public void listsTheBackendsReportsNewestFirstPagesRefreshesAndOpensTheTappedOne() throws Exception {
		for (int i = 1; i <= 12; i++) {
			reports.upload(report(i));
		}
		ListView list = historyTab();
		// The 12 rows are the header, a first page of 10 reports and the footer. Newest comes
		// first, so position 1 is 10:12 and position 10 is 10:03.
		waitFor(() -> list.getCount() == 12);
		assertEquals("10:12", time(list, 1));
		assertEquals("10:03", time(list, 10));
		loadMore(list);
		// The next page brings the last 2 reports: 14 rows, with 10:01 at position 12 just above
		// the footer.
		waitFor(() -> list.getCount() == 14);
		assertEquals("10:01", time(list, 12));
		loadMore(list); // no page left
		// A further click adds nothing, since all 12 reports are already shown.
		assertEquals(14, list.getCount());

		// Position 2 is the second newest report, h11, which is passed to the next screen as a
		// Serializable extra.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		HealthReport opened = (HealthReport) nextStarted(main).getSerializableExtra("HEALTHREPORT");
		assertEquals("h11", opened.getReportInfo().getId());

		reports.upload(report(13)); // then a pull on the list
		// A pull: down at y=100, move to y=400, then up, a 300-pixel downward drag that starts the
		// refresh.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
		// Waits for the new report, 10:13, to become the top report row.
		waitFor(() -> "10:13".equals(time(list, 1)));
		shadowOf(Looper.getMainLooper()).idle(); // the layout pass after the refresh ended
		assertEquals(0, list.getAdapter().getView(0, null, list).getMeasuredHeight()); // the header row is hidden again
	}

	@Test
	public void showsLocalReportsPageByPageWhenTheBackendIsDown() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// Saved straight into the local database for this user, without going through Backend.
			reports.saveHealthReport(JsonUtil.toObj(report(i), HealthReport.class), user.getUserId());
		}
		// With the backend down, the list can only be filled from these local reports.
		backend.setDown(true);
		ListView list = historyTab();
		waitFor(() -> list.getCount() == 12);
		assertEquals("10:12", time(list, 1));
		loadMore(list);
		waitFor(() -> list.getCount() == 14);
		// Local paging also uses pages of 10, so after one more page position 10 is 10:03 and
		// position 12 is 10:01.
		assertEquals("10:03", time(list, 10));
		assertEquals("10:01", time(list, 12));
	}
}
