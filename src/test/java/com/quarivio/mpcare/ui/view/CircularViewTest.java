/*
 * Draws CircularView into a bitmap with native graphics, checking that it copes with a size its
 * stroke cannot fit and keeps its ring within its width. draw measures with exact specs, lays the
 * view out at its measured size and paints it onto a bitmap of that size. The bitmap's width
 * therefore shows the size the view settled on, not the size it was asked for.
 */
package com.quarivio.mpcare.ui.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircularViewTest {

	/** Ends a draw that never returns. */
	@Rule
	public Timeout timeout = Timeout.seconds(20);

	/** Lays the view out in width x height as a parent would and draws it. */
	static Bitmap draw(View view, int width, int height) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void aViewNarrowerThanTwoStrokesIsDrawn() {
		// the default stroke is 20 px, so a 30 px side leaves no room for the ring
		draw(new CircularView(RuntimeEnvironment.getApplication()), 30, 30);
	}

	@Test
	public void aWideViewDrawsItsRingInsideItsOwnWidth() {
		Bitmap bitmap = draw(new CircularView(RuntimeEnvironment.getApplication()), 300, 100);

		// Though asked for exactly 300 px by 100 px, the view measures itself 100 px wide, square
		// at the smaller side.
		assertEquals(100, bitmap.getWidth());
		// side 100, stroke 20: the ring's middle line runs at 30 px from the centre (50, 50)
		assertEquals(Color.CYAN, bitmap.getPixel(20, 50));
	}
}
