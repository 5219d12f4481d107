/*
 * Tests user management across several accounts. Rows are added through the login form, and the
 * list is used to switch users, delete them and log out. After each step two things are compared:
 * the stored session token, resolved to its backend account, and the local default user. Row views
 * are found by nickname with polling, since the list binds its rows asynchronously. Some tests
 * rebind one row's view to another position to check that delete, select and late avatar loads act
 * on the user the row shows. One test checks that a failed add leaves the current user's scheduled
 * reminders alone.
 */
package com.belrevex.bloodpressure.module.usermanage;

import static com.belrevex.bloodpressure.AppTestSupport.launch;
import static com.belrevex.bloodpressure.AppTestSupport.logIn;
import static com.belrevex.bloodpressure.AppTestSupport.nextStarted;
import static com.belrevex.bloodpressure.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.bloodpressure.AppTestSupport;
import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.core.MCSharePreference;
import com.belrevex.bloodpressure.core.encrypt.MD5;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.SettingMediator;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.model.alarm.Alarm;
import com.belrevex.bloodpressure.model.user.User;
import com.belrevex.bloodpressure.module.home.LoginActivity;
import com.belrevex.bloodpressure.module.welcome.SplashActivity;

import host.Backend;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
		// Polls until a child row shows the nickname; the list's children exist only after the
		// list has loaded and laid out.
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
		// Resolves the token saved in preferences to its backend account. An empty default means
		// no current session.
		return backend.userOfToken(MCSharePreference.getString("token", ""));
	}

	@Test
	public void addTwoAccountsSwitchBackDeleteTheDefaultThenAnother() throws Exception {
		User first = logIn(backend, "13800000011", "password1", "甲");
		// These accounts exist only on the backend until they are added through UserAddActivity.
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
			// Each successful add switches the session and the default user to the new account.
			assertSame(backend.accounts.get(account), tokenOwner());
			assertEquals(backend.accounts.get(account).id, userMediator.getDefaultUserId());
		}

		// Reloads the list so the added users have rows.
		controller.pause().resume();
		row(manage, "甲").findViewById(R.id.select_user).performClick();
		waitFor(manage::isFinishing);
		assertEquals(first.getUserId(), userMediator.getDefaultUserId());
		assertSame(backend.accounts.get("13800000011"), tokenOwner());

		manage = launch(new Intent(MainApplication.Instance(), UserManageActivity.class));
		// Switches the list into the mode that shows each row's delete control.
		manage.findViewById(R.id.next).performClick();
		// Deletes the current default user, so the default and the session have to pass to another
		// stored user.
		row(manage, "甲").findViewById(R.id.user_delete).performClick();
		waitFor(manage::isFinishing);
		assertEquals(backend.accounts.get("13800000012").id, userMediator.getDefaultUserId()); // the first one left
		assertSame(backend.accounts.get("13800000012"), tokenOwner()); // holds its own session

		manage = launch(new Intent(MainApplication.Instance(), UserManageActivity.class));
		manage.findViewById(R.id.next).performClick();
		// Deleting a user who is not the default leaves the default untouched.
		row(manage, "丙").findViewById(R.id.user_delete).performClick();
		assertEquals(1, userMediator.getAllUser().size());
		assertEquals(backend.accounts.get("13800000012").id, userMediator.getDefaultUserId());
	}

	private static String nickname(View row) {
		return ((TextView) row.findViewById(R.id.nickname)).getText().toString();
	}

	@Test
	public void aRecycledRowDeletesAndSwitchesToTheUserItShows() throws Exception {
		logIn(backend, "13800000041", "password1", "戊");
		logIn(backend, "13800000042", "password1", "己");
		// Logged in last, this user is the default; the list order here is the order of login.
		logIn(backend, "13800000043", "password1", "庚"); // the default user
		UserManageActivity manage = launch(new Intent(MainApplication.Instance(), UserManageActivity.class));
		manage.findViewById(R.id.next).performClick();
		ListView list = manage.findViewById(R.id.userList);
		row(manage, "戊");
		// the first row's view shows the second user, as the list recycles a row
		View recycled = list.getAdapter().getView(1, list.getChildAt(0), list);
		assertEquals("己", nickname(recycled));
		recycled.findViewById(R.id.user_delete).performClick();
		assertEquals(Arrays.asList("戊", "庚"),
				userMediator.getAllUser().stream().map(User::getNickname).collect(Collectors.toList()));

		manage = launch(new Intent(MainApplication.Instance(), UserManageActivity.class));
		list = manage.findViewById(R.id.userList);
		row(manage, "庚");
		// the default user's row view shows the other user
		recycled = list.getAdapter().getView(0, list.getChildAt(1), list);
		assertEquals("戊", nickname(recycled));
		recycled.findViewById(R.id.select_user).performClick();
		waitFor(manage::isFinishing);
		assertEquals(backend.accounts.get("13800000041").id, userMediator.getDefaultUserId());
		assertSame(backend.accounts.get("13800000041"), tokenOwner());
	}

	@Test
	public void anAvatarLoadedLateShowsOnItsOwnUsersRow() throws Exception {
		File image = File.createTempFile("avatar", ".png");
		ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", image);
		// the middle user of three has an avatar; its image arrives after the rows are bound
		for (int i = 0; i < 3; i++) {
			Backend.Account account = backend.addAccount("1380000006" + i, MD5.getMD5("password1"));
			account.nickname = "用户" + i;
			// Only the middle account has a portrait, a file URI to a 30×30 image; the other two
			// have none.
			account.portrait = i == 1 ? image.toURI().toString() : "";
			// Logs each account in directly through the mediator, which stores all three as local
			// users.
			userMediator.login("1380000006" + i, "password1");
		}
		UserManageActivity manage = launch(new Intent(MainApplication.Instance(), UserManageActivity.class));
		ListView list = manage.findViewById(R.id.userList);
		// Waits for any avatar to arrive, then checks that it landed on its own user's row and not
		// on the one after it.
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (((ImageView) list.getChildAt(i).findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable) {
					return true;
				}
			}
			return false;
		});
		Drawable shown = ((ImageView) row(manage, "用户1").findViewById(R.id.avatar)).getDrawable();
		assertTrue(shown instanceof BitmapDrawable);
		assertEquals(30, ((BitmapDrawable) shown).getBitmap().getWidth());
		assertFalse(((ImageView) row(manage, "用户2").findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aFailedAddKeepsTheCurrentUsersRemindersOn() throws Exception {
		logIn(backend, "13800000051", "password1", "辛");
		backend.addAccount("13800000052", MD5.getMD5("password2"));
		SettingMediator settings = (SettingMediator) MediatorManager.getInstance(MainApplication.Instance())
				.get("SettingMediator");
		Alarm alarm = new Alarm();
		alarm.setUserId(userMediator.getDefaultUserId());
		alarm.setAlarmId(1);
		// Sets up an open reminder at 7:00 and schedules it, leaving exactly one alarm that the
		// failed add must not touch.
		alarm.setCycle(1 | 2);
		alarm.setOpen(1);
		alarm.setTime(7 * 3600 * 1000L);
		settings.addAlarm(alarm);
		settings.openAlarm(1, alarm.getCycle(), alarm.getTime());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) MainApplication.Instance().getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());

		UserAddActivity add = launch(new Intent(MainApplication.Instance(), UserAddActivity.class));
		((EditText) add.findViewById(R.id.login_account)).setText("13800000052");
		((EditText) add.findViewById(R.id.login_password)).setText("wrong-password");
		add.findViewById(R.id.login).performClick();
		// The wrong password ends in a toast; the add screen stays open and the alarm count stays
		// at 1.
		waitFor(ShadowToast::getLatestToast);
		assertFalse(add.isFinishing());
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void deletingLastAccountEndsAtLoginAndNextStartOpensLogin() throws Exception {
		logIn(backend, "13800000021", "password1", "丙");
		UserManageActivity manage = launch(new Intent(MainApplication.Instance(), UserManageActivity.class));
		manage.findViewById(R.id.next).performClick();
		row(manage, "丙").findViewById(R.id.user_delete).performClick();
		// Removing the only user goes straight to login and leaves no users stored.
		assertEquals(LoginActivity.class.getName(), nextStarted(manage).getComponent().getClassName());
		assertEquals(0, userMediator.getAllUser().size());

		MCSharePreference.put("isFirstLaunchApp", false);
		SplashActivity splash = launch(new Intent(MainApplication.Instance(), SplashActivity.class));
		// With no user stored, a non-first start from the splash screen also opens login.
		AppTestSupport.advance(1000);
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void logOutAsksThenOpensLogin() throws Exception {
		logIn(backend, "13800000031", "password1", "丁");
		UserManageActivity manage = launch(new Intent(MainApplication.Instance(), UserManageActivity.class));
		manage.findViewById(R.id.logout).performClick();
		// The dialog's right button confirms the logout, which clears the default user id to -1
		// and leaves no current user.
		ShadowDialog.getLatestDialog().findViewById(R.id.mc_dialog_right).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(manage).getComponent().getClassName());
		assertEquals(-1, userMediator.getDefaultUserId());
		assertNull(userMediator.getUser());
	}
}
