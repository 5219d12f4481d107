package com.quarivio.mpcare.ui.view;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawViewTest {

	@Test
	public void aFlatOBSignalKeepsBeingTaken() {
		// the view, as the measuring screen builds it, opens the wave input
		new DrawView(Robolectric.buildActivity(Activity.class).setup().get(), null);
		// no finger on the sensor: the same sample for five 100-point pages (3 samples a point)
		for (int i = 0; i < 1500; i++) {
			DrawView.addOBPoint(2000);
		}
	}
}
