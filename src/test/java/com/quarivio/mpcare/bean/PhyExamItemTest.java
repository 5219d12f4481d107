/*
 * Checks the tags PhyExamItem derives from an item mark and a test value: no arrow for a BVR
 * reading near its mean, one marker for a PR reading a deviation away.
 */
package com.quarivio.mpcare.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PhyExamItemTest {

	@Test
	public void aBvrReadingNearItsMeanGetsNoArrow() {
		assertEquals("", item("BVR", "15").getTag());
	}

	@Test
	public void aReadingOneDeviationFromTheMeanGetsOneMarker() {
		assertEquals("+", item("PR", "100").getTag2());
	}

	private static PhyExamItem item(String mark, String value) {
		PhyExamItem item = new PhyExamItem();
		item.setItemMark(mark);
		item.setTestValue(value);
		return item;
	}
}
