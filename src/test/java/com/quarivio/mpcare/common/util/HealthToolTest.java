/*
 * Checks that getBPText grades a systolic and diastolic pair by whichever reading falls in the
 * higher band, using four pairs whose readings disagree.
 */
package com.quarivio.mpcare.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HealthToolTest {

	@Test
	public void aPairWhoseReadingsFallInDifferentGradesGetsTheHigherBand() {
		assertEquals("正常高值血压", HealthTool.getBPText(130, 75));
		assertEquals("1级高血压（轻度）", HealthTool.getBPText(140, 95));
		assertEquals("2级高血压（中度）", HealthTool.getBPText(170, 95));
		assertEquals("3级高血压（重度）", HealthTool.getBPText(185, 100));
	}
}
