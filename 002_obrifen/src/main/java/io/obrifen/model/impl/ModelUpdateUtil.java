package io.obrifen.model.impl;

import io.obrifen.model.CellRegion;
import io.obrifen.model.ModelEvent;
import io.obrifen.model.SBook;
import io.obrifen.model.SBookSeries;
import io.obrifen.model.SSheet;
import io.obrifen.model.sys.dependency.Ref;

/** Tells a book's listeners which cells changed. */
public final class ModelUpdateUtil {
    private ModelUpdateUtil() {}

    /** Reports a changed cell. Only content changes are sent: no listener follows style changes. */
    public static void addCellUpdate(SSheet sheet, int row, int column, CellAttribute attribute) {
        if (attribute == CellAttribute.TEXT) {
            sendCellChange(sheet, new CellRegion(row, column));
        }
    }

    /** Reports every cell that depends, directly or not, on the changed precedent. */
    public static void handlePrecedentUpdate(SBookSeries bookSeries, Ref precedent) {
        if (!(bookSeries instanceof AbstractBookSeriesAdv)) return;
        for (Ref dependent : ((AbstractBookSeriesAdv) bookSeries).getDependencyTable().getDependents(precedent)) {
            if (dependent.getType() == Ref.RefType.NAME) continue;
            SBook book = bookSeries.getBook(dependent.getBookName());
            SSheet sheet = book == null ? null : book.getSheetByName(dependent.getSheetName());
            if (sheet != null) {
                sendCellChange(sheet, new CellRegion(dependent.getRow(), dependent.getColumn(),
                    dependent.getLastRow(), dependent.getLastColumn()));
            }
        }
    }

    private static void sendCellChange(SSheet sheet, CellRegion region) {
        SBook book = sheet.getBook();
        if (book instanceof AbstractBookAdv) {
            ((AbstractBookAdv) book).sendModelEvent(new ModelEvent("onCellChange", region));
        }
    }
}
