/*
 * Checks ConvertUtils' conversion of dotted addresses to numbers and of durations between minutes
 * and milliseconds.
 */
package com.allarel.web.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertUtilsTest {

    @Test
    public void convertsDottedAddressToNumberAndRejectsOtherForms() {
        // Each of the four octets fills one byte, the first in the highest, giving hex C0 A8 0A
        // 01.
        assertEquals(Long.valueOf(0xC0A80A01L), ConvertUtils.convertIPToLong("192.168.10.1"));
        assertEquals(Long.valueOf(0L), ConvertUtils.convertIPToLong("10.1.1"));
    }

    @Test
    public void convertsDurationsWithTruncation() {
        assertEquals(Long.valueOf(120000L), ConvertUtils.convertMinuteToMillisecond(2L));
        // 119999 ms is just under two minutes, and the remainder is dropped, giving 1.
        assertEquals(Long.valueOf(1L), ConvertUtils.convertMillisecondToMinute(119999L));
    }
}
