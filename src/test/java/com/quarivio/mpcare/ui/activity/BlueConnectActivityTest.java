/*
 * Exercises the measuring screen and its Bluetooth link under Robolectric, with StandInCuff
 * answering on MAC and the Backend from AppTestSupport.freshStart taking the SDK reports. Each
 * test enables BLE and sets the SDK third id before it launches anything, and tearDown clears the
 * id again. Time moves through runUntil, which idles the main looper in 200 ms steps until a
 * condition holds, or through AppTestSupport.advance for fixed spans. The screen's scan, connect
 * and retry timers and the cuff's replies all run on that clock. bleLink and deliverAsAndroid
 * drive BluetoothOperationAPI directly and record the states it reports, so the order of link
 * events can be checked.
 */
package com.quarivio.mpcare.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.bloodpressure.AppTestSupport;
import com.belrevex.bloodpressure.module.detectiondetails.DetectionDetailsActivity;
import com.belrevex.bloodpressure.module.home.MainActivity;
import com.quarivio.bluetooth.BluetoothState;
import com.quarivio.bluetoothapi.BluetoothOperationAPI;
import com.quarivio.bluetoothapi.BluetoothStateCallback;
import com.quarivio.mpcare.R;
import com.quarivio.mpcare.bean.Member;
import com.quarivio.mpcare.ui.activity.base.BaseActivity;
import com.quarivio.mpcare.ui.view.HoloCircularProgressBar;

