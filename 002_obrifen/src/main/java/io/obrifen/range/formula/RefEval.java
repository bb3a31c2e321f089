package io.obrifen.range.formula;

/**
 * a reference to a range of cells(1 cell only) in obrifen model
 * @see {@link io.obrifen.model.SRange}
 */
public interface RefEval extends ValueEval {
 /**
  * Reads the referenced cell on the given sheet. Callers in this package pass
  * getFirstSheetIndex().
  */
 public ValueEval getInnerValueEval(int sheetIndex);

 /**
  * 0 based row index
  * @return row index within the sheet
  */
 public int getRow();
 /**
  * 0 based column index
  * @return column index within the sheet
  */
 public int getColumn();

 public int getFirstSheetIndex();

 public int getLastSheetIndex();
}
