package io.obrifen.model.impl;

import io.obrifen.json.JSONParser;
import io.obrifen.model.SBook;
import io.obrifen.model.SBookSeries;
import io.obrifen.model.SCellStyle;
import io.obrifen.model.SCellStyleBuilder;
import io.obrifen.model.SColor;
import io.obrifen.model.SExtraStyle;
import io.obrifen.model.SFont;
import io.obrifen.model.SFontBuilder;
import io.obrifen.model.SName;
import io.obrifen.model.SSheet;
import io.obrifen.model.STable;
import io.obrifen.model.STableStyle;
import io.obrifen.model.sys.dependency.DependencyTable;
import io.obrifen.model.sys.dependency.Ref;
import io.obrifen.native0.ObrifenNative;

import java.io.StringReader;
import java.lang.ref.Cleaner;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A book whose cells live in the native engine, addressed by a handle. Sheets are in engine order
 * (native sheet index == position); styles, fonts, names and tables are mirrored on the Java side.
 */
public class BookImplRustAdv extends AbstractBookAdv {
    private static final long serialVersionUID = 1L;

    private static final Map<Long, WeakReference<BookImplRustAdv>> _registry = new ConcurrentHashMap<>();
    private static final Cleaner _cleaner = Cleaner.create();

    private final long _handle;
    private final String _bookName;
    private final List<SheetImplRustAdv> _sheets = new ArrayList<>();
    private final List<NameImplRustAdv> _names = new ArrayList<>();
    private final BookSeriesImpl _bookSeries;
    private final Map<String, Object> _attributes = new HashMap<>();

    // style table: native style id -> style, style JSON -> native style id; id 0 is the default
    private final ImmutableFontImpl _defaultFont = new ImmutableFontImpl();
    private final Map<ImmutableFontImpl, ImmutableFontImpl> _fonts = new HashMap<>();
    private final SCellStyle _defaultCellStyle;
    private final Map<Integer, SCellStyle> _styles = new HashMap<>();
    private final Map<String, Integer> _styleIds = new HashMap<>();
    private final List<SExtraStyle> _extraStyles = new ArrayList<>();

    private final Map<String, TableImpl> _tables = new LinkedHashMap<>();
    private final List<STableStyle> _tableStyles = new ArrayList<>();
    private String _defaultTableStyleName;
    private List<SColor> _defaultChartSeriesColors;

    private boolean _recalcDirty;
    private int _formulaMaxIterations;
    private double _formulaMaxChange;
    private int _nextNameId;

    /** Creates an empty book in the engine. */
    public BookImplRustAdv(String name) {
        this(createNative(name), name);
    }

    /** Wraps a book the engine already holds (an import), with its sheets. */
    public BookImplRustAdv(long handle, String name) {
        _handle = handle;
        _bookName = name;
        _bookSeries = new BookSeriesImpl(this);
        _fonts.put(_defaultFont, _defaultFont);
        _defaultCellStyle = new CellStyleBuilderImpl(this, null, false).build();
        WeakReference<BookImplRustAdv> ref = new WeakReference<>(this);
        _registry.put(handle, ref);
        // Once the book is unreachable its engine book is released.
        _cleaner.register(this, () -> {
            _registry.remove(handle, ref);
            ObrifenNative.bookDestroy(handle);
        });
        int n = ObrifenNative.bookSheetCount(handle);
        for (int i = 0; i < n; i++) {
            _sheets.add(new SheetImplRustAdv(this, ObrifenNative.bookGetSheetName(handle, i), i));
        }
        loadEngineStylesAndNames();
    }

    /**
     * Mirrors the styles and defined names the engine book already holds (an import): bookGetStylesJson is a
     * JSON array of styles in StyleJsonBuilder's shape, position = style id; a name is
     * {"name":N,"refersTo":F,"sheet":scope position or -1}.
     */
    private void loadEngineStylesAndNames() {
        loadEngineStyles();
        try {
            for (int i = 0, n = ObrifenNative.bookGetNameCount(_handle); i < n; i++) {
                Map<?, ?> m = (Map<?, ?>) new JSONParser().parse(new StringReader(ObrifenNative.bookGetNameJson(_handle, i)));
                int scope = intOf(m.get("sheet"));
                SName name = createName(m.get("name").toString(), scope < 0 || scope >= _sheets.size() ? null
                        : _sheets.get(scope).getSheetName());
                Object refersTo = m.get("refersTo");
                if (refersTo != null && !refersTo.toString().isEmpty()) name.setRefersToFormula(refersTo.toString());
            }
        } catch (Exception e) {
            // An unreadable answer leaves the book without those names.
        }
    }

    /** Mirrors the engine's styles not mirrored yet. */
    private void loadEngineStyles() {
        try {
            List<?> styles = (List<?>) new JSONParser().parse(new StringReader(ObrifenNative.bookGetStylesJson(_handle)));
            for (int id = 1; id < styles.size(); id++) {
                if (_styles.containsKey(id)) continue;
                SCellStyle style = StyleJsonReader.read(this, (Map<?, ?>) styles.get(id));
                _styles.put(id, style);
                _styleIds.putIfAbsent(StyleJsonBuilder.build(style), id);
            }
        } catch (Exception e) {
            // An unreadable answer leaves the cells on the default style.
        }
    }

