/*
 * Checks the more tab of the main screen: the user shown in its header, the voice switch, the
 * about pages and the update check. open() logs an account in on the test backend, launches
 * MainActivity and taps rb_three to reach the tab. touch() drives the custom SwitchButton with raw
 * touch events. voiceOn() reads the stored voice setting and asserts that the SDK's voice prompt
 * state agrees with it.
 */
package com.belrevex.bloodpressure.module.more;

import static com.belrevex.bloodpressure.AppTestSupport.nextStarted;
import static com.belrevex.bloodpressure.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrevex.bloodpressure.AppTestSupport;
import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCSharePreference;
import com.belrevex.bloodpressure.core.http.HTTPInterface;
import com.belrevex.bloodpressure.model.setting.AppVersion;
import com.belrevex.bloodpressure.module.component.SwitchButton;
import com.belrevex.bloodpressure.module.component.WebviewActivity;
import com.belrevex.bloodpressure.module.home.MainActivity;
import com.quarivio.mpcare.common.util.SDKTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Backend;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

	private Backend backend;

	@Before
	public void setUp() {
		backend = AppTestSupport.freshStart();
	}

	private MainActivity open(String account) throws Exception {
		AppTestSupport.logIn(backend, account, "secret12", "小红");
		MainActivity activity = AppTestSupport.launch(new Intent(MainApplication.Instance(), MainActivity.class));
		// rb_three selects the more tab, whose views the tests then find through the activity.
		activity.findViewById(R.id.rb_three).performClick();
		return activity;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A finger put down at x and lifted at toX. */
	private static void touch(View view, float x, float toX) {
		long t = SystemClock.uptimeMillis();
		// The down, move and up events share one row at y 5 and come 50 ms apart. When x equals
		// toX this is a tap; otherwise it is a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 5, 0));
	}

	private static boolean voiceOn(MainActivity activity) {
		// The stored preference defaults to true, so voice counts as on until the switch turns it
		// off.
		boolean on = MCSharePreference.getBoolean("voice_switch", true);
		assertEquals(on, SDKTool.getVoicePromptState(activity));
		return on;
	}

	@Test
	public void headerShowsTheLoggedInUser() throws Exception {
		MainActivity activity = open("13800000002");
		assertEquals("小红", text(activity.getWindow().getDecorView(), R.id.nickname));
		assertEquals("13800000002", text(activity.getWindow().getDecorView(), R.id.account));

		// Clearing the backend's accounts leaves only the email account for the second log-in, and
		// the header must then show the address as the account.
		backend.accounts.clear();
		activity = open("hong@example.com");
		assertEquals("hong@example.com", text(activity.getWindow().getDecorView(), R.id.account));
	}

	@Test
	public void voiceSwitchFlipsAndPersists() throws Exception {
		MainActivity activity = open("13800000003");
		SwitchButton voice = (SwitchButton) activity.findViewById(R.id.switch_voice);
		assertTrue(voice.isChecked());
		// A tap at one point flips the switch from on to off, and both the preference and the SDK
		// state follow.
		touch(voice, 10, 10);
		assertFalse(voice.isChecked());
		assertFalse(voiceOn(activity));

		// A fresh MainActivity reads the stored off state back into the switch.
		activity = AppTestSupport.launch(new Intent(activity, MainActivity.class));
		assertFalse(((SwitchButton) activity.findViewById(R.id.switch_voice)).isChecked());
	}

	@Test
	public void switchTellsOnlyOfTheUsersChanges() throws Exception {
		MainActivity activity = open("13800000004");
		SwitchButton voice = (SwitchButton) activity.findViewById(R.id.switch_voice);
		// Changes made in code, by setChecked and then runnning, leave the switch checked and the
		// stored voice state still on.
		voice.setChecked(false);
		voice.runnning();
		assertTrue(voice.isChecked());
		assertTrue(voiceOn(activity));

		// An unclickable switch ignores a tap.
		voice.setClickable(false);
		touch(voice, 10, 10);
		assertTrue(voice.isChecked());

		voice.setClickable(true);
		// Dragging from 5 px short of the right edge to x 5 turns voice off, and the reverse drag
		// turns it on again.
		touch(voice, voice.getWidth() - 5, 5);
		assertFalse(voiceOn(activity));
		touch(voice, 5, voice.getWidth() - 5);
		assertTrue(voiceOn(activity));

		// With sliding turned off, the rightward drag no longer counts as a slide. As the off
		// result shows, it is handled like a tap that flips the switch.
		voice.setSlidable(false);
		touch(voice, 5, voice.getWidth() - 5);
		assertFalse(voiceOn(activity));
	}

	@Test
	public void aboutShowsTheVersionAndOpensBothPages() throws Exception {
		MainActivity activity = open("13800000005");
		activity.findViewById(R.id.about_us).performClick();
		AboutActivity about = AppTestSupport.launch(nextStarted(activity));
		assertEquals("版本 1.0", text(about.getWindow().getDecorView(), R.id.about_version));

		// Each link on the about screen opens WebviewActivity loading an HTTPInterface URL: first
		// the site, then the download page.
		about.findViewById(R.id.about_site).performClick();
		WebviewActivity site = AppTestSupport.launch(nextStarted(about));
		assertEquals(HTTPInterface.WWW_LEPAO_COM,
				shadowOf((WebView) site.findViewById(R.id.webview)).getLastLoadedUrl());

		about.findViewById(R.id.about_download).performClick();
		WebviewActivity download = AppTestSupport.launch(nextStarted(about));
		assertEquals(HTTPInterface.URL_DOWNLOAD,
				shadowOf((WebView) download.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void checkForUpdateFollowsWhatBackendOffers() throws Exception {
		MainActivity activity = open("13800000006");
		activity.findViewById(R.id.check_update).performClick();
		// The lambda answers null until the latest dialog is an MCDialog. That keeps waitFor
		// polling, and waitFor then returns the dialog.
		Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.belrevex.bloodpressure.core.mcdialog.MCDialog
				? ShadowDialog.getLatestDialog() : null);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.common_no_update), text(dialog.getWindow().getDecorView(), R.id.mc_dialog_message));

		// Raising the offered version code to 7 makes the check open UpdateTipDialogActivity, with
		// the offered AppVersion carried as an extra.
		backend.offeredVersionCode = 7;
		activity.findViewById(R.id.check_update).performClick();
		Intent prompt = nextStarted(activity);
		assertEquals(UpdateTipDialogActivity.class.getName(), prompt.getComponent().getClassName());
		assertEquals(7, ((AppVersion) prompt.getSerializableExtra("appVersion")).getVersionCode());

		backend.setDown(true);
		// Clearing the toasts first ensures that the network error toast checked below comes from
		// this last tap.
		ShadowToast.reset();
		activity.findViewById(R.id.check_update).performClick();
		waitFor(() -> activity.getString(R.string.exception_network).equals(ShadowToast.getTextOfLatestToast()));
	}
}
