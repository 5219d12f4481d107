/*
 * Checks the main screen for a user who is logged in through AppTestSupport before each test. It
 * covers which of the three tab fragments is visible and what the session check does when the
 * backend is down or refuses the user. settle() waits out the AsyncTasks the screen starts, so a
 * check that would otherwise come too early sees their outcome.
 */
package com.belrevex.bloodpressure.module.home;

import static com.belrevex.bloodpressure.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.belrevex.bloodpressure.AppTestSupport;
import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import host.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String PHONE = "13800000001";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.freshStart();
		AppTestSupport.logIn(backend, PHONE, "secret12", "小明");
	}

	private MainActivity open() {
		return AppTestSupport.launch(new Intent(MainApplication.Instance(), MainActivity.class));
	}

	private boolean shown(MainActivity activity, int id) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(id);
		// A tab counts as shown when its fragment is not hidden. The fragment must exist under
		// that id.
		return !fragment.isHidden();
	}

	/** Lets the AsyncTasks started so far finish and hand their results to the main thread. */
	private static void settle() {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs its tasks one at a time and in order, so this marker runs only
		// after every task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		AppTestSupport.advance(0);
	}

	@Test
	public void opensOnTheMeasureTabAndSwitchesTabs() {
		MainActivity activity = open();
		assertTrue(shown(activity, R.id.fragement_detection));
		assertFalse(shown(activity, R.id.fragement_history));
		assertFalse(shown(activity, R.id.fragement_more));

		((RadioButton) activity.findViewById(R.id.rb_two)).performClick();
		waitFor(() -> shown(activity, R.id.fragement_history));
		assertFalse(shown(activity, R.id.fragement_detection));

		((RadioButton) activity.findViewById(R.id.rb_three)).performClick();
		waitFor(() -> shown(activity, R.id.fragement_more));
		assertFalse(shown(activity, R.id.fragement_history));
	}

	@Test
	public void sessionCheckSendsARefusedUserBackToLogin() {
		backend.setDown(true);
		MainActivity offline = open();
		// With the backend down the check fails, yet the activity keeps running: an unreachable
		// server does not log the user out.
		settle();
		assertFalse(offline.isFinishing());

		backend.setDown(false);
		// Changing the stored password makes the backend refuse the saved session. That refusal
		// must finish the activity, open login and show a toast saying why.
		backend.accounts.get(PHONE).password = "changed elsewhere";
		MainActivity activity = open();
		assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.exception_password_changed)));
	}
}
