package io.obrifen.range.formula;

/**
 * Provides various convenience methods for evaluation of arguments.
 */
public final class OperandResolver {
 private OperandResolver() {
 }

 /**
  * Some functions code can work efficiently with only single cell ranges (<tt>RefEval</tt> or <tt>AreaEval</tt>
  * an area of 1 cell).
  *
  * @return a single value from the supplied parameter.  If the parameter is an area that cannot be
  * reduced to a single value at the given position, an {@link EvaluationException} with
  * {@link ErrorEval#VALUE_INVALID} is thrown.
  * @param arg the evaluated function argument
  * @param rowIndex row index of ref being evaluated
  * @param colIndex col index of ref being evaluated
  */
 public static ValueEval getSingleValue(ValueEval arg, int rowIndex, int colIndex) throws EvaluationException {
  // A null argument is treated as a blank cell.
  if (arg == null) {
   return BlankEval.INSTANCE;
  }
  if (arg instanceof RefEval) {
   RefEval r = (RefEval) arg;
   // A multi-sheet reference yields the value from its first sheet.
   return r.getInnerValueEval(r.getFirstSheetIndex());
  }
  if (arg instanceof AreaEval) {
   AreaEval ae = (AreaEval) arg;
   int firstRow = ae.getFirstRow();
   int firstCol = ae.getFirstColumn();
   int lastRow = ae.getLastRow();
   int lastCol = ae.getLastColumn();
   // A single cell is both row and column, and gives its value from any position.
   if (ae.isRow() && ae.isColumn()) {
    return ae.getRelativeValue(0, 0);
   }
   // A one-row area gives the cell in the evaluating column. For example, area C5:F5 evaluated
   // from column D (index 3, firstCol 2) gives relative column 1.
   if (ae.isRow() && colIndex >= firstCol && colIndex <= lastCol) {
    return ae.getRelativeValue(0, colIndex - firstCol);
   }
   if (ae.isColumn() && rowIndex >= firstRow && rowIndex <= lastRow) {
    return ae.getRelativeValue(rowIndex - firstRow, 0);
   }
   // Two-dimensional areas, and positions outside the row or column, give #VALUE!.
   throw new EvaluationException(ErrorEval.VALUE_INVALID);
  }
  return arg;
 }

 public static String coerceValueToString(ValueEval ve) throws EvaluationException {
  if (ve instanceof StringEval) {
   return ((StringEval) ve).getStringValue();
  } else if (ve instanceof NumberEval) {
   return ((NumberEval) ve).getStringValue();
  } else if (ve instanceof BoolEval) {
   return ((BoolEval) ve).getStringValue();
  } else if (ve instanceof BlankEval) {
   // Blank becomes empty text here, and 0.0 in coerceValueToDouble.
   return "";
  } else if (ve instanceof ErrorEval) {
   throw new EvaluationException((ErrorEval) ve);
  }
  throw new EvaluationException(ErrorEval.VALUE_INVALID);
 }

 public static double coerceValueToDouble(ValueEval ve) throws EvaluationException {
  if (ve instanceof NumberEval) {
   return ((NumberEval) ve).getNumberValue();
  }
  if (ve instanceof BoolEval) {
   return ((BoolEval) ve).getNumberValue();
  }
  if (ve instanceof BlankEval) {
   return 0.0;
  }
  if (ve instanceof StringEval) {
   // Surrounding whitespace is ignored, and parsing follows Double.parseDouble: " 12 " gives 12,
   // but "1,000" gives #VALUE!.
   String s = ((StringEval) ve).getStringValue().trim();
   try {
    return Double.parseDouble(s);
   } catch (NumberFormatException e) {
    throw new EvaluationException(ErrorEval.VALUE_INVALID);
   }
  }
  if (ve instanceof ErrorEval) {
   throw new EvaluationException((ErrorEval) ve);
  }
  throw new EvaluationException(ErrorEval.VALUE_INVALID);
 }

 public static int coerceValueToInt(ValueEval ve) throws EvaluationException {
  double d = coerceValueToDouble(ve);
  // This floors rather than truncates: 2.7 gives 2 and -2.3 gives -3. The Java cast clamps values
  // beyond int range to Integer.MIN_VALUE or MAX_VALUE.
  return (int) Math.floor(d);
 }
}
