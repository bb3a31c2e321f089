package io.obrifen.range.formula;

import java.util.ArrayList;
import java.util.List;

/**
 * Common superclass for numeric multi-operand functions like SUM, PRODUCT, etc.
 */
public abstract class MultiOperandNumericFunction implements Function {

 /**
  * Controls the various rules for how text and Boolean values are handled
  */
 private final boolean _countBoolean;
 private final boolean _countBlank;
 private final boolean _strict;

 /**
  * countBoolean adds TRUE/FALSE as numbers and countBlank adds blanks as 0. When strict is set,
  * text passed directly is #VALUE!, but text reached through a reference is skipped.
  */
 protected MultiOperandNumericFunction(boolean countBoolean, boolean countBlank, boolean strict) {
  _countBoolean = countBoolean;
  _countBlank = countBlank;
  _strict = strict;
 }

 @Override
 public final ValueEval evaluate(ValueEval[] args, int srcCellRow, int srcCellCol) {
  // The first error in argument order is returned, and later arguments are not read.
  List<Double> values = new ArrayList<>();
  for (ValueEval arg : args) {
   ValueEval err = collectValues(arg, values, false);
   if (err != null) {
    return err;
   }
  }
  double[] arr = new double[values.size()];
  for (int i = 0; i < arr.length; i++) {
   arr[i] = values.get(i).doubleValue();
  }
  try {
   // Values may be empty, for example when all inputs are blanks and countBlank is false; evaluate
   // must handle that.
   return new NumberEval(evaluate(arr));
  } catch (EvaluationException e) {
   return e.getErrorEval();
  }
 }

 /**
  * All numeric operands come through this method.<br/>
  *
  * @param values the input numeric values (never <code>null</code>).
  * @return the result value
  * @throws EvaluationException if the result is an error
  */
 protected abstract double evaluate(double[] values) throws EvaluationException;

 /**
  * Recursively descends tree adding all scalar numeric values to values list, taking care of special
  * rules for if the top reference is to single cell.
  *
  * @return some error {@link ErrorEval} if any error value is found during the process
  */
 private ValueEval collectValues(ValueEval ve, List<Double> out, boolean fromReference) {
  if (ve instanceof ErrorEval) {
   return ve;
  }
  // Areas are read row by row. Each cell counts as reached by reference, so strict mode skips text
  // in cells.
  if (ve instanceof TwoDEval) {
   TwoDEval areaEval = (TwoDEval) ve;
   int h = areaEval.getHeight();
   int w = areaEval.getWidth();
   for (int r = 0; r < h; r++) {
    for (int c = 0; c < w; c++) {
     ValueEval cellValue = areaEval.getValue(r, c);
     ValueEval err = collectValues(cellValue, out, true);
     if (err != null) {
      return err;
     }
    }
   }
   return null;
  }
  if (ve instanceof RefEval) {
   RefEval refEval = (RefEval) ve;
   // Only the first sheet of a multi-sheet reference is read.
   return collectValues(refEval.getInnerValueEval(refEval.getFirstSheetIndex()), out, true);
  }

  if (ve instanceof NumberEval) {
   NumberEval ne = (NumberEval) ve;
   out.add(ne.getNumberValue());
   return null;
  }

  if (ve instanceof BoolEval) {
   if (_countBoolean) {
    out.add(((BoolEval) ve).getNumberValue());
   }
   return null;
  }
  if (ve instanceof BlankEval) {
   if (_countBlank) {
    out.add(0.0);
   }
   return null;
  }
  if (ve instanceof StringEval) {
   if (_strict && !fromReference) {
    return ErrorEval.VALUE_INVALID;
   }
   return null;
  }
  // Any other ValueEval type gives #VALUE!.
  return ErrorEval.VALUE_INVALID;
 }
}
