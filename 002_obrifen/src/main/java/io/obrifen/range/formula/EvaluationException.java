package io.obrifen.range.formula;

/**
 * Thrown when an argument reduces to an error; the error is the function's result.
 */
public final class EvaluationException extends Exception {
 private static final long serialVersionUID = 1L;

 private final ErrorEval _errorEval;

 public EvaluationException(ErrorEval errorEval) {
  _errorEval = errorEval;
 }

 public ErrorEval getErrorEval() {
  return _errorEval;
 }
}
