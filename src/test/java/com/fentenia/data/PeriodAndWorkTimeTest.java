/*
 * Checks how Period and WorkTime count time in minutes. WorkTime is read from and written back to
 * a text of day=HH:mm-HH:mm items joined by ";", with days numbered as java.util.Calendar numbers
 * them. A WorkDayTime tells how many work minutes have passed by a clock time and whether a time
 * falls within its period.
 */
package com.fentenia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class PeriodAndWorkTimeTest {

    @Test
    public void periodsMeasureWholeMinutes() {
        Period.RelativePeriod days = new Period.RelativePeriod();
        days.setDays(2);
        // 2 days × 24 × 60 = 2880.
        assertEquals(2880L, days.asMinutes());

        Period.AbsolutePeriod span = new Period.AbsolutePeriod();
        span.setFrom(new Date(0));
        span.setTo(new Date((90 * 60 + 59) * 1000L));
        // 90 min 59 s gives 90: partial minutes are dropped, not rounded.
        assertEquals(90L, span.asMinutes());
    }

    @Test
    public void workTimeIsReadFromItsStoredText() {
        WorkTime wt = new WorkTime();
        // Days 2 and 7 are Calendar.MONDAY and Calendar.SATURDAY.
        wt.setWorkTime("2=09:00-17:30;7=10:00-12:00");
        // 09:00 to 17:30 is 8.5 h = 510 min; 10:00 to 12:00 below is 120.
        assertEquals(510, wt.getWorkDayTime(Calendar.MONDAY).getTotalMinutes());
        assertEquals(120, wt.getWorkDayTime(Calendar.SATURDAY).getTotalMinutes());
        // A day absent from the text has no WorkDayTime.
        assertNull(wt.getWorkDayTime(Calendar.SUNDAY));
        // toString gives back the same text it was set from.
        assertEquals("2=09:00-17:30;7=10:00-12:00", wt.toString());
    }

    @Test
    public void workMinutesOfADayStopAtItsBounds() {
        WorkTime wt = new WorkTime();
        wt.setWorkTime("2=09:00-17:30");
        WorkTime.WorkDayTime monday = wt.getWorkDayTime(Calendar.MONDAY);
        // Before the start the count is 0; 10:15 is 75 min after 09:00; after the end it stops at
        // 510.
        assertEquals(0, monday.getTotalMinutes(8, 0));
        assertEquals(75, monday.getTotalMinutes(10, 15));
        assertEquals(510, monday.getTotalMinutes(18, 0));
        // The start minute is inside; 17:30, the end, is not.
        assertTrue(monday.inPeriod(9, 0));
        assertTrue(monday.inPeriod(17, 29));
        assertFalse(monday.inPeriod(17, 30));
        assertFalse(monday.inPeriod(8, 59));
    }

    @Test
    public void defaultWorkTimeIsWeekdaysNineToFive() {
        WorkTime wt = new WorkTime();
        wt.resetWorkTime();
        // Calendar days 2 to 6, Monday to Friday, each 09:00 to 17:00.
        assertEquals("2=09:00-17:00;3=09:00-17:00;4=09:00-17:00;5=09:00-17:00;6=09:00-17:00", wt.toString());
    }
}
