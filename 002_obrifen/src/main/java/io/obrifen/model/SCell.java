package io.obrifen.model;

/** A cell of a sheet. */
public interface SCell {
    /** Order matches the engine's cell type codes 0..5. */
    enum CellType {
        BLANK, NUMBER, STRING, BOOLEAN, ERROR, FORMULA
    }

    SSheet getSheet();
    int getRowIndex();
    int getColumnIndex();
    /** The cell reference in A1 form. */
    String getReferenceString();
    boolean isNull();

    CellType getType();
    /** The type of the evaluated result of a formula cell. */
    CellType getFormulaResultType();
    Object getValue();
    void setValue(Object value);
    Double getNumberValue();
    String getStringValue();
    Boolean getBooleanValue();
    String getFormulaValue();
    void setFormulaValue(String formula);
    /** Whether this blank cell lies in the spill range of a dynamic-array formula. */
    boolean isDaSpillGhost();

    SCellStyle getCellStyle();
    void setCellStyle(SCellStyle cellStyle);
    SComment getComment();
    void setComment(SComment comment);
    void deleteComment();
    SHyperlink getHyperlink();
    /** Sets the link; null removes it. */
    void setHyperlink(SHyperlink hyperlink);
}
