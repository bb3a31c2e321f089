/*
 * Decides whether a cell matches by evaluating the rule's formula against that cell and reading
 * the result as a truth value; only a successful, non-null evaluation can match.
 */
package io.obrifen.range.impl;

import io.obrifen.model.SCell;
import io.obrifen.model.impl.RuleInfo;
import io.obrifen.model.impl.sys.DateRangeUtil;
import io.obrifen.model.sys.formula.EvaluationResult;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Matches a cell if the provided formula returns true
 *
 */
public class ExpressionMatch implements Matchable<SCell>, Serializable {
	private static final long serialVersionUID = -1931445210569317355L;
	private final RuleInfo ruleInfo;

	/**
	 * 
	 * @param ruleInfo the formula which determine if this match a cell
	 */
	public ExpressionMatch(RuleInfo ruleInfo) {
		this.ruleInfo = ruleInfo;
	}
	@Override
	public boolean match(SCell cell) {
		EvaluationResult result = ruleInfo.evalFormula(cell);
		if (result == null) {
			return false;
		}
		if (result.getType() == EvaluationResult.ResultType.SUCCESS) {
			return matchVal(result.getValue());
		}
		return false;
	}
	
	/**
	 * Non-zero doubles other than NaN count as true, dates count as true when their spreadsheet
	 * serial number is non-zero, and a list is judged by its first element only, recursively, so a
	 * list holding 0.0 then 1.0 gives false; strings and other types give false.
	 */
	private boolean matchVal(Object val) {
		if (val instanceof Double) {
			double d = ((Double) val).doubleValue();
			return !(Double.isNaN(d) || d == 0.0);
		} else if (val instanceof Boolean) {
			return ((Boolean) val).booleanValue();
		} else if (val instanceof Date) {
			return DateRangeUtil.dateToExcel((Date) val) != 0.0;
		} else if (val instanceof List) {
			if (((List<?>)val).isEmpty()){
				return false;
			} else {
				return matchVal(((List<?>)val).get(0));
			}
		} else {
			return false;
		}
	}

}
