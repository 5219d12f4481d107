/*
 * Drives DetectionDetailsActivity through real login, the main screen and report arrival against
 * Backend, and reads rows by asking the adapters for views directly; tearDown waits for background
 * work. The second test needs no backend: it launches CategoryDetailsActivity from extras and
 * checks that adapter's view recycling.
 */
package com.belrevex.bloodpressure.module.detectiondetails;

import static com.belrevex.bloodpressure.AppTestSupport.freshStart;
import static com.belrevex.bloodpressure.AppTestSupport.launch;
import static com.belrevex.bloodpressure.AppTestSupport.logIn;
import static com.belrevex.bloodpressure.AppTestSupport.nextStarted;
import static com.belrevex.bloodpressure.AppTestSupport.settle;
import static com.belrevex.bloodpressure.AppTestSupport.waitFor;
import static com.belrevex.bloodpressure.module.home.ReportArrivalTest.arrive;
import static com.belrevex.bloodpressure.module.home.ReportArrivalTest.measured;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrevex.bloodpressure.MainApplication;
import com.belrevex.bloodpressure.R;
import com.belrevex.bloodpressure.model.category.CategoryInfo;
import com.belrevex.bloodpressure.model.item.ItemInfo;
import com.belrevex.bloodpressure.module.home.MainActivity;
import com.belrevex.bloodpressure.module.itemdetails.CategoryDetailsActivity;
import com.quarivio.mpcare.ui.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The result details of each measurement, its categories and its items with advice. */
@RunWith(RobolectricTestRunner.class)
public class DetectionDetailsActivityTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of view id in row position of the list or grid. */
	private static String row(AdapterView<?> list, int position, int id) {
		// A null convertView makes the adapter build a fresh row, so the text comes from its data,
		// not from a recycled view.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/** Taps row position and opens the screen it starts. */
	private static <A extends Activity> A open(Activity from, AdapterView<?> list, int position) {
		// Passes the built row as the clicked view, with its position as both position and id,
		// then launches the activity the click started.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return launch(nextStarted(from));
	}

	/** The uploads and history refreshes the arrivals started end in their own test. */
	@After
	public void tearDown() {
		settle();
	}

	@Test
	public void twoMeasurementsShowTheirOwnResultsWithAdvice() throws Exception {
		logIn(freshStart(), "13800000000", "password1", "小明");
		// Set directly on the static field that every activity shares.
		BaseActivity.setThirdId("member-1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Two arrivals from one main screen: a normal reading (118/76, pulse 70) and a high one
		// (165/100, pulse 110), each opening its own details screen.
		DetectionDetailsActivity normal = launch(arrive(main, "reportjson", measured(118, 76, 70)));
		DetectionDetailsActivity high = launch(arrive(main, "reportjson", measured(165, 100, 110)));

		AdapterView<?> items = normal.findViewById(R.id.details_listView);
		assertEquals(5, items.getCount());
		assertEquals("收缩压", row(items, 0, R.id.list_textView_name));
		// A normal value shows one decimal and no label, while an out-of-range one shows two
		// decimals followed by its level, as in "165.00过高".
		assertEquals("118.0", row(items, 0, R.id.list_textView_value));
		assertEquals("脉搏节律", text(normal.getWindow().getDecorView(), R.id.mbjl_name));
		items = high.findViewById(R.id.details_listView);
		assertEquals("165.00过高", row(items, 0, R.id.list_textView_value));
		assertEquals("100.00偏高", row(items, 1, R.id.list_textView_value));
		// The background is checked by the resource id it was created from, since a Drawable has
		// nothing else to compare.
		assertEquals(R.drawable.model_bad,
				shadowOf(high.findViewById(R.id.dmgn_icon).getBackground()).getCreatedFromResId());
		AdapterView<?> categories = high.findViewById(R.id.details_gridView);
		assertEquals("血压", row(categories, 0, R.id.grid_textView_center));
		assertEquals(high.getString(R.string.result_bad), row(categories, 0, R.id.grid_textView_rigth));

		// the advice of each item arrives from the SDK host and shows on the item's screen
		for (int i = 0; i < 5; i++) {
			ItemInfo shown = (ItemInfo) items.getItemAtPosition(i);
			// Advice arrives asynchronously from the SDK host; waiting on every item's
			// getAnalyzeResult keeps the item screen from opening with empty advice.
			waitFor(shown::getAnalyzeResult);
		}
		View item = open(high, items, 0).getWindow().getDecorView();
		// The item screen shows the systolic value with one decimal, unlike the list's two
		// decimals and label.
		assertEquals("165.0", text(item, R.id.value));
		// The shown text is the failure message, so a mismatch prints what the screen actually
		// had.
		assertTrue(text(item, R.id.result), text(item, R.id.result).contains("收缩压明显偏高"));
		// Opening category 1 shows all of the measurement's categories as cards, two here, with
		// the pulse card at position 1.
		Activity category = open(high, categories, 1);
		AdapterView<?> cards = category.findViewById(R.id.card_list);
		assertEquals(2, cards.getCount());
		assertEquals("脉搏", row(cards, 1, R.id.category_name));

		// the evaluation opens and closes with the suggestion panel
		View suggestion = high.findViewById(R.id.health_life_suggest_layout);
		// One click shows the suggestion panel and a second click hides it again.
		high.findViewById(R.id.result).performClick();
		assertEquals(View.VISIBLE, suggestion.getVisibility());
		high.findViewById(R.id.result).performClick();
		assertEquals(View.GONE, suggestion.getVisibility());
	}

	@Test
	public void aRecycledCategoryRowShowsNoWriterTextWhereTheCategoryHasNone() {
		CategoryInfo written = new CategoryInfo();
		written.setName("血压");
		written.setContentWriter("部分指标超出正常范围，请注意观察。");
		CategoryInfo unwritten = new CategoryInfo();
		unwritten.setName("脉搏");
		// Launched straight from extras, with INDEX as the starting category and the list sent as
		// a Serializable, so no login or backend is involved.
		Activity category = launch(new Intent(MainApplication.Instance(), CategoryDetailsActivity.class).putExtra("INDEX", 0)
				.putExtra("CATEGORYLIST", new ArrayList<>(Arrays.asList(written, unwritten))));
		AdapterView<?> cards = category.findViewById(R.id.card_list);
		// the first card's view shows the second category, as the list recycles a row
		View recycled = cards.getAdapter().getView(1, cards.getAdapter().getView(0, null, cards), cards);
		assertEquals("脉搏", text(recycled, R.id.category_name));
		// The second category has no writer text, so an empty result shows the row dropped the
		// first category's text rather than keeping it.
		assertEquals("", text(recycled, R.id.result));
	}
}
