package io.obrifen.range.formula;

/**
 * Common interface for functions that have no evaluation context.
 */
@FunctionalInterface
public interface FreeRefFunction {

 /**
  * @param args Never <code>null</code>, and never contains <code>null</code> elements.
  * @param ec The context passed to a user-defined function, providing access to utils.
  * @return An evaluated <code>ValueEval</code> representing the function result.
  */
 ValueEval evaluate(ValueEval[] args, Object ec);
}
