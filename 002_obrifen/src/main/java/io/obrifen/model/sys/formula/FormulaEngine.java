/*
 * Declares a formula engine's operations: parsing text into a FormulaExpression within a parse
 * context, evaluating an expression within an evaluation context, clearing cached results,
 * recording dependencies and rewriting formulas after sheet edits. Each rewrite returns a
 * FormulaExpression, either from formula text or from an already parsed expression. EngineFactory
 * chooses the implementation once and hands the same instance to every caller.
 */
package io.obrifen.model.sys.formula;

import io.obrifen.model.SBook;
import io.obrifen.model.STable;
import io.obrifen.model.SheetRegion;

/** Parses, evaluates and rewrites formulas. */
public interface FormulaEngine {

    /**
     * The context supplies the book, the sheet and the dependent ref; a FormulaParseContext built
     * with a null sheet resolves the sheet by name from the book.
     */
    FormulaExpression parse(String formula, FormulaParseContext context);

    /**
     * The EvaluationResult's type is SUCCESS or ERROR, and getValue gives the value.
     */
    EvaluationResult evaluate(FormulaExpression expr, FormulaEvaluationContext context);

    /** Evaluates for the side effects only, dropping the result. */
    void evaluateOnly(FormulaExpression expr, FormulaEvaluationContext context);

    /**
     * The FormulaClearContext shown here holds no fields, so only the method chosen tells the
     * engine what to clear.
     */
    void clearCache(FormulaClearContext context);

    void clearColumnCache(FormulaClearContext context, int start, int end);

    /**
     * Takes the parsed expression together with the parse context, which carries the dependent ref
     * through getDependent.
     */
    void updateDependencyTable(FormulaExpression fexpr, FormulaParseContext context);

    FormulaExpression shift(String formula, int rowOffset, int columnOffset, FormulaParseContext context);

    FormulaExpression transpose(String formula, int rowOrigin, int columnOrigin, FormulaParseContext context);

    /**
     * srcRegion gives the block being moved, and the offsets give how far it moves.
     */
    FormulaExpression move(String formula, SheetRegion srcRegion, int rowOffset, int columnOffset,
            FormulaParseContext context);

    FormulaExpression shrink(String formula, SheetRegion srcRegion, boolean hrizontal, FormulaParseContext context);

    FormulaExpression extend(String formula, SheetRegion srcRegion, boolean hrizontal, FormulaParseContext context);

    FormulaExpression renameSheet(String formula, SBook book, String oldName, String newName,
            FormulaParseContext context);

    FormulaExpression renameName(String formula, SBook book, String oldName, String newName,
            FormulaParseContext context);

    /**
     * Differs from the previous overload only by the added sheetIndex parameter.
     */
    FormulaExpression renameName(String formula, SBook book, int sheetIndex, String oldName, String newName,
            FormulaParseContext context);

    FormulaExpression cloneSheet(String formula, SBook book, String oldName, String newName,
            FormulaParseContext context);

    /**
     * From here on, every method takes a parsed expression in place of formula text. shiftPtgs
     * through renameNamePtgs otherwise take the same parameters as the text method with the same
     * stem, and the last three methods have no text form.
     */
    FormulaExpression shiftPtgs(FormulaExpression fexpr, int rowOffset, int columnOffset,
            FormulaParseContext context);

    FormulaExpression transposePtgs(FormulaExpression fexpr, int rowOrigin, int columnOrigin,
            FormulaParseContext context);

    FormulaExpression movePtgs(FormulaExpression fexpr, SheetRegion srcRegion, int rowOffset, int columnOffset,
            FormulaParseContext context);

    FormulaExpression shrinkPtgs(FormulaExpression fexpr, SheetRegion srcRegion, boolean hrizontal,
            FormulaParseContext context);

    FormulaExpression extendPtgs(FormulaExpression fexpr, SheetRegion srcRegion, boolean hrizontal,
            FormulaParseContext context);

    FormulaExpression renameSheetPtgs(FormulaExpression fexpr, SBook book, String oldName, String newName,
            FormulaParseContext context);

    FormulaExpression cloneSheetPtgs(FormulaExpression fexpr, SBook book, String oldName, String newName,
            FormulaParseContext context);

    FormulaExpression renameNamePtgs(FormulaExpression fexpr, SBook book, int sheetIndex, String oldName,
            String newName, FormulaParseContext context);

    FormulaExpression reorderSheetPtgs(FormulaExpression fexpr, SBook book, int oldIndex, int newIndex,
            FormulaParseContext context);

    FormulaExpression renameTableNameTablePtgs(FormulaExpression fexpr, SBook book, String oldName, String newName,
            FormulaParseContext context);

    FormulaExpression renameColumnNameTablePtgs(FormulaExpression fexpr, STable table, String oldName,
            String newName, FormulaParseContext context);
}
