package io.obrifen.model.impl;

import io.obrifen.model.ModelEvent;
import io.obrifen.model.ModelEventListener;
import io.obrifen.model.SBook;
import io.obrifen.model.SCellStyle;
import io.obrifen.model.SColor;
import io.obrifen.model.SFont;
import io.obrifen.model.SName;
import io.obrifen.model.STable;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base of the books: the style table, fonts and tables that builders and importers reach. */
public abstract class AbstractBookAdv implements SBook, Serializable {
    private static final long serialVersionUID = 1L;

    private final List<ModelEventListener> _listeners = new CopyOnWriteArrayList<>();

    /** The book's shared style of the same look as the given one, added when new. */
    public abstract SCellStyle getOrAddCellStyle(SCellStyle style);

    /** The book's shared unchanging font of the same look as the given one, added when new. */
    public abstract SFont getOrAddFont(SFont font);

    /** The default font as an unchanging font. */
    public abstract AbstractFontAdv getDefaultImmutableFont();

    public SColor createColor(String htmlColor) {
        return new ColorImpl(htmlColor);
    }

    public abstract void addTable(TableImpl table);

    /** Creates the book-scoped name of a table. */
    public abstract SName createTableName(TableImpl table);

    /** Renames a table column and returns the name it got (made unique within the table). */
    public abstract String setTableColumnName(STable table, String oldName, String newName);

    @Override
    public void addEventListener(ModelEventListener listener) {
        _listeners.add(listener);
    }

    @Override
    public void removeEventListener(ModelEventListener listener) {
        _listeners.remove(listener);
    }

    /** Hands the event to every listener. */
    public void sendModelEvent(ModelEvent event) {
        for (ModelEventListener l : _listeners) {
            l.onEvent(event);
        }
    }
}
