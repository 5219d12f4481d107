/*
 * Checks VerifyUtil's date helpers on millisecond timestamps passed as strings: counting days
 * back, picking the day field out of a dash-separated date, and falling back to the full date
 * form.
 */
package com.quarivio.mpcare.common.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class VerifyUtilTest {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Test
	public void aDayAndAHalfAgoCountsAsTwoDays() {
		// 1.5 days back counts as 2, not 1.
		assertEquals(2, VerifyUtil.calcDate("" + (System.currentTimeMillis() - DAY * 3 / 2)));
	}

	@Test
	public void anIndexPastTheDayGivesTheDay() {
		// Index 3 lies past the three fields, yet the day is still returned.
		assertEquals("17", VerifyUtil.splitDate("2024-05-17", 3));
	}

	@Test
	public void aDateOfAnotherYearOrLaterThisMonthShowsInFull() {
		Calendar yearAgo = Calendar.getInstance();
		yearAgo.add(Calendar.YEAR, -1);
		assertEquals(full(yearAgo), VerifyUtil.getFormatDate("" + yearAgo.getTimeInMillis()));

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(full(tomorrow), VerifyUtil.getFormatDate("" + tomorrow.getTimeInMillis()));
	}

	/**
	 * Builds the expected full text from the same instant, in the JVM's default time zone.
	 */
	private static String full(Calendar c) {
		return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(c.getTimeInMillis()));
	}
}
