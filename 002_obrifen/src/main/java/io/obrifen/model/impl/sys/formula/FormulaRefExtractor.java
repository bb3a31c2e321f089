package io.obrifen.model.impl.sys.formula;

import io.obrifen.model.impl.RefImpl;
import io.obrifen.model.sys.dependency.Ref;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pure-Java consumer of the native {@code formulaExtractRefs} bridge. Parses a
 * formula string via the Rust parser and materializes the result as Java
 * {@link Ref} objects for the dependency tracker.
 *
 * <p>The {@code obrifen-native} class is loaded reflectively; if it is not
 * available, class initialization fails with an {@link IllegalStateException}.</p>
 */
public final class FormulaRefExtractor {

    private static final MethodHandle EXTRACT_REFS;

    static {
        // The lookup runs once at class load. A missing native class or method fails
        // initialization instead of failing on each call.
        MethodHandle temp;
        try {
            Class<?> nativeClass = Class.forName("io.obrifen.native0.ObrifenNative");
            temp = MethodHandles.publicLookup()
                    .findStatic(nativeClass, "formulaExtractRefs",
                            MethodType.methodType(String.class, String.class, int.class));
        } catch (Throwable t) {
            throw new IllegalStateException(
                    "Rust formula bridge (io.obrifen.native0.ObrifenNative.formulaExtractRefs) is not available " +
                    "on the classpath. obrifen-native must be a runtime dependency.", t);
        }
        EXTRACT_REFS = temp;
    }

    private FormulaRefExtractor() {}

    // Regex over the tiny JSON shape returned by the native bridge:
    //   {"kind":"cell","row":1,"col":0,"sheet":"Sheet1"}
    //   {"kind":"area","row1":1,"col1":0,"row2":1,"col2":2,"sheet":"..."}
    // Sheet field is optional — when absent, caller uses the current sheet.
    private static final Pattern CELL_PATTERN = Pattern.compile(
        "\"kind\"\\s*:\\s*\"cell\"\\s*,\\s*\"row\"\\s*:\\s*(\\d+)\\s*,\\s*\"col\"\\s*:\\s*(\\d+)([^}]*)");
    /**
     * Both patterns depend on the exact key order shown above. An object whose keys are reordered
     * is not matched and is dropped silently.
     */
    private static final Pattern AREA_PATTERN = Pattern.compile(
        "\"kind\"\\s*:\\s*\"area\"\\s*,\\s*\"row1\"\\s*:\\s*(\\d+)\\s*,\\s*\"col1\"\\s*:\\s*(\\d+)\\s*,\\s*\"row2\"\\s*:\\s*(\\d+)\\s*,\\s*\"col2\"\\s*:\\s*(\\d+)([^}]*)");
    /**
     * Captures the quoted value, allowing backslash escapes inside it.
     */
    private static final Pattern SHEET_PROP_PATTERN = Pattern.compile("\"sheet\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"");
    /**
     * Extract all cell and area references from a parsed formula, resolving
     * unprefixed refs to {@code sheetName}.
     *
     * @param formula the formula string (without leading {@code =})
     * @param bookName the book name to set on constructed Refs
     * @param sheetName the sheet name to default unprefixed refs to
     * @param sheetIndex the sheet index passed to the native parser
     * @return list of Refs; cell refs first, then area refs (no sort, no dedup)
     */
    public static List<Ref> extract(String formula, String bookName, String sheetName, int sheetIndex) {
        if (formula == null || formula.isEmpty())
            return Collections.emptyList();
        String json;
        try {
            // The String cast and the (String, int) arguments must match the looked-up signature
            // exactly, or invokeExact throws.
            json = (String) EXTRACT_REFS.invokeExact(formula, sheetIndex);
        } catch (Throwable t) {
            // Any native failure, including a parse error, yields no refs instead of propagating.
            return Collections.emptyList();
        }
        if (json == null || json.isEmpty() || "[]".equals(json))
            return Collections.emptyList();

        List<Ref> out = new ArrayList<>();
        Matcher m = CELL_PATTERN.matcher(json);
        // Cells and areas are scanned in separate passes, so cells come first whatever their order
        // in the JSON.
        while (m.find()) {
            int row = Integer.parseInt(m.group(1));
            int col = Integer.parseInt(m.group(2));
            // Group 3 holds the rest of the object up to the closing brace, where the optional
            // sheet field may sit.
            String refSheet = extractSheet(m.group(3), sheetName);
            out.add(new RefImpl(bookName, refSheet, null, row, col, row, col));
        }
        m = AREA_PATTERN.matcher(json);
        while (m.find()) {
            int r1 = Integer.parseInt(m.group(1));
            int c1 = Integer.parseInt(m.group(2));
            int r2 = Integer.parseInt(m.group(3));
            int c2 = Integer.parseInt(m.group(4));
            String refSheet = extractSheet(m.group(5), sheetName);
            // Corners are normalized so the first pair is top-left; row1 5 with row2 2 gives rows
            // 2 to 5.
            out.add(new RefImpl(bookName, refSheet, null,
                    Math.min(r1, r2), Math.min(c1, c2),
                    Math.max(r1, r2), Math.max(c1, c2)));
        }
        return out;
    }

    private static String extractSheet(String tail, String defaultSheetName) {
        if (tail == null || tail.isEmpty())
            return defaultSheetName;
        Matcher sm = SHEET_PROP_PATTERN.matcher(tail);
        if (!sm.find())
            return defaultSheetName;
        // JSON-decode escape sequences (only \\ and \" need unescaping for sheet names)
        String raw = sm.group(1);
        return raw.replace("\\\\", "\\").replace("\\\"", "\"");
    }
}
