package io.obrifen.model.sys.input;

import java.util.Locale;

/** Parses the text a user types into a cell as a number of the given locale. */
public interface NumberInputMask {

	/**
	 * @return {@code {SCell.CellType.NUMBER, Double}} when the text is a number, otherwise
	 *         {@code {txt, null}}
	 */
	public Object[] parseNumberInput(String txt, Locale locale);
}
