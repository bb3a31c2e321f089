package io.obrifen.range.formula;

public interface TwoDEval extends ValueEval {
 /**
  * @return the value at the given row and column offsets within this area.
  */
 ValueEval getValue(int offsetRowIndex, int offsetColumnIndex);
 int getHeight();
 int getWidth();
 /**
  * If this multi-value Ptg fits 1 or more columns and only 1 row, then it is fit to use as a single ValueEval.
  * The leftmost argument will automatically be used from functions expecting a single value.
  */
 boolean isRow();
 /**
  * If this multi-value Ptg fits 1 or more rows and only 1 column, then it is fit to use as a single ValueEval.
  * The topmost argument will automatically be used from functions expecting a single value.
  */
 boolean isColumn();
}
