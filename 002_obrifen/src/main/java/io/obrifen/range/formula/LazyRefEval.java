package io.obrifen.range.formula;

/**
 * A lazy ref eval just generates a ref and doesn't know the details of what the ref is.
 */
public interface LazyRefEval extends RefEval{
}
