/*
 * Tests the profile screen in its register and modify modes against a fake backend. Input goes
 * through real touch drags on the wheel pickers and clicks on the rows that open them. Each save
 * is checked both on the backend account and in the local user store. The avatar path runs from
 * the gallery pick through cropping and upload, to the header shown on the main screen. Gallery, a
 * stub content provider, feeds chosen cursors into the pick handling to cover picks that carry no
 * file path.
 */
package com.belrevex.bloodpressure.module.setting;

import static com.belrevex.bloodpressure.AppTestSupport.launch;
import static com.belrevex.bloodpressure.AppTestSupport.logIn;
import static com.belrevex.bloodpressure.AppTestSupport.nextStarted;
import static com.belrevex.bloodpressure.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.bloodpressure.AppTestSupport;
import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.mediator.MediatorManager;
import com.belrevex.bloodpressure.mediator.UserMediator;
import com.belrevex.bloodpressure.model.user.User;
import com.belrevex.bloodpressure.module.component.cropview.CropImageActivity;
import com.belrevex.bloodpressure.module.component.CircleImageView;
import com.belrevex.bloodpressure.module.component.wheel.WheelView;
import com.belrevex.bloodpressure.module.home.MainActivity;
import com.belrevex.bloodpressure.util.TimeUtil;

