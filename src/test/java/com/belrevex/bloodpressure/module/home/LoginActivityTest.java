/*
 * Checks the login screen against the test backend, which freshStart resets before each test.
 * Accounts are seeded with the MD5 digest of the password, the same form the registration tests
 * find stored, while the screen is given the plain text. typeAndLogIn fills both fields on a
 * freshly built LoginActivity and taps log in. The tests then read the next started screen, the
 * stored userId and token, the user mediator and the latest toast.
 */
package com.belrevex.bloodpressure.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.belrevex.bloodpressure.AppTestSupport;
import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCSharePreference;
import com.belrevex.bloodpressure.core.encrypt.MD5;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.UserMediator;

import host.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private Backend backend;

	@Before
	public void setUp() {
		backend = AppTestSupport.freshStart();
	}

	/** Types the account and password into the login screen and taps log in. */
	static LoginActivity typeAndLogIn(String account, String password) {
		// Each call builds a new activity. RetrieveActivityTest also uses this helper to prove
		// that a reset password works.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	@Test
	public void logInReachesTheMainScreenAndStoresTheUser() {
		backend.addAccount("13800001111", MD5.getMD5("secret123")).nickname = "小王";

		Intent next = AppTestSupport.nextStarted(typeAndLogIn("13800001111", "secret123"));

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// -1 is the default handed to getInt, so any other value means the login stored the user's
		// id.
		int userId = MCSharePreference.getInt("userId", -1);
		assertEquals(backend.accounts.get("13800001111").id, userId);
		// The stored token must map back to the very same account object on the backend.
		assertEquals(backend.accounts.get("13800001111"),
				backend.userOfToken(MCSharePreference.getString("token", "")));
		UserMediator users = (UserMediator) MediatorManager.getInstance(MainApplication.Instance()).get("UserMediator");
		assertEquals("小王", users.getUser(userId).getNickname());
		assertEquals("13800001111", users.getUser(userId).getTelephone());
	}

	@Test
	public void aUserWithoutNicknameIsSentToSetOne() {
		backend.addAccount("a@b.com", MD5.getMD5("secret123"));

		Intent next = AppTestSupport.nextStarted(typeAndLogIn("a@b.com", "secret123"));

		assertEquals("com.belrevex.bloodpressure.module.setting.SetNickAvatarActivity", next.getComponent().getClassName());
		// The flags of this intent are pinned at exactly 1, so adding or dropping a flag where the
		// intent is built breaks this check.
		assertEquals(1, next.getFlags());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndEmptyFieldsThePrompt() {
		backend.addAccount("13800001111", MD5.getMD5("secret123"));

		LoginActivity login = typeAndLogIn("13800001111", "wrong-pass");
		String expected = login.getString(R.string.exception_name_or_password);
		// A wrong password is answered by the server, so the toast comes later and is polled for.
		// Afterwards nothing has opened and no userId is stored.
		AppTestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(-1, MCSharePreference.getInt("userId", -1));

		// A blank password is refused on the screen itself: the prompt toast is checked at once,
		// with no wait for the backend.
		typeAndLogIn("13800001111", "  ");
		assertEquals(login.getString(R.string.welcome_tip_login_null), ShadowToast.getTextOfLatestToast());
	}
}
