/*
 * Walks the registration screens against the test backend, which sends no SMS but prints each code
 * to standard output. captureOutput copies System.out into OUTPUT so that smsCodeFor can read the
 * code back, and tearDown restores the console after each test. RetrieveActivityTest reuses these
 * helpers along with the follow and type shortcuts. Each flow ends by checking the account the
 * backend holds, its MD5 password and the userId and token the app stored, or else the toast that
 * refused it.
 */
package com.belrevex.bloodpressure.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.bloodpressure.AppTestSupport;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCSharePreference;
import com.belrevex.bloodpressure.core.encrypt.MD5;
import com.belrevex.bloodpressure.core.http.HTTPInterface;
import com.belrevex.bloodpressure.module.component.WebviewActivity;

import host.Backend;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * The class is named as a string, and the tests compare it with the started intent's
	 * component.
	 */
	private static final String SET_NICK = "com.belrevex.bloodpressure.module.setting.SetNickAvatarActivity";

	/** What is printed while a test runs: Backend prints each SMS code it "sends" there. */
	static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
	/**
	 * This is taken when the class loads, before any captureOutput runs, so it is the real console
	 * that tearDown puts back.
	 */
	static final PrintStream CONSOLE = System.out;

	private Backend backend;

	@Before
	public void setUp() {
		backend = AppTestSupport.freshStart();
		captureOutput();
	}

	@After
	public void tearDown() {
		System.setOut(CONSOLE);
	}

	/** Keeps what is printed from now on in OUTPUT, still showing it on the console. */
	static void captureOutput() {
		// Resetting drops what an earlier test printed, so a code or an "SMS to" line from that
		// test can't be matched.
		OUTPUT.reset();
		// The stream writes every byte to both the console and OUTPUT. Autoflush is on, so lines
		// reach OUTPUT as they are printed.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				CONSOLE.write(b);
				OUTPUT.write(b);
			}
		}, true));
	}

	/** The last SMS code Backend's output shows for the phone, once there is one. */
	static String smsCodeFor(String telephone) {
		return AppTestSupport.waitFor(() -> {
			// Each poll searches the whole output and the loop keeps the last match, so after a
			// second request the newer code wins. \R requires the line end, so a half-written line
			// isn't read. The method returns null until a matching line appears, which keeps
			// waitFor polling.
			Matcher m = Pattern.compile("SMS to " + telephone + ": code (\\d+)\\R").matcher(OUTPUT.toString());
			String code = null;
			while (m.find()) {
				code = m.group(1);
			}
			return code;
		});
	}

	/** Opens the screen the activity starts next, as the system would. */
	static <A extends Activity> A follow(Activity from) {
		// nextStarted gives the intent the activity started, and launch builds the activity it
		// names.
		return AppTestSupport.launch(AppTestSupport.nextStarted(from));
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The registration screen, opened from the login screen. */
	private static RegisterActivity openFromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		return follow(login);
	}

	/** On the phone registration screen: terms accepted and the code requested. */
	private static RegisterActivity requestCode(String telephone) {
		RegisterActivity register = openFromLogin();
		// The terms box is ticked before the code is asked for.
		register.findViewById(R.id.checkbox).performClick();
		type(register, R.id.register_account, telephone);
		register.findViewById(R.id.get_code).performClick();
		// confirm_code becomes enabled once the request has gone through, and that is what the
		// caller waits on.
		AppTestSupport.waitFor(() -> register.findViewById(R.id.confirm_code).isEnabled());
		return register;
	}

	@Test
	public void phoneRegistrationWithTheSmsCodeCreatesTheAccountAndLogsIn() {
		RegisterActivity register = requestCode("13812345678");
		type(register, R.id.msm_code, smsCodeFor("13812345678"));
		register.findViewById(R.id.confirm_code).performClick();
		type(register, R.id.password, "secret123");
		register.findViewById(R.id.register).performClick();

		Intent next = AppTestSupport.nextStarted(register);
		assertEquals(SET_NICK, next.getComponent().getClassName());
		Backend.Account account = backend.accounts.get("13812345678");
		assertEquals(MD5.getMD5("secret123"), account.password);
		assertEquals(account.id, MCSharePreference.getInt("userId", -1));
		assertEquals(account, backend.userOfToken(MCSharePreference.getString("token", "")));
	}

	@Test
	public void aWrongCodeKeepsThePasswordLockedAndAKnownPhoneIsRefused() {
		backend.addAccount("13812345678", MD5.getMD5("other1234"));
		RegisterActivity register = requestCode("13812345678");
		String code = smsCodeFor("13812345678");

		// Whichever of the two fixed codes differs from the real one is typed, so the guess is
		// always wrong.
		type(register, R.id.msm_code, code.equals("000000") ? "111111" : "000000");
		register.findViewById(R.id.confirm_code).performClick();
		assertEquals(register.getString(R.string.register_code_error), ShadowToast.getTextOfLatestToast());
		// A wrong code keeps the register button disabled.
		assertFalse(register.findViewById(R.id.register).isEnabled());

		type(register, R.id.msm_code, code);
		register.findViewById(R.id.confirm_code).performClick();
		type(register, R.id.password, "secret123");
		register.findViewById(R.id.register).performClick();
		String exists = register.getString(R.string.exception_name_exist);
		// The phone already has an account, so the backend refuses it. The toast is polled for, no
		// screen opens and the old password stays.
		AppTestSupport.waitFor(() -> exists.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(register).getNextStartedActivity());
		assertEquals(MD5.getMD5("other1234"), backend.accounts.get("13812345678").password);
	}

	@Test
	public void emailRegistrationCreatesTheAccountAndLogsIn() {
		RegisterActivity register = openFromLogin();
		register.findViewById(R.id.next).performClick();
		RegisterEmailActivity email = follow(register);
		type(email, R.id.register_account, "new@user.com");
		type(email, R.id.register_password, "secret123");
		email.findViewById(R.id.submit).performClick();
		// Submitting before the terms box is ticked only shows the prompt.
		assertEquals(email.getString(R.string.register_tip_not_agreed), ShadowToast.getTextOfLatestToast());

		email.findViewById(R.id.checkbox).performClick();
		email.findViewById(R.id.submit).performClick();

		assertEquals(SET_NICK, AppTestSupport.nextStarted(email).getComponent().getClassName());
		Backend.Account account = backend.accounts.get("new@user.com");
		assertEquals(MD5.getMD5("secret123"), account.password);
		assertEquals(account.id, MCSharePreference.getInt("userId", -1));
	}

	@Test
	public void theTermsLinkOpensTheClausePage() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.clause).performClick();
		WebviewActivity page = follow(register);

		assertEquals(register.getString(R.string.register_clause), ((TextView) page.findViewById(R.id.title)).getText());
		// The clause page shows the clause title and loads HTTPInterface.URL_CLAUSE in its
		// WebView.
		assertEquals(HTTPInterface.URL_CLAUSE, shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
