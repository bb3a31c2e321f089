/*
 * Adds outline subtotals to a block of sheet rows whose first row is a header. applySubtotal can
 * first strip earlier SUBTOTAL rows, then sorts the data rows on the group column and splits them
 * into runs of equal values. It then inserts one summary row per run and a grand-total row under
 * everything. GroupInfo keeps each run's rows as they were before any insert, and the insert loop
 * shifts them by the rows added so far.
 */
package io.obrifen.range.impl;

import io.obrifen.api.A1RefUtil;
import io.obrifen.model.CellRegion;
import io.obrifen.model.SCell;
import io.obrifen.model.SRow;
import io.obrifen.model.SSheet;
import io.obrifen.model.SubtotalFunction;
import io.obrifen.range.SRange;
import io.obrifen.range.SRanges;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts a range by the group-by column, groups consecutive rows with equal
 * values and inserts a subtotal row per group plus a grand-total row, each
 * containing a {@code SUBTOTAL} formula for every column in {@code totalCols}.
 */
public class SubtotalHelper {

    private SubtotalHelper() {}

    /**
     * groupByCol and each totalCols entry are offsets from the range's first column, not sheet
     * columns; row and column indices are 0-based.
     */
    public static void applySubtotal(SSheet sheet, CellRegion range, int groupByCol,
                                     SubtotalFunction function, int[] totalCols,
                                     boolean replace, boolean pageBreak, boolean summaryBelowData) {
        // The range's first row is taken as a header, so it is never sorted, grouped or deleted.
        int firstDataRow = range.getRow() + 1;
        int lastDataRow = range.getLastRow();

        int firstCol = range.getColumn();
        int lastCol = range.getLastColumn();
        int absGroupByCol = firstCol + groupByCol;

        if (replace) {
            removeExistingSubtotalRows(sheet, firstDataRow, lastDataRow, firstCol, lastCol);
            // Deleting rows moves later rows up, so the old last row may now be blank; the scan
            // walks back to the last row with any non-blank cell in the range's columns.
            lastDataRow = findLastDataRow(sheet, firstDataRow, range.getLastRow(), firstCol, lastCol);
        }

        SRange sortRange = SRanges.range(sheet, firstDataRow, firstCol, lastDataRow, lastCol);
        SRange keyRange = SRanges.range(sheet, firstDataRow, absGroupByCol, lastDataRow, absGroupByCol);
        sortRange.sort(keyRange, false,
                SRange.SortDataOption.NORMAL_DEFAULT, null, false,
                SRange.SortDataOption.NORMAL_DEFAULT, null, false,
                SRange.SortDataOption.NORMAL_DEFAULT, 0, false, false);

        List<GroupInfo> groups = new ArrayList<>();
        int groupStartRow = firstDataRow;
        Object prevValue = getCellValueForGrouping(sheet, firstDataRow, absGroupByCol);

        for (int r = firstDataRow + 1; r <= lastDataRow; r++) {
            Object currentValue = getCellValueForGrouping(sheet, r, absGroupByCol);
            // Blank cells read as null and other values compare by string form, so consecutive
            // blanks form one group of their own.
            if (!valuesEqual(prevValue, currentValue)) {
                groups.add(new GroupInfo(groupStartRow, r - 1, prevValue));
                groupStartRow = r;
                prevValue = currentValue;
            }
        }

        // The last run is never closed inside the loop, so it is added here, which leaves at least
        // one group in every case.
        groups.add(new GroupInfo(groupStartRow, lastDataRow, prevValue));

        int insertedRows = 0;
        List<Integer> subtotalRows = new ArrayList<>();

        // Groups are walked top-down, so insertedRows counts the rows inserted above the current
        // group, and rows recorded earlier are not shifted by later inserts, which land below them.
        for (int i = 0; i < groups.size(); i++) {
            GroupInfo group = groups.get(i);

            int insertRow;
            // Example with runs at rows 1-3 and 4-5: below-data puts subtotals at 4 and then
            // 5+1+1=7, while above-data puts them at 1 and then 4+1=5.
            if (summaryBelowData)
                insertRow = group.endRow + 1 + insertedRows;
            else
                insertRow = group.startRow + insertedRows;

            sheet.insertRow(insertRow, insertRow);
            insertedRows++;

            // A blank group gives a label made of a space and the function name only.
            String groupLabel = (group.value != null ? group.value.toString() : "") + " " + function.name();
            SRanges.range(sheet, insertRow, absGroupByCol).setEditText(groupLabel);

            for (int tc : totalCols) {
                int absCol = firstCol + tc;

                int dataStartRow, dataEndRow;
                // After this group's insert, below-data rows moved only by earlier inserts, while
                // above-data rows also moved past the new row; in the example the second group's
                // data sits at 5-6 below and at 6-7 above.
                if (summaryBelowData) {
                    dataStartRow = group.startRow + (insertedRows - 1);
                    dataEndRow = group.endRow + (insertedRows - 1);
                } else {
                    dataStartRow = group.startRow + insertedRows;
                    dataEndRow = group.endRow + insertedRows;
                }

                // Adding 1 turns the 0-based row into the 1-based row number an A1 reference uses.
                String startRef = A1RefUtil.columnIndexToString(absCol) + (dataStartRow + 1);
                String endRef = A1RefUtil.columnIndexToString(absCol) + (dataEndRow + 1);
                String formula = "SUBTOTAL(" + function.getCode() + "," + startRef + ":" + endRef + ")";
                SRanges.range(sheet, insertRow, absCol).setEditText("=" + formula);
            }

            subtotalRows.add(insertRow);

            // Data rows get outline level 2 so they fold under their subtotal row, which gets
            // level 1 after all inserts.
            for (int r = group.startRow + (summaryBelowData ? insertedRows - 1 : insertedRows);
                 r <= group.endRow + (summaryBelowData ? insertedRows - 1 : insertedRows); r++) {
                SRow row = sheet.getRow(r);
                row.setOutlineLevel(2);
            }

        }

        // lastDataRow plus every inserted row is the new last used row, so adding 1 lands just
        // under it; in the example 5+2+1=8.
        int grandTotalRow = lastDataRow + insertedRows + 1;
        sheet.insertRow(grandTotalRow, grandTotalRow);
        SRanges.range(sheet, grandTotalRow, absGroupByCol).setEditText("Grand Total");

        for (int col : totalCols) {
            int absCol = firstCol + col;
            String startRef = A1RefUtil.columnIndexToString(absCol) + (firstDataRow + 1);
            // Used as a 1-based number, the 0-based grandTotalRow names the row just above the
            // grand total, so the range covers every data and subtotal row.
            String endRef = A1RefUtil.columnIndexToString(absCol) + grandTotalRow;
            String formula = "SUBTOTAL(" + function.getCode() + "," + startRef + ":" + endRef + ")";
            SRanges.range(sheet, grandTotalRow, absCol).setEditText("=" + formula);
        }

        for (int subtotalRow : subtotalRows) {
            sheet.getRow(subtotalRow).setOutlineLevel(1);
        }

        sheet.setSummaryBelow(summaryBelowData);

        if (pageBreak) {
            for (int subtotalRow : subtotalRows) {
                sheet.getViewInfo().addRowBreak(subtotalRow);
            }
        }
    }

