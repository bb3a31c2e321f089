package io.obrifen.model.impl.sys.formula;

import io.obrifen.model.sys.formula.EvaluationResult;

/**
 * A formula evaluation result.
 */
public final class EvaluationResultImpl implements EvaluationResult {
	private final ResultType _type;
	/**
	 * Both fields are stored as given; null is accepted for either and the getters return it
	 * unchanged.
	 */
	private final Object _value;

	/** Constructor.
	 * @param type the type of the result value.
	 * @param value the evaluated result.
	 */
	public EvaluationResultImpl(ResultType type, Object value) {
		_type = type;
		_value = value;
	}
	@Override
	public ResultType getType() {
		return _type;
	}
	@Override
	public Object getValue() {
		return _value;
	}
}
