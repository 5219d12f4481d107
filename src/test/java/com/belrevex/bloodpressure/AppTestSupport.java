/*
 * Static helpers the Robolectric tests call in order: freshStart, usually logIn, then launch and
 * nextStarted to move between screens. waitFor polls the main looper, and settle drains AsyncTask
 * work in a test's teardown.
 */
package com.belrevex.bloodpressure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.belrevex.bloodpressure.core.encrypt.MD5;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.model.user.User;

import com.quarivio.mpcare.common.util.SDKTool;

import host.Backend;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: running the main looper while the app's background threads (AsyncTask,
 * worker threads, Volley) talk to the stand-in Backend, and following the activities it starts.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/**
	 * A fresh start for a test: the stand-in Backend, and none of the app's process-wide state kept
	 * from an earlier test (the mediators hold the database of the application they were made with).
	 * The application was created before the test started Backend, so the SDK host setting it reads
	 * at start is applied here as MainApplication.onCreate applies it.
	 */
	public static Backend freshStart() {
		// Must run before logIn, which gets a new UserMediator through
		// MediatorManager.getInstance.
		MediatorManager.clear();
		MainApplication.checkOut = false;
		Backend backend = Backend.start();
		// Read after Backend.start returns, so the host is whatever the setting is once this
		// test's backend runs.
		SDKTool.setHostUrl(System.getProperty(MainApplication.SDK_HOST_SETTING));
		return backend;
	}

	/**
	 * Gives Backend an account and logs it in through the app's own login, as LoginActivity does:
	 * token and userId stored, the user saved in t_user.
	 */
	public static User logIn(Backend backend, String account, String password, String nickname) throws Exception {
		// The account is stored with the MD5 digest of the password, while login gets the plain
		// text; nickname is set on the object that addAccount returns.
		backend.addAccount(account, MD5.getMD5(password)).nickname = nickname;
		UserMediator userMediator = (UserMediator) MediatorManager.getInstance(MainApplication.Instance())
				.get("UserMediator");
		userMediator.login(account, password);
		return userMediator.getUser();
	}

	/** Runs the main looper, in real time, until the supplier gives a non-null, non-false value. */
	public static <T> T waitFor(Supplier<T> condition) {
		// A 20-second wall-clock deadline. The condition is checked before the deadline on each
		// pass, so a value that becomes ready on the last pass still counts.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs whatever background threads have posted to the main looper before the condition
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.get();
			// Only null and Boolean.FALSE mean "not yet"; 0, an empty string or TRUE all end the
			// wait. The value is returned, which is how nextStarted gets its intent.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// Gives background threads real time to make progress between looper passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Waits until the app's AsyncTasks, and those their results start, have finished and handed their
	 * results to the main looper, so none of them ends inside the next test.
	 */
	public static void settle() {
		// AsyncTask's shared executor is a ThreadPoolExecutor on Android, and its counters show
		// whether tasks are still running.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long completed;
		do {
			// Repeats until a pass sees no task running and none completed during it. For example:
			// completed is 5, a result starts a task that finishes, the count becomes 6, so there
			// is another pass; then 6 stays 6 and the loop ends.
			completed = pool.getCompletedTaskCount();
			waitFor(() -> pool.getActiveCount() == 0);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(100); // a task that a result started is running, or done, by now
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (pool.getActiveCount() > 0 || pool.getCompletedTaskCount() != completed);
	}

	/** Advances the main looper's clock, as that much time passing on the device would. */
	public static void advance(long millis) {
		// idleFor moves the paused looper's clock forward and runs messages that fall due within
		// that span, without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for the next activity the given one starts. */
	public static Intent nextStarted(Activity activity) {
		// getNextStartedActivity takes the intent off the shadow's list, so each call waits for a
		// further start.
		return waitFor(() -> shadowOf(activity).getNextStartedActivity());
	}

	/** Creates, starts and resumes the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A launch(Intent intent) {
		try {
			// The class comes from the intent's explicit component; an intent without one throws
			// NullPointerException here.
			Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
			ActivityController<A> controller = Robolectric.buildActivity(type, intent);
			// setup() takes the activity through create, start, resume and visible, so anything
			// set up in those callbacks is in place.
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
