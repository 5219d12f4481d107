/*
 * Walks the forgotten-password screens against the test backend. It borrows RegisterActivityTest's
 * output capture to read the SMS code the backend prints, plus its follow and type helpers to move
 * between screens, and tearDown puts the console back. A reset is proved by logging in with the
 * new password. Unknown phones and addresses must end in the retrieve_user_inexistence toast, with
 * no code sent and no screen opened.
 */
package com.belrevex.bloodpressure.module.home;

import static com.belrevex.bloodpressure.module.home.RegisterActivityTest.follow;
import static com.belrevex.bloodpressure.module.home.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import com.belrevex.bloodpressure.AppTestSupport;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.encrypt.MD5;

import host.Backend;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RetrieveActivityTest {

	private Backend backend;

	@Before
	public void setUp() {
		backend = AppTestSupport.freshStart();
		RegisterActivityTest.captureOutput();
	}

	@After
	public void tearDown() {
		System.setOut(RegisterActivityTest.CONSOLE);
	}

	/** The retrieve screen, opened from the login screen's "forgot password". */
	private static RetrieveActivity openFromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_password).performClick();
		return follow(login);
	}

	@Test
	public void aPhoneResetLetsTheNewPasswordLogIn() {
		backend.addAccount("13900002222", MD5.getMD5("oldpass123")).nickname = "老李";
		RetrieveActivity retrieve = openFromLogin();
		type(retrieve, R.id.retrieve_telephone, "13900002222");
		retrieve.findViewById(R.id.retrieve_get_code).performClick();
		String code = RegisterActivityTest.smsCodeFor("13900002222");
		// The code has already been printed, but the background request may still be running.
		// Waiting for the pool to go idle lets its result reach the screen before the code is
		// typed and submitted.
		AppTestSupport.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		type(retrieve, R.id.retrieve_code, code);
		retrieve.findViewById(R.id.submit).performClick();

		RetrieveNewPasswordActivity newPassword = follow(retrieve);
		type(newPassword, R.id.password, "newpass123");
		type(newPassword, R.id.password_repead, "newpass123");
		newPassword.findViewById(R.id.submit).performClick();
		// Saving the new password returns to the login screen.
		assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(newPassword).getComponent().getClassName());

		// Reaching MainActivity by logging in with the new password shows that the backend kept
		// it.
		Intent next = AppTestSupport.nextStarted(LoginActivityTest.typeAndLogIn("13900002222", "newpass123"));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void anUnknownPhoneGetsNoCode() {
		RetrieveActivity retrieve = openFromLogin();
		type(retrieve, R.id.retrieve_telephone, "13900009999");
		retrieve.findViewById(R.id.retrieve_get_code).performClick();

		String unknown = retrieve.getString(R.string.retrieve_user_inexistence);
		AppTestSupport.waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
		// OUTPUT was reset in setUp, so the absence of any "SMS to" text means no code was printed
		// during this test.
		assertEquals(-1, RegisterActivityTest.OUTPUT.toString().indexOf("SMS to"));
	}

	@Test
	public void theEmailPathOpensForAKnownAddressAndRefusesAnUnknownOne() {
		backend.addAccount("known@user.com", MD5.getMD5("oldpass123"));
		RetrieveActivity retrieve = openFromLogin();
		// The email tab is used for both addresses below.
		retrieve.findViewById(R.id.retrieve_tab_email).performClick();

		type(retrieve, R.id.retrieve_email, "nobody@user.com");
		retrieve.findViewById(R.id.submit).performClick();
		String unknown = retrieve.getString(R.string.retrieve_user_inexistence);
		AppTestSupport.waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(retrieve).getNextStartedActivity());

		type(retrieve, R.id.retrieve_email, "known@user.com");
		retrieve.findViewById(R.id.submit).performClick();
		RetrieveByEmailActivity byEmail = follow(retrieve);
		String shown = ((TextView) byEmail.findViewById(R.id.retrieve_email_tips)).getText().toString();
		// The tip text is the retrieve_by_email_tips format filled in with the address.
		assertEquals(byEmail.getString(R.string.retrieve_by_email_tips, "known@user.com"), shown);

		// Going back from this screen leads to login, not to the retrieve screen.
		byEmail.onBackPressed();
		assertEquals(LoginActivity.class.getName(), shadowOf(byEmail).getNextStartedActivity().getComponent().getClassName());
	}
}
