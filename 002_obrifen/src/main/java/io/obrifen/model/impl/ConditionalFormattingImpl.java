/*
 * Holds one conditional formatting for a sheet: the cell regions it applies to and its rules, each
 * list kept in the order items were added. Regions and rules come in only through the add methods,
 * with no check for duplicates or null. The getters return read-only views, so a view handed out
 * earlier still shows later additions.
 */
package io.obrifen.model.impl;

import io.obrifen.model.CellRegion;
import io.obrifen.model.SConditionalFormatting;
import io.obrifen.model.SSheet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A conditional formatting of a sheet: the regions it covers and its rules. */
public class ConditionalFormattingImpl implements SConditionalFormatting, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The sheet is fixed at construction; no method here reads it.
     */
    private final SSheet sheet;
    private final List<CellRegion> regions = new ArrayList<>();
    private final List<ConditionalFormattingRuleImpl> rules = new ArrayList<>();

    public ConditionalFormattingImpl(SSheet sheet) {
        this.sheet = sheet;
    }

    public void addRegion(CellRegion region) { regions.add(region); }
    public List<CellRegion> getRegions() { return Collections.unmodifiableList(regions); }
    public void addRule(ConditionalFormattingRuleImpl rule) { rules.add(rule); }
    public List<ConditionalFormattingRuleImpl> getRules() { return Collections.unmodifiableList(rules); }
}
