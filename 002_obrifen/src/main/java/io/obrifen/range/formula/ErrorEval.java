/*
 * Holds the fixed set of spreadsheet error values, each pairing a numeric error code with its
 * display text. The private constructor means instances come only from the constants, and valueOf
 * maps a code back to its shared constant, so errors can be compared by identity.
 */
package io.obrifen.range.formula;

/**
 * Pseudo-operand evaluation class used internally within the function execution process.
 */
public final class ErrorEval implements ValueEval {

 public static final ErrorEval NULL_INTERSECTION = new ErrorEval(0x00, "#NULL!");
 public static final ErrorEval DIV_ZERO = new ErrorEval(0x07, "#DIV/0!");
 public static final ErrorEval VALUE_INVALID = new ErrorEval(0x0F, "#VALUE!");
 public static final ErrorEval REF_INVALID = new ErrorEval(0x17, "#REF!");
 public static final ErrorEval NAME_INVALID = new ErrorEval(0x1D, "#NAME?");
 public static final ErrorEval NUM_ERROR = new ErrorEval(0x24, "#NUM!");
 public static final ErrorEval NA = new ErrorEval(0x2A, "#N/A");

 private final int _code;
 private final String _text;

 private ErrorEval(int code, String text) {
  _code = code;
  _text = text;
 }

 public int getErrorCode() {
  return _code;
 }

 /**
  * @return the Excel error display string for this error.
  */
 public String getErrorString() {
  return _text;
 }

 /**
  * Inverse of getErrorCode for the seven known codes: for example, 0x07 gives DIV_ZERO, while an
  * unlisted code such as 0x01 throws IllegalArgumentException rather than returning null.
  */
 public static ErrorEval valueOf(int errorCode) {
  switch (errorCode) {
   case 0x00:
    return NULL_INTERSECTION;
   case 0x07:
    return DIV_ZERO;
   case 0x0F:
    return VALUE_INVALID;
   case 0x17:
    return REF_INVALID;
   case 0x1D:
    return NAME_INVALID;
   case 0x24:
    return NUM_ERROR;
   case 0x2A:
    return NA;
   default:
    throw new IllegalArgumentException("Unknown Excel error code: " + errorCode);
  }
 }

 @Override
 public String toString() {
  return getClass().getName() + " [" + _text + "]";
 }
}
