package io.obrifen.range.impl;

/**
 * One spill-extent change of an anchor cell: the old and the new spill size.
 */
public final class SpillChangeRecord {
	/**
	 * The sheet is identified here by an int, and each extent is a rows by cols size starting at
	 * the anchor.
	 */
	public final int sheet;
	public final int anchorRow, anchorCol;
	/** A non-positive extent indicates "no previous spill". */
	public final int oldRows, oldCols;
	/** A non-positive extent indicates "no current spill". */
	public final int newRows, newCols;

	public SpillChangeRecord(int sheet, int anchorRow, int anchorCol,
							 int oldRows, int oldCols, int newRows, int newCols) {
		this.sheet = sheet;
		this.anchorRow = anchorRow;
		this.anchorCol = anchorCol;
		this.oldRows = oldRows;
		this.oldCols = oldCols;
		this.newRows = newRows;
		this.newCols = newCols;
	}

	/**
	 * If either dimension is zero or negative, there is no extent; for example, 0x3 counts as no
	 * spill.
	 */
	public boolean hasOldExtent() { return oldRows > 0 && oldCols > 0; }
	public boolean hasNewExtent() { return newRows > 0 && newCols > 0; }

	@Override
	public String toString() {
		return "SpillChangeRecord{sheet=" + sheet
				+ ", anchor=(" + anchorRow + "," + anchorCol + ")"
				+ ", old=" + oldRows + "x" + oldCols
				+ ", new=" + newRows + "x" + newCols + "}";
	}
}
