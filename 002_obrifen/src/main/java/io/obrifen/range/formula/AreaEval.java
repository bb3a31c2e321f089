/*
 * A rectangular cell area, which may span several sheets, whose values are read by absolute
 * position or by offset from its first cell.
 */
package io.obrifen.range.formula;

public interface AreaEval extends TwoDEval {

 int getFirstRow();
 int getFirstColumn();

 int getLastRow();
 int getLastColumn();

 int getFirstSheetIndex();
 int getLastSheetIndex();

 ValueEval getAbsoluteValue(int row, int col);
 ValueEval getRelativeValue(int relativeRowIndex, int relativeColumnIndex);

 @Override
 boolean isRow();

 @Override
 boolean isColumn();
}
