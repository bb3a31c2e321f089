/*
 * Immutable text operand: the constructor rejects null, so getStringValue never returns null, and
 * EMPTY_INSTANCE can be shared for empty text.
 */
package io.obrifen.range.formula;

import java.util.Objects;

/**
 * Text ValueEval
 */
public final class StringEval implements ValueEval{

 public static final StringEval EMPTY_INSTANCE = new StringEval("");
 private final String _value;

 public StringEval(String value) {
  _value = Objects.requireNonNull(value, "string value must not be null");
 }

 public String getStringValue() {
  return _value;
 }

 @Override
 public String toString() {
  return getClass().getName() + " [" + _value + "]";
 }
}