import host.Backend;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetNickAvatarActivityTest {

	/**
	 * A fresh backend for each test, also used to read accounts back and to simulate an outage.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		backend = AppTestSupport.freshStart();
	}

	/** Drags the wheel by the given number of items (up is positive: later items). */
	static void drag(WheelView wheel, int items) {
		// Taken as one item's height, which assumes five rows are visible.
		int h = wheel.getHeight() / 5;
		long t = SystemClock.uptimeMillis();
		float y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The finger moves in half-item steps, 2×|items| events, then lifts exactly items×h away.
		// A negative count moves the finger down, toward earlier items.
		for (int i = 1; i <= Math.abs(items) * 2; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - Integer.signum(items) * i * h / 2f, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y - items * h, 0));
	}

	private static void clickRow(SetNickAvatarActivity activity, int valueId) {
		((View) activity.findViewById(valueId).getParent()).performClick();
	}

	@Test
	public void newUserSavesProfileToBackendAndLocalUser() throws Exception {
		// An empty nickname, so the first press of next fails validation.
		User user = logIn(backend, "13800000001", "password1", "");
		SetNickAvatarActivity activity = launch(new Intent(MainApplication.Instance(), SetNickAvatarActivity.class)
				.setFlags(SetNickAvatarActivity.FROM_REGISTER));

		activity.findViewById(R.id.next).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.nickname)).setText("小明");
		activity.findViewById(R.id.sex_man).performClick();
		clickRow(activity, R.id.birthday);
		// From the starting date 1990-01-01 (seen in the last test), year −5, month +4 and day +19
		// give 1985-05-20, as asserted below.
		drag((WheelView) activity.findViewById(R.id.year), -5);
		drag((WheelView) activity.findViewById(R.id.month), 4);
		drag((WheelView) activity.findViewById(R.id.day), 19);
		activity.findViewById(R.id.submit).performClick();
		clickRow(activity, R.id.height);
		// Ten items up reaches 175 and twenty up reaches 70, so the wheels start at 165 and 50.
		drag((WheelView) activity.findViewById(R.id.ZHeight), 10);
		activity.findViewById(R.id.submit_height).performClick();
		clickRow(activity, R.id.weight);
		drag((WheelView) activity.findViewById(R.id.ZWeight), 20);
		activity.findViewById(R.id.submit_weight).performClick();
		assertEquals("1985-05-20", ((TextView) activity.findViewById(R.id.birthday)).getText().toString());
		activity.findViewById(R.id.next).performClick();

		assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		// Both the backend and the local user hold the parsed date plus a fixed 28800000 ms, so
		// the expected value adds the same amount.
		long birthday = TimeUtil.convert2long("1985-05-20", "yyyy-MM-dd") + 28800000L;
		Backend.Account account = backend.accounts.get("13800000001");
		assertEquals("小明", account.nickname);
		// Choosing sex_man is stored as code 1 in both places.
		assertEquals(1, account.genderCode);
		assertEquals(birthday, account.birthday);
		assertEquals(175, account.height);
		assertEquals(70, account.weight);
		User stored = ((UserMediator) MediatorManager.getInstance(activity).get("UserMediator"))
				.getUser(user.getUserId());
		assertEquals("小明", stored.getNickname());
		assertEquals(1, stored.getSex());
		assertEquals(birthday, stored.getBirthday());
		assertEquals(175, stored.getHeight());
		assertEquals(70, stored.getWeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the app
	public void avatarFromGalleryIsCroppedUploadedAndShownInMoreHeader() throws Exception {
		logIn(backend, "13800000002", "password2", "小红");
		MainActivity main = launch(new Intent(MainApplication.Instance(), MainActivity.class));
		main.findViewById(R.id.account_info_layout).performClick();
		ShadowActivity.IntentForResult profileIntent = shadowOf(main).getNextStartedActivityForResult();
		// Opened from the main screen for a result, so the finished profile can be handed back to
		// main at the end.
		SetNickAvatarActivity activity = launch(profileIntent.intent);

		activity.findViewById(R.id.avatar).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.avatar_choose_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = File.createTempFile("picture", ".png");
		// A 400×300 image, not square, so the square check after cropping has something to prove.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		ShadowActivity.IntentForResult cropIntent = shadowOf(activity).getNextStartedActivityForResult();
		// A file URI resolves straight to its path, which is passed to the crop screen.
		assertEquals(picture.getAbsolutePath(), cropIntent.intent.getStringExtra("path"));
		CropImageActivity crop = launch(cropIntent.intent);
		crop.findViewById(R.id.next).performClick();
		Intent cropped = shadowOf(crop).getResultIntent();
		BufferedImage square = ImageIO.read(new File(cropped.getStringExtra("path")));
		// Cropping produces a square image whose path comes back in the result.
		assertEquals(square.getWidth(), square.getHeight());

		// The first delivery of the crop result meets a failing backend and must only show the
		// failure toast; the second delivery, with the backend back up, loads the avatar.
		backend.setDown(true);
		shadowOf(activity).receiveResult(cropIntent.intent, Activity.RESULT_OK, cropped);
		waitFor(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
		backend.setDown(false);
		shadowOf(activity).receiveResult(cropIntent.intent, Activity.RESULT_OK, cropped);
		waitFor(() -> ((CircleImageView) activity.findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);
		// Opens each picker and confirms its current value before next.
		for (int[] picker : new int[][] { { R.id.birthday, R.id.submit }, { R.id.height, R.id.submit_height },
				{ R.id.weight, R.id.submit_weight } }) {
			clickRow(activity, picker[0]);
			activity.findViewById(picker[1]).performClick();
		}
		activity.findViewById(R.id.next).performClick();
		waitFor(activity::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String url = backend.accounts.get("13800000002").portrait;
		// The uploaded portrait URL must serve exactly the cropped file's bytes.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(cropped.getStringExtra("path")).toPath()), in.readAllBytes());
		}
		assertEquals(url, ((UserMediator) MediatorManager.getInstance(activity).get("UserMediator")).getUser().getAvatar());
		// Handing the result back makes main refresh its header name and load the new avatar.
		shadowOf(main).receiveResult(profileIntent.intent, Activity.RESULT_OK, null);
		assertEquals("小红", ((TextView) main.findViewById(R.id.nickname)).getText().toString());
		waitFor(() -> ((CircleImageView) main.findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);
	}

	/** A gallery whose provider answers each query with the cursor the test gives it. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so the test can set it before the provider instance answers. Every query returns
		 * it whatever the arguments.
		 */
		static Cursor answer;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return answer;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aGalleryPickWithoutAFilePathFindsNoPicture() throws Exception {
		logIn(backend, "13800000004", "password4", "小丽");
		SetNickAvatarActivity activity = launch(new Intent(MainApplication.Instance(), SetNickAvatarActivity.class)
				.setFlags(SetNickAvatarActivity.FROM_MODIFY));
		// Registers Gallery under the authority used in the content URIs below.
		Robolectric.setupContentProvider(Gallery.class, "gallery.example");
		activity.findViewById(R.id.avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.avatar_choose_photo).performClick();
		// This consumes the pick intent, so a later null from getNextStartedActivityForResult
		// means no crop screen was started.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();

		MatrixCursor withoutPathColumn = new MatrixCursor(new String[] { MediaStore.Images.Media.DISPLAY_NAME });
		withoutPathColumn.addRow(new Object[] { "picture.png" });
		// Two ways to lack a path: a DATA column with no rows, and a row without a DATA column.
		// Both must end in the not-found toast.
		for (MatrixCursor answer : new MatrixCursor[] { new MatrixCursor(new String[] { MediaStore.Images.Media.DATA }),
				withoutPathColumn }) {
			Gallery.answer = answer;
			// Clears the toast left by the previous round so the assertion sees this round's
			// toast.
			ShadowToast.reset();
			shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://gallery.example/images/1")));
			assertEquals(activity.getString(R.string.profile_photo_notfound), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivityForResult());
			// The pick handling must close the cursor it received, even on the failing path.
			assertTrue(answer.isClosed());
		}
	}

	@Test
	public void birthdayDaysFollowMonthAndLeapYearAndHeightWheelWraps() throws Exception {
		logIn(backend, "13800000003", "password3", "小刚");
		SetNickAvatarActivity activity = launch(new Intent(MainApplication.Instance(), SetNickAvatarActivity.class)
				.setFlags(SetNickAvatarActivity.FROM_MODIFY));
		TextView birthday = (TextView) activity.findViewById(R.id.birthday);
		clickRow(activity, R.id.birthday);
		// From the 1st, 30 items up lands on January 31.
		drag((WheelView) activity.findViewById(R.id.day), 30);
		activity.findViewById(R.id.submit).performClick();
		assertEquals("1990-01-31", birthday.getText().toString());
		clickRow(activity, R.id.birthday);
		drag((WheelView) activity.findViewById(R.id.month), 1);
		// Cancel drops the month change, so reopening and submitting without dragging keeps
		// January 31.
		activity.findViewById(R.id.cancel_birthday).performClick();
		clickRow(activity, R.id.birthday);
		activity.findViewById(R.id.submit).performClick();
		assertEquals("1990-01-31", birthday.getText().toString());
		clickRow(activity, R.id.birthday);
		drag((WheelView) activity.findViewById(R.id.month), 1);
		activity.findViewById(R.id.submit).performClick();
		// February 1990 has 28 days, so the 31st is cut back to the 28th.
		assertEquals("1990-02-28", birthday.getText().toString());
		clickRow(activity, R.id.birthday);
		// Ten years later is 2000, a leap year, so one more day from the 28th reaches February 29.
		drag((WheelView) activity.findViewById(R.id.year), 10);
		drag((WheelView) activity.findViewById(R.id.day), 1);
		activity.findViewById(R.id.submit).performClick();
		assertEquals("2000-02-29", birthday.getText().toString());

		clickRow(activity, R.id.height);
		// Starting from 165, 66 items toward smaller values ends at 240, the wheel's other end, so
		// the height wheel wraps around.
		drag((WheelView) activity.findViewById(R.id.ZHeight), -66);
		activity.findViewById(R.id.submit_height).performClick();
		assertEquals("240CM", ((TextView) activity.findViewById(R.id.height)).getText().toString());
	}
}
