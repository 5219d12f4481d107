/*
 * Checks the dialogs shown through YesNoDialog and ProgressUtils on a bare Activity. A yes/no
 * dialog can be shown again after repeated dismissals. A new yes/no dialog from ProgressUtils
 * closes the one already up, so that closeYesNoDialog reaches the latest. The about dialog without
 * a button hides its button row. Each test closes what it showed, so no dialog leaks into the
 * checks of another.
 */
package com.quarivio.mpcare.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.quarivio.mpcare.R;
import com.quarivio.mpcare.common.util.ProgressUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

	/**
	 * JUnit makes a new instance for each test method, so every test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void aYesNoDialogShowsAgainAfterItsSecondDismissal() {
		YesNoDialog dialog = new YesNoDialog(activity, "提示", "内容", null, true);
		dialog.show();
		dialog.dismiss();
		dialog.show();
		dialog.dismiss();
		dialog.show();

		assertTrue(dialog.isShowing());
		dialog.dismiss();
	}

	@Test
	public void aNewYesNoDialogClosesTheOneShowing() {
		View.OnClickListener close = v -> ProgressUtils.closeYesNoDialog();
		ProgressUtils.showYesNoDialog(activity, "", "第一个", close, close);
		Dialog first = ShadowDialog.getLatestDialog();
		ProgressUtils.showYesNoDialog(activity, "", "第二个", close, close);

		// Checked before any close call, so only the second showYesNoDialog can have dismissed the
		// first.
		assertFalse(first.isShowing());
		ProgressUtils.closeYesNoDialog();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anAboutDialogWithoutButtonShowsWithItsButtonHidden() {
		ProgressUtils.showAboutDialogNoButton(activity, "提示", "请稍候");
		Dialog dialog = ShadowDialog.getLatestDialog();

		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.findViewById(R.id.single_button_layout).getVisibility());
		ProgressUtils.closeAboutDialog();
	}
}
