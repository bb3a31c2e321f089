package io.obrifen.model.sys;

import java.util.Date;

/**
 * Utility to convert between spreadsheet date value to Java {@code Date} object.
 * A spreadsheet date value is a {@code double} number representation of
 * the number of days elapsed in either the 1900 or the 1904 date system.
 */
public interface CalendarUtil {

	/** Converts a date value to a Java {@code Date} based on a date system.
	 * 
	 * @param value
	 *            the spreadsheet date value to be converted
	 * @param date1904
	 *            the boolean to indicate whether to use the 1904 date system
	 * @return a Java {@code Date}.
	 */
	public Date doubleValueToDate(double value, boolean date1904);

	/** Converts a Java {@code Date} to a date value based on a date system.
	 * 
	 * @param date
	 *            the Java {@code Date} to be converted
	 * @param date1904
	 *            the boolean to indicate whether to use the 1904 date system
	 * @return a date value in double.
	 */
	public double dateToDoubleValue(Date date, boolean date1904);

	/** Converts a date value to a Java {@code Date} based on a date system.
	 * 
	 * @param value
	 *            the spreadsheet date value to be converted
	 * @return a Java {@code Date}.
	 */
	public Date doubleValueToDate(double value);

	/** Converts a Java {@code Date} to a date value based on a date system.
	 * 
	 * @param date
	 *            the Java {@code Date} to be converted
	 * @return a date value in double.
	 */
	public double dateToDoubleValue(Date date);
}
