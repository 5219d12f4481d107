/*
 * Drives the splash screen under Robolectric and checks where each kind of start leads: the first
 * launch to the guide and from its last page to login, later launches to login or to the update
 * prompt, and the prompt's result back into the splash screen. Each test begins from
 * AppTestSupport.freshStart, and tests change the Backend it returns before launching. startAgain
 * clears the first-launch flag so that a start takes the later-launch path. In the forced-update
 * test, declining returns result code 9, and the splash screen answers that code by finishing
 * without starting anything.
 */
package com.belrevex.bloodpressure.module.welcome;

import static com.belrevex.bloodpressure.AppTestSupport.advance;
import static com.belrevex.bloodpressure.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belrevex.bloodpressure.AppTestSupport;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCSharePreference;
import com.belrevex.bloodpressure.model.setting.AppVersion;
import com.belrevex.bloodpressure.module.home.LoginActivity;
import com.belrevex.bloodpressure.module.more.UpdateTipDialogActivity;

import host.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Holds the offered version and forced flag that the update check reads; setUp replaces it, so
	 * no test sees another test's offer.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		backend = AppTestSupport.freshStart();
	}

	/**
	 * Starts the splash screen as a returning user and returns the intent it launches once its
	 * fade-in is over.
	 */
	private Intent startAgain() {
		// Without this write the screen treats the start as a first launch and opens
		// FirstGuideActivity instead.
		MCSharePreference.put("isFirstLaunchApp", false);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// The fade-in runs first; the update check then has 800 ms before the timer moves on.
		View root = splash.findViewById(R.id.splash_root);
		// Steps the clock 10 ms at a time; a root that has no animation skips the loop entirely.
		while (root.getAnimation() != null && !root.getAnimation().hasEnded()) {
			advance(10);
		}
		return nextStarted(splash);
	}

	@Test
	public void firstStartShowsGuideOnceAndItsLastPageLeadsToLogin() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(FirstGuideActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		// The default of true makes this fail if the flag was never written, so it proves the
		// first start stored false.
		assertFalse(MCSharePreference.getBoolean("isFirstLaunchApp", true));

		FirstGuideActivity guide = Robolectric.setupActivity(FirstGuideActivity.class);
		View start = guide.findViewById(R.id.btn_rightnow);
		// The start button stays hidden until the pager is moved to index 2 below.
		assertEquals(View.INVISIBLE, start.getVisibility());
		((ViewPager) guide.findViewById(R.id.buyingguide)).setCurrentItem(2);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
	}

	@Test
	public void laterStartWithoutStoredUserOpensLogin() {
		assertEquals(LoginActivity.class.getName(), startAgain().getComponent().getClassName());
	}

	@Test
	public void newerVersionOnBackendOpensUpdatePrompt() {
		// An offered code of 2 counts as newer than the installed build, so the prompt opens with
		// an AppVersion extra carrying the new version name.
		backend.offeredVersionCode = 2;
		Intent prompt = startAgain();
		assertEquals(UpdateTipDialogActivity.class.getName(), prompt.getComponent().getClassName());
		assertEquals("1.2", ((AppVersion) prompt.getSerializableExtra("appVersion")).getNewVersion());
	}

	@Test
	public void decliningForcedUpdateQuitsAndDecliningOtherContinues() {
		backend.offeredVersionCode = 2;
		// Marking the offer as forced makes declining return result code 9 rather than a plain
		// cancel.
		backend.forcedUpdate = 1;
		Intent promptIntent = startAgain();
		UpdateTipDialogActivity prompt = AppTestSupport.launch(promptIntent);
		prompt.findViewById(R.id.update_later).performClick();
		assertEquals(9, shadowOf(prompt).getResultCode());

		// A fresh splash screen is handed the prompt's result as though it had launched it; code 9
		// must finish it and start nothing.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(splash).receiveResult(promptIntent, 9, null);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());

		SplashActivity other = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Any other result, here a cancel, lets the start continue to login.
		shadowOf(other).receiveResult(promptIntent, Activity.RESULT_CANCELED, null);
		assertEquals(LoginActivity.class.getName(), nextStarted(other).getComponent().getClassName());
	}
}
