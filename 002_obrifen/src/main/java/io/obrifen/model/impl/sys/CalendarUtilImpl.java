/*
 * Converts between Java dates and spreadsheet date serials by delegating to Apache POI's DateUtil
 * with the date1904 flag passed through.
 */
package io.obrifen.model.impl.sys;

import java.util.Date;

import org.apache.poi.ss.usermodel.DateUtil;

import io.obrifen.model.sys.CalendarUtil;

/** Converts between Java dates (default time zone) and spreadsheet date serials; the 1900 system by default. */
public class CalendarUtilImpl implements CalendarUtil {

    @Override
    public Date doubleValueToDate(double value, boolean date1904) {
        return DateUtil.getJavaDate(value, date1904);
    }

    @Override
    public double dateToDoubleValue(Date date, boolean date1904) {
        return DateUtil.getExcelDate(date, date1904);
    }

    @Override
    public Date doubleValueToDate(double value) {
        // The one-argument overloads pass false, which selects the 1900 date system.
        return doubleValueToDate(value, false);
    }

    @Override
    public double dateToDoubleValue(Date date) {
        return dateToDoubleValue(date, false);
    }
}
