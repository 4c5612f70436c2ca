/*
 * Static unit conversions between minutes, hours, days and milliseconds on Long values, plus a
 * conversion from a dotted IPv4 string to a number.
 */
package com.allarel.web.common;

public class ConvertUtils {

    public static Long convertMinuteToMillisecond(Long min) {
        return min * 60 * 1000;
    }

    public static Long convertMillisecondToMinute(Long millisecond) {
        // Integer division truncates, so 119,999 ms gives 1 minute.
        return millisecond / 60 / 1000;
    }

    public static Long convertHourToMillisecond(Long hour) {
        return hour * 60 * 60 * 1000;
    }

    public static Long convertMillisecondToHour(Long millisecond) {
        return millisecond / 60 / 60 / 1000;
    }

    public static Long convertDayToMillisecond(Long day) {
        return day * 24 * 60 * 60 * 1000;
    }

    public static Long convertMillisecondToDay(Long millisecond) {
        return millisecond / 24 / 60 / 60 / 1000;
    }

    /**
     * Returns 0 unless there are exactly four dot-separated parts; a non-numeric part makes
     * parseLong throw NumberFormatException.
     */
    public static Long convertIPToLong(String strIp) {
        String[] tokens = strIp.split("\\.");
        if (tokens.length != 4) //format error
            return 0l;
        long[] ip = new long[4];
        for (int i = 0; i < tokens.length; i++) {
            ip[i] = Long.parseLong(tokens[i]);
        }
        return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3];
    }
}
