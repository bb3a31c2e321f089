/*
 * Holds lookup tables that map POI cell styles, extra styles and fonts to model objects during an
 * import. Cell styles are stored under two keys, the POI index and the POI style object. Extra
 * styles form a list addressed by insertion position, and fonts are keyed by an integer index.
 * clear() empties all three caches together.
 */
package io.obrifen.range.impl.imexp;

import io.obrifen.model.SCellStyle;
import io.obrifen.model.SExtraStyle;
import io.obrifen.model.SFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * A collection of caches for the import.
 */
public class StyleCache {

    private final CellStyleCache cellStyleCache = new CellStyleCache();
    private final ExtraStyleCache extraStyleCache = new ExtraStyleCache();
    private final FontCache fontCache = new FontCache();

    public CellStyleCache getCellStyleCache() {
        return cellStyleCache;
    }

    public ExtraStyleCache getExtraStyleCache() {
        return extraStyleCache;
    }

    FontCache getFontCache() {
        return fontCache;
    }

    public void clear() {
        getCellStyleCache().clear();
        getExtraStyleCache().clear();
        getFontCache().clear();
    }

    /**
     * A cache of cell styles.
     */
    static class CellStyleCache {

        /**
         * Cell styles keyed by the index of the POI cell style.
        */
        private final Map<Integer, SCellStyle> indexMap = new HashMap();
        /**
         * Cell styles keyed by the POI cell style.
         */
        private final Map<CellStyle, SCellStyle> cellStyleMap = new HashMap();

        public SCellStyle get(CellStyle poiCellStyle) {
            // The short index is widened to int so the boxed key is an Integer, because a Short
            // key would never equal the Integer keys stored by put.
            SCellStyle cellStyle = indexMap.get((int) poiCellStyle.getIndex());
            // If the index lookup misses, the style object itself is tried; null means neither map
            // has it.
            if (cellStyle == null)
                cellStyle = cellStyleMap.get(poiCellStyle);
            return cellStyle;
        }

        public void put(CellStyle poiCellStyle, SCellStyle zssCellStyle) {
            // Both maps get the same entry, so either lookup path in get finds it.
            indexMap.put((int) poiCellStyle.getIndex(), zssCellStyle);
            cellStyleMap.put(poiCellStyle, zssCellStyle);
        }

        public void clear() {
            indexMap.clear();
            cellStyleMap.clear();
        }

    }

    /** A cache of extra styles. */
    public static class ExtraStyleCache {

        private final List<SExtraStyle> extraStyleCache = new ArrayList<>();

        public SExtraStyle get(int index) {
            // The index is the position in add order; an index that was never added throws
            // IndexOutOfBoundsException.
            return extraStyleCache.get(index);
        }

        void clear() {
            extraStyleCache.clear();
        }

        public void add(SExtraStyle extraStyle) {
            extraStyleCache.add(extraStyle);
        }
    }

    public static class FontCache {

        private final Map<Integer, SFont> fontMap = new HashMap<>();

        SFont get(int index) {
            // Returns null for an index that was never put.
            return fontMap.get(index);
        }

        void put(Integer index, SFont font) {
            fontMap.put(index, font);
        }

        void clear() {
            fontMap.clear();
        }
    }
}
