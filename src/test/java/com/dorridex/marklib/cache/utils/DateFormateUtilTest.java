/*
 * Checks DateFormateUtil's conversions between date text, millisecond values and formatted text,
 * all in the default time zone. Unparsable text must give 0 or an empty string rather than throw.
 */
package com.dorridex.marklib.cache.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormateUtilTest {

    @Test
    public void datesTurnIntoTextAndBack() {
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), DateFormateUtil.getCurrentDateFormat("yyyy-MM-dd"));
        // Input with single-digit month, day and hour is parsed and returned zero-padded in the
        // requested pattern.
        assertEquals("2026-03-05 08:30", DateFormateUtil.getDateFormat("yyyy-MM-dd HH:mm", "2026-3-5 8:30"));

        long day = DateFormateUtil.getStringDateToLong("2026-12-16");
        assertEquals(DateFormateUtil.getStringDateToLong("yyyy-MM-dd HH:mm:ss", "2026-12-16 00:00:00"), day);
        assertEquals("2026-12-16", DateFormateUtil.getLongDateToString(day));
        assertEquals("00:00", DateFormateUtil.getLongDateToString("HH:mm", day));
        assertEquals(new SimpleDateFormat("EE").format(new Date(day)), DateFormateUtil.getWeek("2026-12-16"));
        // 86399999 is one day minus one millisecond, so both values fall on the same day. One
        // millisecond before midnight belongs to the previous day.
        assertTrue(DateFormateUtil.isToday(day, day + 86399999L));
        assertFalse(DateFormateUtil.isToday(day - 1, day));

        // The result is the first time minus the second in milliseconds: one minute apart gives
        // 60000.
        assertEquals(60000L, DateFormateUtil.timeCompare("2026-12-16 10:01:00", "2026-12-16 10:00:00"));
    }

    @Test
    public void unparsableTextGivesZeroOrEmptyText() {
        assertEquals(0L, DateFormateUtil.getStringDateToLong("16/12/2026"));
        assertEquals("", DateFormateUtil.getDateFormat("yyyy-MM-dd", "16/12/2026"));
        assertEquals("", DateFormateUtil.getWeek(""));
        assertEquals(0L, DateFormateUtil.getStringDateToLong("yyyy-MM-dd", "not a date"));
        // The first text lacks the time part of the pattern, so the comparison gives 0.
        assertEquals(0L, DateFormateUtil.timeCompare("2026-12-16", "2026-12-16 10:00:00"));
    }
}
