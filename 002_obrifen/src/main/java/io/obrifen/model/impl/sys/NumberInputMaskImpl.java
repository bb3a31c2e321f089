package io.obrifen.model.impl.sys;

import io.obrifen.model.SCell;
import io.obrifen.model.sys.input.NumberInputMask;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * {@link NumberInputMask} implementation that parses locale-specific numeric text.
 *
 * <p>The numeric token in {@code txt} must use the decimal and grouping characters
 * defined by {@code locale}.</p>
 */
public class NumberInputMaskImpl implements NumberInputMask{
	@Override
	public Object[] parseNumberInput(String txt, Locale locale) {
		final DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(locale);
		final char decimalSep = sym.getDecimalSeparator();
		final char groupingSep = sym.getGroupingSeparator();

		String txt0 = txt;
		if (decimalSep != '.' || groupingSep != ',') {
			// Position comes from the original text; the char-for-char replace keeps the length,
			// so the index still fits txt0.
			final int decimalPos = txt.lastIndexOf(decimalSep);
			txt0 = txt.replace(groupingSep, ','); //map grouping separator to ','
			if (decimalPos >= 0)
				txt0 = txt0.substring(0, decimalPos) + '.' +
						txt0.substring(decimalPos + 1);
		}

		try {
			final Double val = toExcelNumber(Double.parseDouble(txt0));
			return new Object[] {SCell.CellType.NUMBER, val};
		} catch (NumberFormatException ex) {
		}
		// Unparseable input is returned as its raw text with a null type.
		return new Object[] {txt, null};
	}

	/** Rounds a parsed value to Excel's 15-significant-digit policy. */
	private static double toExcelNumber(double value) {
		// BigDecimal cannot hold NaN or infinity, so they pass through as parsed.
		if (!Double.isFinite(value))
			return value;
		BigDecimal bd = BigDecimal.valueOf(value);
		// Values needing 16 or more significant digits are cut down to 15, e.g.
		// 0.30000000000000004 becomes 0.3.
		if (bd.precision() < 16)
			return value;
		return bd.round(new MathContext(15, RoundingMode.DOWN)).doubleValue();
	}
}