    private static long createNative(String name) {
        long handle = ObrifenNative.bookCreate(name);
        if (handle == 0) throw new IllegalStateException("engine failed to create book '" + name + "'");
        return handle;
    }

    /** The book of an engine handle, or null when none is alive. */
    public static SBook lookupByHandle(long handle) {
        WeakReference<BookImplRustAdv> ref = _registry.get(handle);
        return ref == null ? null : ref.get();
    }

    /** The string value of a key of a flat JSON object, "" when absent or unreadable. */
    static String extractJsonString(String json, String key) {
        try {
            Object v = ((Map<?, ?>) new JSONParser().parse(new StringReader(json))).get(key);
            return v == null ? "" : v.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public long getNativeHandle() {
        return _handle;
    }

    @Override
    public String getBookName() {
        return _bookName;
    }

    @Override
    public SBookSeries getBookSeries() {
        return _bookSeries;
    }

    // ===== sheets =====

    public SSheet createSheet(String name) {
        int index = ObrifenNative.bookCreateSheet(_handle, name);
        if (index < 0) throw new IllegalStateException("engine failed to create sheet '" + name + "'");
        SheetImplRustAdv sheet = new SheetImplRustAdv(this, name, index);
        _sheets.add(sheet);
        return sheet;
    }

    @Override
    public int getNumOfSheet() {
        return _sheets.size();
    }

    @Override
    public SSheet getSheet(int index) {
        return _sheets.get(index);
    }

    @Override
    public SSheet getSheetByName(String name) {
        for (SheetImplRustAdv sheet : _sheets) {
            if (sheet.getSheetName().equalsIgnoreCase(name)) return sheet;
        }
        return null;
    }

    @Override
    public int getSheetIndex(SSheet sheet) {
        return _sheets.indexOf(sheet);
    }

    @Override
    public int getMaxRowIndex() {
        return 1048575;
    }

    @Override
    public int getMaxColumnIndex() {
        return 16383;
    }

    // ===== names =====

    /** Creates a defined name, book-scoped when applyToSheetName is null. */
    public SName createName(String name, String applyToSheetName) {
        NameImplRustAdv n = new NameImplRustAdv(this, "name" + (_nextNameId++), name, applyToSheetName);
        _names.add(n);
        return n;
    }

    @Override
    public int getNumOfName() {
        return _names.size();
    }

    @Override
    public SName getNameByName(String name) {
        return getNameByName(name, null);
    }

    @Override
    public SName getNameByName(String name, String sheetName) {
        for (NameImplRustAdv n : _names) {
            String scope = n.getApplyToSheetName();
            if (n.getName().equalsIgnoreCase(name)
                    && (sheetName == null ? scope == null : sheetName.equalsIgnoreCase(scope))) {
                return n;
            }
        }
        return null;
    }

    // ===== styles and fonts =====

    public SCellStyleBuilder createCellStyleBuilder(SCellStyle src) {
        return new RustCellStyleBuilder(this, src);
    }

    public SFontBuilder createFontBuilder(SFont src) {
        return new RustFontBuilder(this, src);
    }

    @Override
    public SFont getDefaultFont() {
        return _defaultFont;
    }

    @Override
    public AbstractFontAdv getDefaultImmutableFont() {
        return _defaultFont;
    }

    @Override
    public SFont getOrAddFont(SFont font) {
        if (font == null) return _defaultFont;
        ImmutableFontImpl f = font instanceof ImmutableFontImpl ? (ImmutableFontImpl) font : FontImpl.immutableCopy(font);
        return _fonts.computeIfAbsent(f, k -> k);
    }

    /** Registers the style in the engine (once per look) and returns the book's copy of it. */
    @Override
    public SCellStyle getOrAddCellStyle(SCellStyle style) {
        String json = StyleJsonBuilder.build(style);
        Integer id = _styleIds.get(json);
        if (id != null) return _styles.get(id);
        SCellStyle own = style;
        if (!(style instanceof ImmutableCellStyleImpl)) {
            CellStyleImpl copy = new CellStyleImpl(null);
            copy.copyFrom(style);
            copy.setFont(getOrAddFont(style.getFont()));
            own = copy;
        }
        int nativeId = ObrifenNative.bookAddStyleJson(_handle, json);
        if (nativeId > 0) {
            _styleIds.put(json, nativeId);
            _styles.put(nativeId, own);
        }
        return own;
    }

    /** The style of a native style id; 0 is the default style, an unknown id gives null. */
    SCellStyle getCellStyleByIndex(int index) {
        // an id the engine made after the book was mirrored (a pivot's number format, say)
        if (index != 0 && !_styles.containsKey(index)) loadEngineStyles();
        return index == 0 ? _defaultCellStyle : _styles.get(index);
    }

    SCellStyle getDefaultCellStyle() {
        return _defaultCellStyle;
    }

    @Override
    public SExtraStyle getOrAddExtraStyle(SExtraStyle style) {
        int i = _extraStyles.indexOf(style);
        if (i >= 0) return _extraStyles.get(i);
        _extraStyles.add(style);
        return style;
    }

    // ===== tables =====

    @Override
    public void addTable(TableImpl table) {
        _tables.put(table.getName().toUpperCase(Locale.ROOT), table);
    }

    @Override
    public SName createTableName(TableImpl table) {
        return createName(table.getName(), null);
    }

    @Override
    public String setTableColumnName(STable table, String oldName, String newName) {
        TableColumnImpl target = null;
        List<String> others = new ArrayList<>();
        for (TableColumnImpl c : ((TableImpl) table).getColumns()) {
            if (target == null && c.getName().equals(oldName)) target = c;
            else others.add(c.getName().toUpperCase(Locale.ROOT));
        }
        if (target == null) return null;
        // A name already used by another column gets the first free numeric suffix: "Amount2", "Amount3"...
        String name = newName;
        for (int i = 2; others.contains(name.toUpperCase(Locale.ROOT)); i++) {
            name = newName + i;
        }
        target.setName(name);
        return name;
    }

    public void addTableStyle(STableStyle style) {
        _tableStyles.add(style);
    }

    public void setDefaultTableStyleName(String name) {
        _defaultTableStyleName = name;
    }

    public void setDefaultChartSeriesColors(List<SColor> colors) {
        _defaultChartSeriesColors = colors;
    }

    public List<STableStyle> getTableStyles() {
        return _tableStyles;
    }

    public String getDefaultTableStyleName() {
        return _defaultTableStyleName;
    }

    // ===== calculation =====

    /** Notes that values changed, so the engine recalculates before the next evaluated read or export. */
    void markRecalcDirty() {
        _recalcDirty = true;
    }

    public void ensureRecalculated() {
        if (_recalcDirty) {
            _recalcDirty = false;
            ObrifenNative.recalculateAll(_handle);
        }
    }

    /**
     * Adds the references the engine met only while evaluating (e.g. through INDIRECT) to the dependency
     * table. The engine hands them over once, as
     * {@code [{"sheet":S,"row":R,"col":C,"refs":[{"sheet":S,"row1":..,"col1":..,"row2":..,"col2":..}]}]}.
     */
    void drainRuntimePrecedents() {
        String json = ObrifenNative.bookDrainRuntimePrecedentsJson(_handle);
        if (json == null || json.isEmpty()) return;
        try {
            DependencyTable table = _bookSeries.getDependencyTable();
            for (Object o : (List<?>) new JSONParser().parse(new StringReader(json))) {
                Map<?, ?> dep = (Map<?, ?>) o;
                Ref dependent = new RefImpl(_bookName, sheetNameOf(dep.get("sheet")), intOf(dep.get("row")),
                        intOf(dep.get("col")), intOf(dep.get("row")), intOf(dep.get("col")));
                for (Object p : (List<?>) dep.get("refs")) {
                    Map<?, ?> ref = (Map<?, ?>) p;
                    table.add(dependent, new RefImpl(_bookName, sheetNameOf(ref.get("sheet")), intOf(ref.get("row1")),
                            intOf(ref.get("col1")), intOf(ref.get("row2")), intOf(ref.get("col2"))));
                }
            }
        } catch (Exception e) {
            // An unreadable answer only loses refresh hints, never values.
        }
    }

    private String sheetNameOf(Object nativeIndex) {
        for (SheetImplRustAdv sheet : _sheets) {
            if (sheet.getNativeSheetIndex() == intOf(nativeIndex)) return sheet.getSheetName();
        }
        return null;
    }

    private static int intOf(Object o) {
        return ((Number) o).intValue();
    }

    int getFormulaMaxIterations() {
        return _formulaMaxIterations;
    }

    public void setFormulaMaxIterations(int maxIterations) {
        _formulaMaxIterations = maxIterations;
    }

    double getFormulaMaxChange() {
        return _formulaMaxChange;
    }

    public void setFormulaMaxChange(double maxChange) {
        _formulaMaxChange = maxChange;
    }

    /** Lets the other books of the series recalculate after a cell of this book changed. */
    void pushExternalUpdateToSiblings(String sheetName, int row, int col, CellImplRustAdv cell) {
        for (SBook other : _bookSeries.getBooks()) {
            if (other != this && other instanceof BookImplRustAdv) {
                ((BookImplRustAdv) other).markRecalcDirty();
            }
        }
    }

    // ===== export, attributes =====

    /** Writes the state kept only on the Java side (row heights, column widths and styles, hyperlinks) to the engine. */
    public void syncBeforeExport() {
        for (SheetImplRustAdv sheet : _sheets) {
            sheet.syncToNative();
        }
    }

    /** The macro project bytes, null for a book without macros. */
    public Object getVbaProject() {
        return ObrifenNative.bookGetVbaProject(_handle);
    }

    public void setAttribute(String key, Object value) {
        _attributes.put(key, value);
    }

    @Override
    public Object getAttribute(String key) {
        return _attributes.get(key);
    }
}
