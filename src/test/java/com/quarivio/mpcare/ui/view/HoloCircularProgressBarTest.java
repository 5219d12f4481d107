package com.quarivio.mpcare.ui.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HoloCircularProgressBarTest {

	/** Ends a draw that never returns. */
	@Rule
	public Timeout timeout = Timeout.seconds(20);

	@Test
	public void aBarNarrowerThanTwoStrokesIsDrawn() {
		// the default stroke is 20 px, so a 30 px side leaves no room for the ring
		CircularViewTest.draw(new HoloCircularProgressBar(RuntimeEnvironment.getApplication()), 30, 30);
	}

	@Test
	public void aWideBarDrawsItsRingInsideItsOwnWidth() {
		Bitmap bitmap = CircularViewTest.draw(new HoloCircularProgressBar(RuntimeEnvironment.getApplication()), 300, 100);

		assertEquals(100, bitmap.getWidth());
		// side 100, stroke 20: at progress 0 the whole ring, 30 px around (50, 50), has the background colour
		assertEquals(0xffff00ff, bitmap.getPixel(20, 50));
	}
}
