package io.obrifen.model.sys.formula;

/** The result of a formula evaluation. */
public interface EvaluationResult {

    enum ResultType {
        SUCCESS, ERROR
    }

    ResultType getType();

    Object getValue();
}