    private static void removeExistingSubtotalRows(SSheet sheet, int firstRow, int lastRow,
                                                   int firstCol, int lastCol) {
        // Walking bottom-up keeps the indices of rows not yet checked unchanged as rows are
        // deleted.
        for (int r = lastRow; r >= firstRow; r--) {
            if (isSubtotalRow(sheet, r, firstCol, lastCol)) {
                sheet.deleteRow(r, r);
            }
        }
    }

    /**
     * A row counts when any cell between the columns holds a formula whose text starts with
     * SUBTOTAL( in any letter case.
     */
    private static boolean isSubtotalRow(SSheet sheet, int row, int firstCol, int lastCol) {
        for (int c = firstCol; c <= lastCol; c++) {
            SCell cell = sheet.getCell(row, c);
            if (cell != null && !cell.isNull() && cell.getType() == SCell.CellType.FORMULA) {
                String formula = cell.getFormulaValue();
                if (formula != null && formula.toUpperCase().startsWith("SUBTOTAL(")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int findLastDataRow(SSheet sheet, int firstRow, int maxRow,
                                       int firstCol, int lastCol) {
        for (int r = maxRow; r >= firstRow; r--) {
            for (int c = firstCol; c <= lastCol; c++) {
                SCell cell = sheet.getCell(r, c);
                if (cell != null && !cell.isNull() && cell.getType() != SCell.CellType.BLANK) {
                    return r;
                }
            }
        }
        // If every scanned row is blank, firstRow is returned, so one data row is still kept.
        return firstRow;
    }

    private static Object getCellValueForGrouping(SSheet sheet, int row, int col) {
        SCell cell = sheet.getCell(row, col);
        if (cell == null || cell.isNull() || cell.getType() == SCell.CellType.BLANK) {
            return null;
        }
        return cell.getValue();
    }

    private static boolean valuesEqual(Object a, Object b) {
        if (a == null && b == null) return true;
        if (a == null || b == null) return false;
        // Comparing string forms lets values of different types match when they print the same.
        return a.toString().equals(b.toString());
    }

    private static class GroupInfo {
        final int startRow;
        final int endRow;
        final Object value;

        GroupInfo(int startRow, int endRow, Object value) {
            this.startRow = startRow;
            this.endRow = endRow;
            this.value = value;
        }
    }
}
