/*
 * Checks DateRangeUtil's conversion between dates and serial numbers and its named period ranges.
 * Each range is a pair {start, end} of serials with the end exclusive, so adjacent periods share a
 * boundary. The test rebuilds each period's start with a Calendar and compares the ranges against
 * it.
 */
package io.obrifen.model.impl.sys;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class DateRangeUtilTest {

    @Test
    void dateSerials() {
        assertEquals(45292, DateRangeUtil.dateToExcel(new GregorianCalendar(2024, 0, 1).getTime()));
        assertEquals(61, DateRangeUtil.dateToExcel(new GregorianCalendar(1900, 2, 1).getTime())); // after 1900-02-29
        // The fractional part is the time of day: .5 is noon.
        assertEquals(new GregorianCalendar(2024, 0, 1, 12, 0).getTime(), DateRangeUtil.excelToDate(45292.5));
    }

    /**
     * Serial of start moved by amount units of field; working on a clone leaves start unchanged
     * for the next call.
     */
    private static double shifted(Calendar start, int field, int amount) {
        Calendar c = (Calendar) start.clone();
        c.add(field, amount);
        return DateRangeUtil.dateToExcel(c.getTime());
    }

    @Test
    void rangesAreAdjacentWholePeriods() {
        double[] today = DateRangeUtil.calcToday();
        double now = DateRangeUtil.dateToExcel(new java.util.Date());
        // Today's range is the half-open day that holds the current instant, and the day-based
        // ranges below are checked as offsets of it.
        assertTrue(today[0] <= now && now < today[1]);
        assertArrayEquals(new double[] {today[0] - 1, today[0]}, DateRangeUtil.calcYesterday());
        assertArrayEquals(new double[] {today[1], today[1] + 1}, DateRangeUtil.calcTomorrow());
        // Last 7 days ends with today and starts six days before it, seven days in all.
        assertArrayEquals(new double[] {today[0] - 6, today[1]}, DateRangeUtil.calcLast7Days());
        // Year to date runs from this year's start through the end of today.
        assertArrayEquals(new double[] {DateRangeUtil.calcThisYear()[0], today[1]}, DateRangeUtil.calcYearToDate());
        double[][][] groups = {
            {DateRangeUtil.calcLastMonth(), DateRangeUtil.calcThisMonth(), DateRangeUtil.calcNextMonth()},
            {DateRangeUtil.calcLastQuarter(), DateRangeUtil.calcThisQuarter(), DateRangeUtil.calcNextQuarter()},
            {DateRangeUtil.calcLastYear(), DateRangeUtil.calcThisYear(), DateRangeUtil.calcNextYear()},
            {DateRangeUtil.calcLastWeek(), DateRangeUtil.calcThisWeek(), DateRangeUtil.calcNextWeek()}};
        // For each group, the calendar field and step that separate consecutive periods: a month,
        // three months, a year, seven days.
        int[] field = {Calendar.MONTH, Calendar.MONTH, Calendar.YEAR, Calendar.DAY_OF_MONTH};
        int[] amount = {1, 3, 1, 7};
        for (int g = 0; g < groups.length; g++) {
            Calendar start = new GregorianCalendar();
            start.setTime(DateRangeUtil.excelToDate(today[0]));
            // Months and quarters start on day 1. A quarter's first month is the 0-based month
            // rounded down to a multiple of three, e.g. 7 gives 6.
            if (g < 2) start.set(Calendar.DAY_OF_MONTH, 1);
            if (g == 1) start.set(Calendar.MONTH, start.get(Calendar.MONTH) / 3 * 3);
            if (g == 2) start.set(Calendar.DAY_OF_YEAR, 1);
            // A week starts on the calendar's first day of week for the default locale, found by
            // stepping back one day at a time.
            while (g == 3 && start.get(Calendar.DAY_OF_WEEK) != start.getFirstDayOfWeek()) {
                start.add(Calendar.DAY_OF_MONTH, -1);
            }
            for (int k = -1; k <= 1; k++) {
                // k of -1, 0 and 1 gives the last, this and next period, spanning k to k+1 steps
                // from start; for quarters, k = -1 spans months -3..0.
                double[] expected = {shifted(start, field[g], k * amount[g]), shifted(start, field[g], (k + 1) * amount[g])};
                assertArrayEquals(expected, groups[g][k + 1], 1e-9, "group " + g + " step " + k);
            }
        }
    }
}
