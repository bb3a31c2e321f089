package io.obrifen.model;

/** A rule of a conditional formatting. */
public interface SConditionalFormattingRule {
    enum RuleType {
        EXPRESSION, CELL_IS, COLOR_SCALE, DATA_BAR, ICON_SET, TOP_10, UNIQUE_VALUES,
        DUPLICATE_VALUES, CONTAINS_TEXT, NOT_CONTAINS_TEXT, BEGINS_WITH, ENDS_WITH, CONTAINS_BLANKS,
        NOT_CONTAINS_BLANKS, CONTAINS_ERRORS, NOT_CONTAINS_ERRORS, TIME_PERIOD, ABOVE_AVERAGE
    }

    enum RuleOperator {
        LESS_THAN, LESS_THAN_OR_EQUAL, EQUAL, NOT_EQUAL, GREATER_THAN_OR_EQUAL, GREATER_THAN,
        BETWEEN, NOT_BETWEEN, CONTAINS_TEXT, NOT_CONTAINS, BEGINS_WITH, ENDS_WITH
    }

    enum RuleTimePeriod {
        TODAY, YESTERDAY, TOMORROW, LAST_7_DAYS, THIS_MONTH, LAST_MONTH, NEXT_MONTH, THIS_WEEK,
        LAST_WEEK, NEXT_WEEK
    }

    RuleType getType();
    /** The comparison of a CELL_IS rule, else null. */
    RuleOperator getOperator();
    String getFormula1();
    /** The style applied where the rule holds, or null. */
    SExtraStyle getExtraStyle();
}
