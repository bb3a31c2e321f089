package io.obrifen.range;

import io.obrifen.model.SCell;

/**
 * Options controlling cell/feature filtering and export when writing a
 * {@link io.obrifen.model.SBook} to a target (e.g. XLSX) via {@link SExporter#export}.
 *
 * <p>Defaults ({@link #DEFAULT}) keep formulas, comments and hyperlinks, so callers that
 * do not need filtering are unaffected — filtering is strictly opt-in.</p>
 */
public final class ExportOptions {

	/** All defaults: keep formulas, keep comments and hyperlinks, no per-cell transform. */
	public static final ExportOptions DEFAULT = new ExportOptions();

	/**
	 * What to do with a cell's formula. KEEP leaves the formula in the file.
	 * BLANK exports the cell empty. VALUES_ONLY drops the formula but keeps the value.
	 */
	public enum FormulaPolicy { KEEP, BLANK, VALUES_ONLY }

	/**
	 * A per-cell transform hook returning the formula policy to use for a given cell.
	 */
	@FunctionalInterface
	public interface CellTransform {
		FormulaPolicy apply(SCell cell);
	}

	/**
	 * Never null, because the setter maps null to KEEP; isDefault relies on this and compares with
	 * ==.
	 */
	private FormulaPolicy formulaPolicy = FormulaPolicy.KEEP;
	private boolean skipComments;
	private boolean skipHyperlinks;
	/**
	 * Null means no transform. Any transform, even one that returns KEEP for every cell, makes
	 * isDefault false.
	 */
	private CellTransform cellTransform;

	/** Global formula policy (default {@link FormulaPolicy#KEEP}); null resets to KEEP. */
	public ExportOptions formulaPolicy(FormulaPolicy policy) {
		this.formulaPolicy = policy == null ? FormulaPolicy.KEEP : policy;
		return this;
	}

	public FormulaPolicy getFormulaPolicy() {
		return formulaPolicy;
	}

	/** When true, cell comments are not exported (default false — keep). */
	public ExportOptions skipComments(boolean skip) {
		this.skipComments = skip;
		return this;
	}

	public boolean isSkipComments() {
		return skipComments;
	}

	/** When true, cell hyperlinks are not exported (default false — keep). */
	public ExportOptions skipHyperlinks(boolean skip) {
		this.skipHyperlinks = skip;
		return this;
	}

	public boolean isSkipHyperlinks() {
		return skipHyperlinks;
	}

	/** Optional per-cell transform (default none). */
	public ExportOptions cellTransform(CellTransform transform) {
		this.cellTransform = transform;
		return this;
	}

	public CellTransform getCellTransform() {
		return cellTransform;
	}

	/** True when these options are equivalent to {@link #DEFAULT}. */
	public boolean isDefault() {
		// Must check every option field. A field left out here would let the default-only
		// exporters in SExporter accept that option and silently ignore it.
		return formulaPolicy == FormulaPolicy.KEEP
				&& !skipComments
				&& !skipHyperlinks
				&& cellTransform == null;
	}
}
