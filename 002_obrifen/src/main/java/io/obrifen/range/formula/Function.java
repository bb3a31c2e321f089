package io.obrifen.range.formula;

/**
 * Common interface for all plain functions
 */
public interface Function {
 /**
  * @param args Never <code>null</code>, and never contains <code>null</code> elements.
  * @param srcCellRow The 0-based row index of the cell in which this function is being evaluated.
  * @param srcCellCol The 0-based column index of the cell in which this function is being evaluated.
  * @return An evaluated <code>ValueEval</code> representing the function result.
  */
 ValueEval evaluate(ValueEval[] args, int srcCellRow, int srcCellCol);
}
