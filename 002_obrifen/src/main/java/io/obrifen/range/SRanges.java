package io.obrifen.range;

import io.obrifen.model.SCell;
import io.obrifen.model.SSheet;

/** Gives {@link SRange}s of a sheet. */
public class SRanges {

	private SRanges() {
	}

	/** The range of the one cell at (row, col). */
	public static SRange range(SSheet sheet, int row, int col) {
		return editText -> {
			SCell cell = sheet.getCell(row, col);
			if (editText.startsWith("="))
				cell.setFormulaValue(editText.substring(1));
			else
				cell.setValue(editText);
		};
	}
}
