package com.belrevex.bloodpressure.module.usermanage;

import static com.belrevex.bloodpressure.AppTestSupport.launch;
import static com.belrevex.bloodpressure.AppTestSupport.logIn;
import static com.belrevex.bloodpressure.AppTestSupport.nextStarted;
import static com.belrevex.bloodpressure.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.bloodpressure.AppTestSupport;
import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCSharePreference;
import com.belrevex.bloodpressure.core.encrypt.MD5;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.model.user.User;
import com.belrevex.bloodpressure.module.home.LoginActivity;
import com.belrevex.bloodpressure.module.welcome.SplashActivity;

import host.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserManageActivityTest {

	private Backend backend;
	private UserMediator userMediator;

	@Before
	public void setUp() {
		backend = AppTestSupport.freshStart();
		userMediator = (UserMediator) MediatorManager.getInstance(MainApplication.Instance()).get("UserMediator");
	}

	/** The row of the user list that shows the nickname. */
	private static View row(UserManageActivity activity, String nickname) {
		ListView list = (ListView) activity.findViewById(R.id.userList);
		return waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (nickname.equals(((TextView) list.getChildAt(i).findViewById(R.id.nickname)).getText().toString())) {
					return list.getChildAt(i);
				}
			}
			return null;
		});
	}

	private Backend.Account tokenOwner() {
		return backend.userOfToken(MCSharePreference.getString("token", ""));
	}

	@Test
	public void addTwoAccountsSwitchBackDeleteTheDefaultThenAnother() throws Exception {
		User first = logIn(backend, "13800000011", "password1", "甲");
		backend.addAccount("13800000012", MD5.getMD5("password2")).nickname = "乙";
		backend.addAccount("13800000013", MD5.getMD5("password2")).nickname = "丙";
		ActivityController<UserManageActivity> controller = Robolectric.buildActivity(UserManageActivity.class).setup();
		UserManageActivity manage = controller.get();

		for (String account : new String[] { "13800000012", "13800000013" }) {
			manage.findViewById(R.id.addUserLayout).performClick();
			UserAddActivity add = launch(nextStarted(manage));
			((EditText) add.findViewById(R.id.login_account)).setText(account);
			((EditText) add.findViewById(R.id.login_password)).setText("password2");
			add.findViewById(R.id.login).performClick();
			waitFor(add::isFinishing);
			assertSame(backend.accounts.get(account), tokenOwner());
			assertEquals(backend.accounts.get(account).id, userMediator.getDefaultUserId());
		}

		controller.pause().resume();
		row(manage, "甲").findViewById(R.id.select_user).performClick();
		waitFor(manage::isFinishing);
		assertEquals(first.getUserId(), userMediator.getDefaultUserId());
		assertSame(backend.accounts.get("13800000011"), tokenOwner());

		manage = launch(new Intent(MainApplication.Instance(), UserManageActivity.class));
		manage.findViewById(R.id.next).performClick();
		row(manage, "甲").findViewById(R.id.user_delete).performClick();
		waitFor(manage::isFinishing);
		assertEquals(backend.accounts.get("13800000012").id, userMediator.getDefaultUserId()); // the first one left
		assertSame(backend.accounts.get("13800000012"), tokenOwner()); // holds its own session

		manage = launch(new Intent(MainApplication.Instance(), UserManageActivity.class));
		manage.findViewById(R.id.next).performClick();
		row(manage, "丙").findViewById(R.id.user_delete).performClick();
		assertEquals(1, userMediator.getAllUser().size());
		assertEquals(backend.accounts.get("13800000012").id, userMediator.getDefaultUserId());
	}

	@Test
	public void deletingLastAccountEndsAtLoginAndNextStartOpensLogin() throws Exception {
		logIn(backend, "13800000021", "password1", "丙");
		UserManageActivity manage = launch(new Intent(MainApplication.Instance(), UserManageActivity.class));
		manage.findViewById(R.id.next).performClick();
		row(manage, "丙").findViewById(R.id.user_delete).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(manage).getComponent().getClassName());
		assertEquals(0, userMediator.getAllUser().size());

		MCSharePreference.put("isFirstLaunchApp", false);
		SplashActivity splash = launch(new Intent(MainApplication.Instance(), SplashActivity.class));
		AppTestSupport.advance(1000);
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void logOutAsksThenOpensLogin() throws Exception {
		logIn(backend, "13800000031", "password1", "丁");
		UserManageActivity manage = launch(new Intent(MainApplication.Instance(), UserManageActivity.class));
		manage.findViewById(R.id.logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mc_dialog_right).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(manage).getComponent().getClassName());
		assertEquals(-1, userMediator.getDefaultUserId());
		assertNull(userMediator.getUser());
	}
}
