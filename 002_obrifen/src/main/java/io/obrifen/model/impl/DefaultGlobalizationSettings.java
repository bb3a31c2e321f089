/*
 * Gives formatting symbols that follow the stored locale, while function names and labels stay
 * fixed. Function names pass through unchanged in both directions. The boolean, Total and Grand
 * Total strings are constant English text whatever the locale. Only the decimal and date symbols
 * vary with the locale.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SGlobalizationSettings;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Default implementation of {@link SGlobalizationSettings}.
 * Returns the standard (English) function name as-is (identity mapping),
 * and provides locale-aware formatting symbols via {@link java.util.Locale}.
 */
public class DefaultGlobalizationSettings implements SGlobalizationSettings, Serializable {
	private static final long serialVersionUID = 1L;

	private final Locale locale;

	public DefaultGlobalizationSettings() {
		this(Locale.US);
	}

	public DefaultGlobalizationSettings(Locale locale) {
		// A null locale falls back to Locale.US, so getLocale never returns null.
		this.locale = locale != null ? locale : Locale.US;
	}

	@Override
	public String getLocalFunctionName(String standardName) {
		return standardName;
	}

	@Override
	public String getStandardFunctionName(String localName) {
		return localName;
	}

	@Override
	public Locale getLocale() {
		return locale;
	}

	@Override
	public DecimalFormatSymbols getDecimalFormatSymbols() {
		// Looked up on every call rather than cached in a field.
		return DecimalFormatSymbols.getInstance(locale);
	}

	@Override
	public DateFormatSymbols getDateFormatSymbols() {
		return DateFormatSymbols.getInstance(locale);
	}

	@Override
	public String getBooleanString(boolean value) {
		return value ? "TRUE" : "FALSE";
	}

	@Override
	public String getTotalString() {
		return "Total";
	}

	@Override
	public String getGrandTotalString() {
		return "Grand Total";
	}
}
