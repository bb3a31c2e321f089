package io.obrifen.range.formula;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Number ValueEval
 */
public final class NumberEval implements ValueEval {

 private final double _value;

 public NumberEval(double value) {
  _value = value;
 }

 public double getNumberValue() {
  return _value;
 }

 /**
  * The number as a spreadsheet shows it in text: at most 15 significant digits, no trailing zeros,
  * so 1.0 gives "1" and 0.1 + 0.2 gives "0.3".
  */
 public String getStringValue() {
  if (Double.isNaN(_value) || Double.isInfinite(_value)) {
   return Double.toString(_value);
  }
  if (_value == 0) {
   return "0";
  }
  BigDecimal bd = new BigDecimal(_value).round(new MathContext(15)).stripTrailingZeros();
  int exp = bd.precision() - bd.scale() - 1;
  return exp >= 21 || exp < -9 ? bd.toString() : bd.toPlainString();
 }

 @Override
 public String toString() {
  return getClass().getName() + " [" + getStringValue() + "]";
 }
}
