/*
 * Pins Helper's pure rules with fixed inputs: midnight and day shifts of a Date, seconds between
 * two dates, m:ss text in both directions, comma-separated repeat days, and random draws that skip
 * given values. Expected dates come from the local date builder in the default time zone, which is
 * the same zone the results are compared in.
 */
package com.norrovex.pullups.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Helper's own rules: dates, m:ss times, repeat days and the random exercise pick. Plain JUnit:
 * these members use no Android service.
 */
public class HelperTest {

    /**
     * Month is 0-based as in Calendar (JANUARY is 0). The millisecond is set by hand so an
     * expected value can carry 123 ms and the zeroing check can see it cleared.
     */
    private static Date date(int year, int month, int day, int hour, int minute, int second, int millis) {
        Calendar calendar = new GregorianCalendar(year, month, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTime();
    }

    @Test
    public void datesKeepTheDayAndShiftByCalendarDays() {
        Date afternoon = date(2017, Calendar.JANUARY, 31, 15, 42, 7, 123);
        Date zero = Helper.getDateWithZeroTime(afternoon);

        // a new Date at midnight of the same day, equal on every call; the argument is untouched
        assertEquals(date(2017, Calendar.JANUARY, 31, 0, 0, 0, 0), zero);
        // A second call gives an equal Date, so the result depends only on the argument.
        assertEquals(zero, Helper.getDateWithZeroTime(afternoon));
        assertNotSame(afternoon, zero);
        // The argument still has its time of day, so zeroing builds a new value rather than
        // changing the Date passed in.
        assertEquals(date(2017, Calendar.JANUARY, 31, 15, 42, 7, 123), afternoon);

        // shifts across month ends keep the time of day
        assertEquals(date(2017, Calendar.FEBRUARY, 1, 15, 42, 7, 123), Helper.getPreviousOrNextNDayDate(afternoon, 1));
        // 2016 is a leap year, so one day back from March 1 lands on February 29. Shifts count
        // calendar days.
        assertEquals(date(2016, Calendar.FEBRUARY, 29, 0, 0, 0, 0),
                Helper.getPreviousOrNextNDayDate(date(2016, Calendar.MARCH, 1, 0, 0, 0, 0), -1));

        // seconds from the older date to the newer one: a day is 86400
        assertEquals(86400L, Helper.secondsBetweenDays(zero, Helper.getPreviousOrNextNDayDate(zero, 1)));
        // 5999 ms gives 5, not 6: partial seconds are dropped, not rounded.
        assertEquals(5L, Helper.secondsBetweenDays(zero, new Date(zero.getTime() + 5999)));
    }

    @Test
    public void minutesSecondsFormatAndParseBack() {
        // 210 s is 3 min 30 s. Minutes are not padded, and seconds always have two digits.
        assertEquals("3:30", Helper.stringFromTimeInterval1(210));
        assertEquals("0:00", Helper.stringFromTimeInterval1(0));
        assertEquals("0:05", Helper.stringFromTimeInterval1(5));
        // 3660 s stays 61:00: minutes never roll over into hours.
        assertEquals("61:00", Helper.stringFromTimeInterval1(3660));

        // Formatting and then parsing must give each value back, including 59 and 60 at the minute
        // edge.
        for (long seconds : new long[]{0, 5, 59, 60, 90, 210, 3660}) {
            assertEquals(seconds, Helper.getNumSecondsFrommmss(Helper.stringFromTimeInterval1(seconds)));
        }
        assertEquals("3", Helper.getMinutesFromString("3:30"));
        // The seconds part comes back as text and keeps its leading zero.
        assertEquals("05", Helper.getSecondsFromString("0:05"));

        // a value without a colon is all seconds
        assertEquals(45L, Helper.getNumSecondsFrommmss("45"));
        assertEquals("0", Helper.getMinutesFromString("45"));
        assertEquals("45", Helper.getSecondsFromString("45"));
    }

    @Test
    public void repeatDaysSkipEmptyItems() {
        assertEquals(Arrays.asList("2", "6"), Helper.stringToArray("2,6,"));
        // Leading, doubled and trailing commas all produce no item.
        assertEquals(Arrays.asList("2", "6"), Helper.stringToArray(",2,,6,"));
        assertEquals(Collections.emptyList(), Helper.stringToArray(""));

        // Calendar numbering: 1 = Sunday ... 7 = Saturday
        assertEquals("Mon, Fri", Helper.getDaysNamesFromDaysNums("2,6,"));
        assertEquals("Sun, Sat", Helper.getDaysNamesFromDaysNums("1,7,"));
        // No days give an empty string, with no separator.
        assertEquals("", Helper.getDaysNamesFromDaysNums(""));
    }

    @Test
    public void randomPickCoversTheRangeButTheExcluded() {
        Set<Integer> drawn = new HashSet<>();
        // With 4 allowed values, the odds that one of them is missing from 2000 draws are about
        // (3/4)^2000. A full set therefore shows the range is inclusive, and that 2 and 4 never
        // come up.
        for (int i = 0; i < 2000; i++) {
            drawn.add(Helper.getRandomWithExclusion(1, 6, 2, 4));
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 3, 5, 6)), drawn);

        drawn.clear();
        // Without exclusions, both ends (1 and 6) must appear. The odds of missing one value in
        // 500 draws are about (5/6)^500.
        for (int i = 0; i < 500; i++) {
            drawn.add(Helper.getRandomWithExclusion(1, 6));
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6)), drawn);
    }
}
