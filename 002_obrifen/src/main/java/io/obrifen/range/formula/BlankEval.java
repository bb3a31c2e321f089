/*
 * Stands for an empty cell; the private constructor leaves INSTANCE as the only object, so blanks
 * compare by identity.
 */
package io.obrifen.range.formula;

/**
 * Represents a sparsely-occupied single cell.
 */
public final class BlankEval implements ValueEval {

 public static final BlankEval INSTANCE = new BlankEval();

 private BlankEval() {
 }

 @Override
 public String toString() {
  return getClass().getName();
 }
}