import host.Backend;
import host.StandInCuff;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BlueConnectActivityTest {

	/**
	 * The one address every cuff, stored pairing and GATT lookup in these tests uses.
	 */
	private static final String MAC = "00:11:22:33:AA:BB";

	private Backend backend;

	@Before
	public void setUp() {
		backend = AppTestSupport.freshStart();
		// behind the merchant-key check: the member id the SDK's tenant/user answer would set
		BaseActivity.setThirdId("sdk-member-7");
		// BLE is on by default; the classic-link test turns it off again.
		bluetoothLe(true);
	}

	@After
	public void tearDown() {
		BaseActivity.setThirdId(null);
	}

	@Test
	public void measureTabMeasuresWithTheCuffAndMainActivityGetsTheReport() throws Exception {
		AppTestSupport.logIn(backend, "13800000001", "secret1", "小王");
		StandInCuff cuff = new StandInCuff("DVN-BP01", MAC);
		cuff.systolic = 138;
		cuff.diastolic = 86;
		cuff.pulse = 130; // over 127: read as a signed byte it came out negative
		cuff.preparedWrites = true; // the app begins a reliable write for each command, as Android writes it
		cuff.switchOn();
		ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		// Clicking main_btn2 makes MainActivity start the measuring screen. The intent is taken
		// and launched here, and MainActivity is paused and stopped as it would be once covered.
		mainScreen.get().findViewById(com.belrevex.bloodpressure.R.id.main_btn2).performClick();
		Intent measure = AppTestSupport.nextStarted(mainScreen.get());
		mainScreen.pause().stop();
		BlueConnectActivity screen = AppTestSupport.launch(measure);
		runUntil(screen::isFinishing);

		// A full progress ring and a single GATT show the whole measurement ran over one
		// connection.
		assertEquals(1f, ((HoloCircularProgressBar) screen.findViewById(R.id.blue_test_progressbar)).getProgress(), 0);
		assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().size());
		// The report is filed under 10001, the same id the details screen is later opened with.
		Map<String, Object> report = backend.sdkReports.get("10001");
		assertEquals("sdk-member-7", report.get("memberId"));
		// The pair is stored diastolic first, then systolic.
		assertEquals("86,138", report.get("bloodPressure"));
		// 130 arrives as 130, not as a negative number.
		assertEquals(130, report.get("pulse"));
		// Hands the finished screen's result code and intent back to MainActivity, as if the
		// screen had returned to it.
		shadowOf(mainScreen.get()).receiveResult(measure, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Intent details = AppTestSupport.nextStarted(mainScreen.get());
		assertEquals(DetectionDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("10001", details.getStringExtra("reportId"));
		// the stored report is synced to the app backend, whose answer refreshes the history tab
		ListView history = mainScreen.get().findViewById(com.belrevex.bloodpressure.R.id.history_list);
		AppTestSupport.waitFor(() -> history.getCount() == 3);
	}

	@Test
	public void retryAfterTheLinkDropsInThePulsePhaseMeasuresThePressuresAgain() throws Exception {
		StandInCuff cuff = new StandInCuff("DVN-BP01", MAC);
		cuff.systolic = 138;
		cuff.diastolic = 86;
		cuff.switchOn();
		BlueConnectActivity screen = AppTestSupport.launch(measureIntent());
		HoloCircularProgressBar progress = screen.findViewById(R.id.blue_test_progressbar);
		runUntil(() -> progress.getProgress() > 0.6f); // into the pulse phase
		shadowOf(lastGatt()).notifyDisconnection(MAC); // the link drops
		// Waits until the showing dialog is the retry dialog with the connect_false text.
		runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& screen.getString(R.string.connect_false).equals(text(ShadowDialog.getLatestDialog(), R.id.yes_no_text)));
		cuff.systolic = 121; // the retry measures the arm anew
		cuff.diastolic = 79;
		// leftBtn restarts the measurement from the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.leftBtn).performClick();
		runUntil(screen::isFinishing);

		// The stored pair is the retry's 121 and 79, so the pressures were measured again rather
		// than kept from the dropped attempt.
		assertEquals("79,121", backend.sdkReports.get("10001").get("bloodPressure"));
	}

	@Test
	public void aReportThatReturnsAfterTheScreenIsDestroyedStillClosesIt() throws Exception {
		new StandInCuff("DVN-BP01", MAC).switchOn();
		ActivityController<BlueConnectActivity> controller = Robolectric.buildActivity(BlueConnectActivity.class, measureIntent()).setup();
		BlueConnectActivity screen = controller.get();
		synchronized (backend.sdkReports) { // the SDK host holds its answer until the screen is gone
			// Destroys the screen only once the dialog holding init_spinny is up, while the
			// backend's answer is still held by the lock.
			runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.init_spinny) != null);
			controller.pause().stop().destroy();
		}
		// Leaving the synchronized block releases the answer; the destroyed screen must still
		// finish on it.
		runUntil(screen::isFinishing);

		// The result's reportjson carries the backend's reply with its code 2000.
		assertEquals(2000, new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("reportjson")).getInt("code"));
	}

	@Test
	public void startingAgainWhileConnectingWaitsOutTheNewAttempt() {
		// A stored pairing, name and address joined by '#', makes the screen connect straight to
		// that cuff instead of scanning.
		RuntimeEnvironment.getApplication().getSharedPreferences("last_bluetooth_mac_address_new", 0).edit()
				.putString(BlueConnectActivity.MAC, "DVN-BP01#" + MAC).commit(); // met before, out of range now
		BlueConnectActivity screen = AppTestSupport.launch(measureIntent());
		// The restart comes 5000 ms into the first attempt.
		AppTestSupport.advance(5000);
		screen.findViewById(R.id.blue_test_switch).performClick(); // start again while the first attempt runs
		AppTestSupport.advance(6000);
		// At 11000 ms the first attempt's timer, had it still been running, would have ended and
		// started a scan. None has started, so restarting cancelled it.
		assertEquals(0, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
		// By 15500 ms, 10.5 s after the restart, the new attempt has run out.
		AppTestSupport.advance(4500);
		// the second attempt timed out: the screen looks for the cuff
		assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
	}

	@Test
	public void aScanStartedAgainRunsItsFullTimeAndEndsOnce() {
		List<Integer> states = new ArrayList<>();
		BluetoothOperationAPI link = bleLink(states);
		// Calls scanBTDevice twice: a second call at 5000 ms starts the scan's time over. At 11000
		// ms nothing has ended and only one callback is registered. By 25000 ms the scan has
		// reported state 4 exactly once and removed its callback.
		link.scanBTDevice();
		AppTestSupport.advance(5000);
		link.scanBTDevice();
		AppTestSupport.advance(6000);
		assertEquals(Collections.emptyList(), states);
		assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
		AppTestSupport.advance(14000);
		assertEquals(Arrays.asList(4), states);
		assertEquals(0, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
	}

	@Test
	public void aLinkLostAfterDisconnectingAndConnectingAgainIsReported() {
		new StandInCuff("DVN-BP01", MAC).switchOn();
		List<Integer> states = new ArrayList<>();
		BluetoothOperationAPI link = bleLink(states);
		link.connection(MAC);
		AppTestSupport.advance(500);
		// The first GATT's events are delayed as on Android, so closing it in toDisconnected sends
		// nothing back late.
		deliverAsAndroid(lastGatt()); // the link the app closes
		link.toDisconnected();
		link.connection(MAC);
		AppTestSupport.advance(500);
		shadowOf(lastGatt()).notifyDisconnection(MAC); // the cuff goes out of range
		AppTestSupport.advance(100);

		// Each connection reports 1, and only the second link's loss reports 3; the closed first
		// GATT adds nothing.
		assertEquals(Arrays.asList(1, 1, 3), states);
	}

	@Test
	public void withNoCuffInRangeTheScanEndsInTheRetryDialog() {
		BlueConnectActivity screen = AppTestSupport.launch(measureIntent());
		// 10500 ms outlasts a scan that finds no cuff, leaving the retry dialog up.
		AppTestSupport.advance(10500);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(screen.getString(R.string.connect_false), text(dialog, R.id.yes_no_text));
		dialog.findViewById(R.id.leftBtn).performClick();
		// Retrying registers exactly one new scan.
		assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
	}

	@Test
	public void aCuffErrorShowsItsMessage() throws Exception {
		StandInCuff cuff = new StandInCuff("DVN-BP01", MAC);
		// Error 2 from the cuff is shown with the body_move text.
		cuff.error = 2;
		cuff.switchOn();
		BlueConnectActivity screen = AppTestSupport.launch(measureIntent());
		String bodyMove = screen.getString(R.string.body_move);
		runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& bodyMove.equals(text(ShadowDialog.getLatestDialog(), R.id.yes_no_text)));
	}

	@Test
	public void withoutTheSdkMemberIdTheScreenClosesWith1016() throws Exception {
		// Without the third id the screen finishes during launch itself, putting code 1016 in
		// errorjson.
		BaseActivity.setThirdId(null);
		BlueConnectActivity screen = AppTestSupport.launch(measureIntent());

		assertTrue(screen.isFinishing());
		assertEquals(1016, new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("errorjson")).getInt("code"));
	}

	@Test
	public void withoutBleTheClassicLinkPairsAndThePhoneCalculatesThePressures() throws Exception {
		// With BLE off the screen goes over the classic link and must pair, which the bond state
		// below confirms.
		bluetoothLe(false);
		StandInCuff cuff = new StandInCuff("DVN-BP02", MAC);
		cuff.version = 769;
		cuff.systolic = 150;
		cuff.diastolic = 95;
		cuff.pulse = 66;
		cuff.switchOn();
		BlueConnectActivity screen = AppTestSupport.launch(measureIntent());
		runUntil(screen::isFinishing);

		assertEquals(BluetoothDevice.BOND_BONDED, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).getBondState());
		JSONObject data = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("reportjson")).getJSONObject("data");
		String[] pressures = data.getString("bloodPressure").split(",");
		// The phone works the pressures out itself, so they may differ from the cuff's values by
		// up to 2; the pulse must match exactly.
		assertEquals(95, Integer.parseInt(pressures[0]), 2);
		assertEquals(150, Integer.parseInt(pressures[1]), 2);
		assertEquals(66, data.getInt("pulse"));
	}

	/** What the measure tab sends (DetectionFragment.gotoCheck). */
	private static Intent measureIntent() {
		Member member = new Member();
		member.thirdId = "1";
		member.thirdName = "血压管家";
		member.height = "172";
		member.weight = "66";
		member.age = "45";
		member.sex = "1";
		return new Intent(RuntimeEnvironment.getApplication(), BlueConnectActivity.class).putExtra("memberinfo", member);
	}

	/** The BLE link as the measuring screen makes it, reporting its states to the list. */
	private static BluetoothOperationAPI bleLink(List<Integer> states) {
		BluetoothState.mDevicesIsSupportBle = true;
		return new BluetoothOperationAPI(RuntimeEnvironment.getApplication(), new BluetoothStateCallback() {
			@Override
			public void btStateCallback(int state, Map<Object, Object> data) {
				// Only states are recorded; UI notifications are dropped.
				states.add(state);
			}

			@Override
			public void notifyUICallback(int event, int param, byte[] data) {
			}
		});
	}

	private static BluetoothGatt lastGatt() {
		List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts();
		// The newest GATT is the current link; closed ones stay earlier in the shadow's list.
		return gatts.get(gatts.size() - 1);
	}

	/**
	 * Android hands a GATT's connection events to the app later, from the Bluetooth stack, and none
	 * once the app has closed that GATT; the shadow calls back at once, even inside disconnect().
	 * Only connection events are passed on: nothing else happens on that GATT here.
	 */
	private static void deliverAsAndroid(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		BluetoothGattCallback callback = shadow.getGattCallback();
		// The replacement posts each connection event to the main looper and drops it if the GATT
		// was closed by then.
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				new Handler(Looper.getMainLooper()).post(() -> {
					if (!shadow.isClosed()) {
						callback.onConnectionStateChange(g, status, newState);
					}
				});
			}
		});
	}

	private static void bluetoothLe(boolean on) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, on);
	}

	private static String text(Dialog dialog, int id) {
		TextView view = dialog.findViewById(id);
		// Gives null when the dialog lacks that view, so a check aimed at another dialog keeps
		// waiting instead of throwing.
		return view == null ? null : view.getText().toString();
	}

	/** Runs the main looper's clock (the cuff's and the screen's timing) until the condition holds. */
	private static void runUntil(BooleanSupplier condition) throws InterruptedException {
		// A wall-clock limit of 120 s; each pass moves the looper's clock 200 ms, far faster than
		// real time.
		long end = System.currentTimeMillis() + 120000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			// The brief sleep lets work on other threads run and post back to the main looper.
			Thread.sleep(1);
		}
	}
}
