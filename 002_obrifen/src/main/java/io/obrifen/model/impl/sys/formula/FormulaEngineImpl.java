/*
 * Keeps formulas exactly as given: parse wraps the string in a StubFormulaExpression, every
 * text-based rewrite (shift, transpose, move, shrink, extend, sheet and name renames, sheet
 * cloning) re-parses the original string without applying its offsets, regions or names, and every
 * expression-based rewrite returns the expression object it received. Evaluation reports SUCCESS
 * with a null value, and the cache and dependency hooks change no state. No fields are held, so
 * calls share no state and need no particular order.
 */
package io.obrifen.model.impl.sys.formula;

import io.obrifen.model.SBook;
import io.obrifen.model.STable;
import io.obrifen.model.SheetRegion;
import io.obrifen.model.sys.formula.EvaluationResult;
import io.obrifen.model.sys.formula.FormulaClearContext;
import io.obrifen.model.sys.formula.FormulaEngine;
import io.obrifen.model.sys.formula.FormulaEvaluationContext;
import io.obrifen.model.sys.formula.FormulaExpression;
import io.obrifen.model.sys.formula.FormulaParseContext;

/**
 * Declared abstract, so a concrete subclass supplies instances; overriding parse changes the
 * result of every string-based rewrite below, since each of them routes through it.
 */
public abstract class FormulaEngineImpl implements FormulaEngine {

	@Override
	public FormulaExpression parse(String formula, FormulaParseContext context) {
		// The context is not consulted, so the same text yields an equivalent expression whatever
		// sheet or book it belongs to.
		return new StubFormulaExpression(formula);
	}

	@Override
	public FormulaExpression shift(String formula, int rowOffset, int columnOffset,
			FormulaParseContext context) {
		// Offsets are ignored: shifting "A1" by one row and two columns still yields an expression
		// for "A1", not "C2".
		return parse(formula, context);
	}
	
	@Override
	public FormulaExpression transpose(String formula, int rowOrigin, int columnOrigin,
			FormulaParseContext context) {
		return parse(formula, context);
	}

	@Override
	public FormulaExpression move(String formula, SheetRegion srcRegion, int rowOffset, int columnOffset, FormulaParseContext context) {
		return parse(formula, context);
	}

	@Override
	public FormulaExpression shrink(String formula, SheetRegion srcRegion, boolean hrizontal, FormulaParseContext context) {
		return parse(formula, context);
	}

	@Override
	public FormulaExpression extend(String formula, SheetRegion srcRegion, boolean hrizontal, FormulaParseContext context) {
		return parse(formula, context);
	}
	
	/**
	 * The book and both names are unused, so a formula referring to the old sheet name keeps that
	 * name after the rename.
	 */
	@Override
	public FormulaExpression renameSheet(String formula, SBook book, String oldName, String newName,
			FormulaParseContext context) {
		return parse(formula, context);
	}

	@Override
	public FormulaExpression renameName(String formula, SBook book, String oldName, String newName,
			FormulaParseContext context) {
		return parse(formula, context);
	}
	
	@Override
	public FormulaExpression renameName(String formula, SBook book, int sheetIndex, String oldName, String newName,
			FormulaParseContext context) {
		return parse(formula, context);
	}

	@Override
	public FormulaExpression cloneSheet(String formula, SBook book, String oldName, String newName,
			FormulaParseContext context) {
		return parse(formula, context);
	}

	@Override
	public EvaluationResult evaluate(FormulaExpression expr, FormulaEvaluationContext context) {
		// The value is null for every expression, so a caller reading it gets null rather than a
		// number or an error.
		return new EvaluationResultImpl(EvaluationResult.ResultType.SUCCESS, null);
	}

	@Override
	public void evaluateOnly(FormulaExpression expr, FormulaEvaluationContext context) {
		// Going through evaluate means a subclass override of evaluate also takes effect here; the
		// returned result is discarded.
		evaluate(expr, context);
	}

	@Override
	public void clearCache(FormulaClearContext context) {
	}

	@Override
	public void clearColumnCache(FormulaClearContext context, int start, int end) {
		// do nothing
	}

	@Override
	public FormulaExpression shiftPtgs(FormulaExpression fexpr, int rowOffset, int columnOffset,
			FormulaParseContext context) {
		// Returns the very instance passed in, so the caller's expression object stays in use
		// unchanged.
		return fexpr;
	}
	
	@Override
	public FormulaExpression transposePtgs(FormulaExpression fexpr, int rowOrigin, int columnOrigin,
			FormulaParseContext context) {
		return fexpr;
	}
	
	@Override
	public FormulaExpression movePtgs(FormulaExpression fexpr, SheetRegion srcRegion, int rowOffset, int columnOffset, FormulaParseContext context) {
		return fexpr;
	}

	@Override
	public FormulaExpression shrinkPtgs(FormulaExpression fexpr, SheetRegion srcRegion, boolean hrizontal, FormulaParseContext context) {
		return fexpr;
	}

	@Override
	public FormulaExpression extendPtgs(FormulaExpression fexpr, SheetRegion srcRegion, boolean hrizontal, FormulaParseContext context) {
		return fexpr;
	}

	@Override
	public FormulaExpression renameSheetPtgs(FormulaExpression fexpr, SBook book, String oldName, String newName, FormulaParseContext context) {
		return fexpr;
	}

	@Override
	public FormulaExpression cloneSheetPtgs(FormulaExpression fexpr, SBook book, String oldName, String newName, FormulaParseContext context) {
		return fexpr;
	}
	
	@Override
	public FormulaExpression renameNamePtgs(FormulaExpression fexpr, SBook book, int sheetIndex, String oldName, String newName,
			FormulaParseContext context) {
		return fexpr;
	}
	/**
	 * No dependency table is built, so nothing here records which cells this formula references.
	 */
	@Override
	public void updateDependencyTable(FormulaExpression fexpr,
			FormulaParseContext context) {
	}

	@Override
	public FormulaExpression reorderSheetPtgs(FormulaExpression fexpr, SBook book, int oldIndex, int newIndex,
			FormulaParseContext context) {
		return fexpr;
	}

	@Override
	public FormulaExpression renameTableNameTablePtgs(FormulaExpression fexpr, SBook book, String oldName, String newName,
			FormulaParseContext context) {
		return fexpr;
	}

	@Override
	public FormulaExpression renameColumnNameTablePtgs(FormulaExpression fexpr, STable table, String oldName, String newName,
			FormulaParseContext context) {
		return fexpr;
	}
}
