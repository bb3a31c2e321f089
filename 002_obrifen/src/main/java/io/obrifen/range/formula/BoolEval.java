/*
 * Wraps a boolean as a formula value, giving 1 or 0 as a number and "TRUE" or "FALSE" as text.
 */
package io.obrifen.range.formula;

/**
 * Boolean ValueEval
 */
public final class BoolEval implements ValueEval {

 private final boolean _value;

 public BoolEval(boolean value) {
  _value = value;
 }

 /** TRUE counts as 1, FALSE as 0. */
 public double getNumberValue() {
  return _value ? 1 : 0;
 }

 public String getStringValue() {
  return _value ? "TRUE" : "FALSE";
 }

 @Override
 public String toString() {
  // For true this gives "io.obrifen.range.formula.BoolEval [TRUE]".
  return getClass().getName() + " [" + getStringValue() + "]";
 }
}
