/*
 * Exposes a book's locale data: function-name translation in both directions, number and date
 * symbols, and the text used for booleans and totals.
 */
package io.obrifen.model;

import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Book-level globalized locale and format representation.
 */
public interface SGlobalizationSettings {
	String getLocalFunctionName(String stdFormulaName);
	String getStandardFunctionName(String localFormulaName);
	Locale getLocale();
	DecimalFormatSymbols getDecimalFormatSymbols();
	DateFormatSymbols getDateFormatSymbols();
	String getBooleanString(boolean b);
	String getTotalString();
	String getGrandTotalString();
}
