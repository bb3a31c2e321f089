/*
 * Plain mutable holder for one conditional formatting rule, filled field by field through setters
 * as a rule is read. Each setter stores its argument as given, and nothing is checked or derived.
 * A field that is never set keeps its Java default: object fields stay null, priority is 0 and the
 * primitive flags are false. The link to the owning formatting is fixed in the constructor, while
 * adding the rule to that formatting's list is a separate addRule call.
 */
package io.obrifen.model.impl;

import io.obrifen.model.SConditionalFormattingRule;
import io.obrifen.model.SExtraStyle;

import java.io.Serializable;

/** A rule of a conditional formatting. Unset optional values stay null. */
public class ConditionalFormattingRuleImpl implements SConditionalFormattingRule, Serializable {
    private static final long serialVersionUID = 1L;

    private final ConditionalFormattingImpl formatting;
    private SConditionalFormattingRule.RuleType type;
    private SConditionalFormattingRule.RuleOperator operator;
    private SConditionalFormattingRule.RuleTimePeriod timePeriod;
    /**
     * Stored as given; nothing here checks its range or its uniqueness among the rules of one
     * formatting.
     */
    private int priority;
    private boolean stopIfTrue;
    private String formula1, formula2, formula3;
    private String text;
    /**
     * Long and Boolean wrappers, unlike the primitive equalAverage and stopIfTrue, let null mean
     * an attribute that was never given, as distinct from an explicit false or zero.
     */
    private Long rank;
    private Boolean percent, bottom, aboveAverage;
    private boolean equalAverage;
    private Integer standardDeviation;
    /**
     * Colour scale, data bar and icon set are each set on their own, independent of one another
     * and of type.
     */
    private ColorScaleImpl colorScale;
    private DataBarImpl dataBar;
    private IconSetImpl iconSet;
    private SExtraStyle extraStyle;

    public ConditionalFormattingRuleImpl(ConditionalFormattingImpl formatting) {
        this.formatting = formatting;
    }

    public SConditionalFormattingRule.RuleType getType() { return type; }
    public void setType(SConditionalFormattingRule.RuleType type) { this.type = type; }
    public SConditionalFormattingRule.RuleOperator getOperator() { return operator; }
    public void setOperator(SConditionalFormattingRule.RuleOperator operator) { this.operator = operator; }
    public void setTimePeriod(SConditionalFormattingRule.RuleTimePeriod timePeriod) { this.timePeriod = timePeriod; }
    public void setPriority(int priority) { this.priority = priority; }
    public void setStopIfTrue(boolean stopIfTrue) { this.stopIfTrue = stopIfTrue; }

    /** Sets the rule's formulas as read from the file; any may be null. */
    public void setEscapedFormulas(String formula1, String formula2, String formula3) {
        // The three formulas are always written together, so passing null for one clears any value
        // an earlier call gave it.
        this.formula1 = formula1;
        this.formula2 = formula2;
        this.formula3 = formula3;
    }

    /**
     * Only the first formula has a getter; the second and third can be written but are not read
     * back here.
     */
    public String getFormula1() { return formula1; }
    public void setText(String text) { this.text = text; }
    public void setRank(Long rank) { this.rank = rank; }
    public void setPercent(Boolean percent) { this.percent = percent; }
    public void setBottom(Boolean bottom) { this.bottom = bottom; }
    public void setAboveAverage(Boolean aboveAverage) { this.aboveAverage = aboveAverage; }
    public void setEqualAverage(boolean equalAverage) { this.equalAverage = equalAverage; }
    public void setStandardDeviation(Integer standardDeviation) { this.standardDeviation = standardDeviation; }
    public void setColorScale(ColorScaleImpl colorScale) { this.colorScale = colorScale; }
    public void setDataBar(DataBarImpl dataBar) { this.dataBar = dataBar; }
    public void setIconSet(IconSetImpl iconSet) { this.iconSet = iconSet; }
    public SExtraStyle getExtraStyle() { return extraStyle; }
    public void setExtraStyle(SExtraStyle extraStyle) { this.extraStyle = extraStyle; }
}
