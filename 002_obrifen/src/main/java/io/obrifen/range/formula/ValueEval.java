package io.obrifen.range.formula;

/**
 * Pseudo-operand evaluation class used internally within the function execution process.
 */
public interface ValueEval {
}
