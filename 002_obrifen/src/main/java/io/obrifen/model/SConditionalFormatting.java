package io.obrifen.model;

import java.util.List;

/** A conditional formatting of a sheet: the regions it covers and its rules. */
public interface SConditionalFormatting {
    List<CellRegion> getRegions();
    List<? extends SConditionalFormattingRule> getRules();
}
