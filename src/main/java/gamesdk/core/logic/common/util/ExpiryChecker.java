/*
 * Time checks over millisecond timestamps: a fixed seven-day expiry measured from now, and whole
 * calendar-day differences in the device's default time zone.
 */
package gamesdk.core.logic.common.util;

import java.util.Calendar;

public class ExpiryChecker {
    /** Cached orders and a pending account deletion hold for this many days. */
    public static final int EXPIRY_DAYS = 7;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** True when the time lies more than EXPIRY_DAYS before now. */
    public static boolean isExpired(long time) {
        // Strictly greater, so a time exactly seven days old is not yet expired.
        return System.currentTimeMillis() - time > EXPIRY_DAYS * DAY_MS;
    }

    /** Whole calendar days (local time) from a to b; 0 on the same day, negative when b is earlier. */
    public static int compareDays(long a, long b) {
        // Rounding instead of truncating absorbs the 23- or 25-hour days around a daylight-saving
        // change; e.g. 23:00 on one day against 01:00 the next gives 1.
        return (int) Math.round((dayStart(b) - dayStart(a)) / (double) DAY_MS);
    }

    public static boolean isSameDay(long a, long b) {
        return compareDays(a, b) == 0;
    }

    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
