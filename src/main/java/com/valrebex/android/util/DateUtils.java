/*
 * Turns dates and millisecond counts into short display strings: relative descriptions such as "3
 * days ago" or "in 2 hours", an abbreviated form from Android's formatter, a compact "1h 2m"
 * length, and a timeline "[h:]mm:ss" stamp. It also sets JODA's time-zone provider once. The
 * methods share no state.
 */
package com.valrebex.android.util;

import com.valrebex.api.support.StringUtils;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;

/**
 * Utility functions for dates, JODA, etc.
 *
 */
public class DateUtils {

    /**
     * Default to UTC timezones for JODA.
     */
    public static void initializeJODA() {
        // The UTC provider is set only when no provider was configured, so an existing setting is
        // kept.
        if (System.getProperty("org.joda.time.DateTimeZone.Provider") == null) {
            System.setProperty("org.joda.time.DateTimeZone.Provider",
                    "org.joda.time.tz.UTCProvider");
        }
    }

    public static String dateDescription(Date date) {
        if (date == null) {
            return null;
        }

        DateTime now = new DateTime();
        DateTime dt = new DateTime(date);
        // Duration and Period are both built from earlier to later, so counts are never negative.
        // Years and months come from the calendar Period, while days, hours and minutes are whole
        // totals of the Duration.
        Duration duration = dt.isBefore(now) ? new Duration(dt, now) : new Duration(now, dt);
        Period p = dt.isBefore(now) ? new Period(dt, now) : new Period(now, dt);
        int year = p.getYears();
        int months = p.getMonths();
        // Exactly one day is not reported in days: 30 hours ago gives days=1 and hours=30, so the
        // hour branch describes it.
        long days = duration.getStandardDays();
        long hours = duration.getStandardHours();
        long minutes = duration.getStandardMinutes();

        String desc = "";
        if (year > 0) {
            desc = StringUtils.countDesc(year, "year");
        } else if (months > 0) {
            desc = StringUtils.countDesc(months, "month");
        } else if (days > 1) {
            desc = StringUtils.countDesc((int) days, "day");
        } else if (hours > 0) {
            desc = StringUtils.countDesc((int) hours, "hour");
        } else if (minutes > 0) {
            desc = StringUtils.countDesc((int) minutes, "minute");
        } else {  // less than a minute ago
            // Anything under one minute, past or future, returns here without an "in" or "ago".
            return "just now";
        }

        if (dt.isAfter(now)) {
            desc = "in " + desc;
        } else {
            desc += " ago";
        }

        return desc;
    }

    public static String abbrevDateDescription(Date date) {
        long now = System.currentTimeMillis();
        CharSequence desc = android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(),
                now, android.text.format.DateUtils.MINUTE_IN_MILLIS,
                android.text.format.DateUtils.FORMAT_ABBREV_ALL);
        return desc.toString();
    }

    /**
     * Takes milliseconds. Example: 3725000 gives seconds=3725, hours=1, minutesOfHour=2,
     * secondsOfMinute=5. Seconds are dropped above ten minutes, so the result is "1h 2m". Zero or
     * under one second yields an empty string.
     */
    public static String getDurationDescription(int duration) {
        int seconds = duration / 1000;
        int minutes = seconds / 60;
        int secondsOfMinute = seconds % 60;
        int hours = minutes / 60;
        int minutesOfHour = minutes % 60;
        StringBuilder buf = new StringBuilder();
        if (hours > 0) {
            buf.append(hours);
            buf.append('h');
        }
        if (minutesOfHour > 0) {
            if (buf.length() > 0) buf.append(' ');
            buf.append(minutesOfHour);
            buf.append('m');
        }
        if (secondsOfMinute > 0 && seconds <= 10 * 60) {
            if (buf.length() > 0) buf.append(' ');
            buf.append(secondsOfMinute);
            buf.append('s');
        }
        return buf.toString();
    }

    /**
     * Format a time in milliseconds as [h:]mm:ss, with a leading "-" when negative.
     */
    public static String getTimeLineDescription(long ms) {
        StringBuffer buf = new StringBuffer();
        // Division truncates toward zero, so -500 ms gives s=0, no "-", and "00:00". -3725000 ms
        // gives "-1:02:05".
        long s = ms / 1000L;
        if (s < 0) {
            buf.append("-");
            s = -s;
        }
        long seconds = s % 60L;
        s /= 60L;
        long minutes = s % 60L;
        s /= 60L;
        long hours = s;
        if (hours != 0) {
            buf.append(String.valueOf(hours));
            buf.append(":");
        }
        buf.append(StringUtils.paddedNumber(minutes, 2));
        buf.append(":");
        buf.append(StringUtils.paddedNumber(seconds, 2));
        return buf.toString();
    }
}
