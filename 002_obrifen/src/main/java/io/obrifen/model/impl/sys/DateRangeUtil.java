package io.obrifen.model.impl.sys;

import io.obrifen.model.sys.CalendarUtil;
import io.obrifen.model.sys.EngineFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utility class that provides service to help UI to create date range
 */
public final class DateRangeUtil {
	/**
	 * Every calc method returns a half-open range in local time. Index 0 is midnight at the start
	 * of the period and index 1 is midnight at the start of the next period, both as Excel serial
	 * numbers. The day arithmetic below treats one day as exactly 1.0.
	 */
	private DateRangeUtil(){}

	// Plain date <-> Excel-serial conversion.
	public static double dateToExcel(Date d) {
		return getCalUtil().dateToDoubleValue(d);
	}
	public static Date excelToDate(double v) {
		return getCalUtil().doubleValueToDate(v);
	}

	private static double toExcel(Date d) {
		return getCalUtil().dateToDoubleValue(d);
	}
	
	/**
	 * This is looked up on every call, so conversions use whichever calendar util the engine
	 * factory holds at that moment.
	 */
	private static CalendarUtil getCalUtil() {
		return EngineFactory.getInstance().getCalendarUtil();
	}

	/**
	 * Calculates today
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcToday() {
		Calendar cal = new GregorianCalendar();
		// The six-argument set below leaves milliseconds untouched, so they are cleared here.
		// Otherwise the serial would carry a fraction of a second past midnight.
		cal.set(Calendar.MILLISECOND, 0);
		// set the time to 00:00:00
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		double d = toExcel(cal.getTime());
		return new double[]{d, d+1};
	}
	
	/**
	 * Calculates tomorrow
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcTomorrow() {
		double d = calcToday()[0];
		return new double[]{d+1, d+2};
	}
	
	/**
	 * Calculate yesterday
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcYesterday() {
		double d = calcToday()[0];
		return new double[]{d-1, d};
	}
	
	/**
	 * Calculate this month
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcThisMonth() {
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.MILLISECOND, 0);
		cal.setLenient(true);
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, 0, 0, 0);
		double d1 = toExcel(cal.getTime());
		// Lenient mode lets month 12 roll over, so in December this gives January 1 of the next
		// year.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, 1, 0, 0, 0);
		double d2 = toExcel(cal.getTime());
		return new double[]{d1, d2};
	}
	
	/**
	 * Calculate next month
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcNextMonth() {
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.MILLISECOND, 0);
		cal.setLenient(true);
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, 1, 0, 0, 0);
		double d1 = toExcel(cal.getTime());
		// This reads the month back from the already advanced calendar. In November the end is
		// therefore January 1 of the next year.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, 1, 0, 0, 0);
		double d2 = toExcel(cal.getTime());
		return new double[]{d1, d2};
	}
	
	/**
	 * Calculate last month
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcLastMonth() {
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.MILLISECOND, 0);
		cal.setLenient(true);
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, 0, 0, 0);
		double d2 = toExcel(cal.getTime());
		// In January the month becomes -1, which lenient mode resolves to December of the previous
		// year.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)-1, 1, 0, 0, 0);
		double d1 = toExcel(cal.getTime());
		return new double[]{d1, d2};
	}
	
	/**
	 * Calculate this week
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcThisWeek() {
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.MILLISECOND, 0);
		cal.setLenient(true);
		
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		
		int fdw = cal.getFirstDayOfWeek();
		int wd = cal.get(Calendar.DAY_OF_WEEK);
		// This steps back to the locale's first day of the week, never forward. For example, with
		// weeks starting Monday (2) and today Sunday (1), diff is 1 and becomes -6, so the range
		// starts six days ago.
		int diff = fdw - wd;
		if (diff > 0) {
		    diff -= 7;
		}
		double d1 = toExcel(cal.getTime()) + diff;
		double d2 = d1 + 7;
		
		return new double[]{d1, d2};
	}
	
	/**
	 * Calculate next week
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcNextWeek() {

		double tw[] = calcThisWeek();
		double d1 = tw[1];
		double d2 = d1 + 7;
		
		return new double[]{d1, d2};
	}
	
	/**
	 * Calculate last week
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcLastWeek() {

		double tw[] = calcThisWeek();
		double d2 = tw[0];
		double d1 = d2 - 7;
		
		return new double[]{d1, d2};
	}
	
	/**
	 * Calculate last 7 days
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcLast7Days() {

		double d = calcToday()[0];
	
		// The range is seven whole days ending with today: from six days back to the start of
		// tomorrow.
		return new double[]{d-6, d+1};
	}
	
	/**
	 * Calculate this quarter
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcThisQuarter() {
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.MILLISECOND, 0);
		cal.setLenient(true);
		
		int m = cal.get(Calendar.MONTH);
		// Maps month 0..11 to the first month of its quarter: 0, 3, 6 or 9. For example, May (4)
		// gives 3.
		int sm  = m < 3 ? 0 : m < 6 ? 3 : m < 9 ? 6 : 9;
		
		cal.set(cal.get(Calendar.YEAR), sm, 1, 0, 0, 0);
		double d1 = toExcel(cal.getTime());
		// In the last quarter sm+3 is 12, which rolls over to January of the next year.
		cal.set(cal.get(Calendar.YEAR), sm+3, 1, 0, 0, 0);
		double d2 = toExcel(cal.getTime());
		return new double[]{d1, d2};
	}
	
	/**
	 * Calculate next quarter
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcNextQuarter() {
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.MILLISECOND, 0);
		cal.setLenient(true);
		
		int m = cal.get(Calendar.MONTH);
		int sm  = m < 3 ? 0 : m < 6 ? 3 : m < 9 ? 6 : 9;
		// In the last quarter sm becomes 12, which resolves to January of the next year.
		sm += 3;
		
		cal.set(cal.get(Calendar.YEAR), sm, 1, 0, 0, 0);
		double d1 = toExcel(cal.getTime());
		// the start may have rolled into another year, so step from the resolved month
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+3, 1, 0, 0, 0);
		double d2 = toExcel(cal.getTime());
		return new double[]{d1, d2};
	}
	
	/**
	 * Calculate last quarter
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcLastQuarter() {
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.MILLISECOND, 0);
		cal.setLenient(true);
		
		int m = cal.get(Calendar.MONTH);
		int sm  = m < 3 ? 0 : m < 6 ? 3 : m < 9 ? 6 : 9;
		// In the first quarter sm becomes -3, which resolves to October of the previous year.
		sm -= 3;
		
		cal.set(cal.get(Calendar.YEAR), sm, 1, 0, 0, 0);
		double d1 = toExcel(cal.getTime());
		// the start may have rolled into another year, so step from the resolved month
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+3, 1, 0, 0, 0);
		double d2 = toExcel(cal.getTime());
		return new double[]{d1, d2};
	}
	
	/**
	 * Calculate this year
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcThisYear() {
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.MILLISECOND, 0);
		cal.setLenient(true);
		
		cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
		double d1 = toExcel(cal.getTime());
		cal.set(cal.get(Calendar.YEAR)+1, Calendar.JANUARY, 1, 0, 0, 0);
		double d2 = toExcel(cal.getTime());
		return new double[]{d1, d2};
	}
	
	/**
	 * Calculate next year
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcNextYear() {
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.MILLISECOND, 0);
		cal.setLenient(true);
		
		cal.set(cal.get(Calendar.YEAR)+1, Calendar.JANUARY, 1, 0, 0, 0);
		double d1 = toExcel(cal.getTime());
		// The calendar already holds next year here, so adding 1 again gives the following year as
		// the end.
		cal.set(cal.get(Calendar.YEAR)+1, Calendar.JANUARY, 1, 0, 0, 0);
		double d2 = toExcel(cal.getTime());
		return new double[]{d1, d2};
	}
	
	/**
	 * Calculate last year
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcLastYear() {
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.MILLISECOND, 0);
		cal.setLenient(true);
		
		cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
		double d2 = toExcel(cal.getTime());
		// The calendar still holds this year, so subtracting 1 gives January 1 of last year.
		cal.set(cal.get(Calendar.YEAR)-1, Calendar.JANUARY, 1, 0, 0, 0);
		double d1 = toExcel(cal.getTime());
		return new double[]{d1, d2};
	}
	
	/**
	 * Year to date
	 * @return two-element-array stands for date range values between start(index 0) and end date(index 1)
	 */
	public static double[] calcYearToDate() {
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.MILLISECOND, 0);
		cal.setLenient(true);
		
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		double d2 = toExcel(cal.getTime());
		// The end is the start of tomorrow, so today is included.
		++d2;
		cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
		double d1 = toExcel(cal.getTime());
		return new double[]{d1, d2};
	}
}
