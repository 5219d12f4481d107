/*
 * Draws DoughnutView into native bitmaps to check its slice colours and percentage labels.
 * doughnut sets text, radii, centre and data, then measures and lays the view out at 300 px
 * square. Each test adds its option afterwards, so options set after setData must still take
 * effect. One test reads a pixel inside the largest slice; the other records every drawText call
 * through a Canvas subclass.
 */
package com.quarivio.mpcare.ui.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View.MeasureSpec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoughnutViewTest {

	/** A doughnut of 20, 30 and 50 with its outer ring 100 px round (150, 150) and its centre disc 50 px. */
	private static DoughnutView doughnut() {
		DoughnutView view = new DoughnutView(RuntimeEnvironment.getApplication());
		view.setText("120");
		view.setRadius(new float[] { 100, 60, 98, 50 });
		view.setCenter(new float[] { 150, 150 });
		view.setData(new float[] { 20, 30, 50 });
		view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 300);
		return view;
	}

	@Test
	public void dataColoursSetAfterTheDataPaintTheSlices() {
		DoughnutView view = doughnut();
		view.setDataColor(new int[][] { { 255, 0, 0 }, { 0, 0, 255 } });
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));

		// the 50 slice, drawn first from 12 o'clock clockwise, covers 3 o'clock; fewer colours than
		// slices repeat from the first
		assertEquals(Color.rgb(255, 0, 0), bitmap.getPixel(225, 150));
	}

	@Test
	public void percentagesAreShownForTheDataSlices() {
		DoughnutView view = doughnut();
		view.setShowPercentage(true);
		final List<String> texts = new ArrayList<String>();
		view.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		});

		// slices drawn last to first, then the centre text and the unit
		assertEquals(5, texts.size());
		// In draw order: 50 of a total of 100 is 50%, 30 is 30% and 20 is 20%, allowing 0.2 for
		// rounding.
		float[] shown = { 50, 30, 20 };
		for (int i = 0; i < shown.length; i++) {
			// The percent sign is stripped so the label parses as a float.
			assertEquals(shown[i], Float.parseFloat(texts.get(i).replace("%", "")), 0.2f);
		}
	}
}
