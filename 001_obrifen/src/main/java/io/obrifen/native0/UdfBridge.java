/*
 * Holds the process-wide table of user-defined worksheet functions and answers the engine's
 * upcalls to run them. Registration stores a FreeRefFunction under an upper-cased name. On a call,
 * the function is looked up, the JSON arguments are parsed into ValueEval objects (nested arrays
 * become an Area), and the function runs with a UdfEvaluationContext built from the book handle
 * and the formula cell. Its result is serialized back to one JSON value object. Every failure on
 * the way is turned into an error value rather than thrown back to the engine.
 */
package io.obrifen.native0;

import io.obrifen.json.JSONObject;
import io.obrifen.json.JSONParser;
import io.obrifen.json.JSONValue;
import io.obrifen.range.formula.BlankEval;
import io.obrifen.range.formula.BoolEval;
import io.obrifen.range.formula.ErrorEval;
import io.obrifen.range.formula.FreeRefFunction;
import io.obrifen.range.formula.NumberEval;
import io.obrifen.range.formula.StringEval;
import io.obrifen.range.formula.TwoDEval;
import io.obrifen.range.formula.ValueEval;

import java.io.StringReader;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * User-defined worksheet functions: the registry and the engine's upcall that runs them.
 *
 * <p>Call JSON: {@code {"sheet":S,"row":R,"col":C,"args":[A,...]}}, where S is the native sheet
 * index of the formula cell and each A a value object {@code {"type":"number|string|boolean|error|blank","value":...}},
 * or for a range an array of rows of them. The result is one value object; an unregistered name gives {@code #NAME?}.</p>
 */
public final class UdfBridge {
    /**
     * These are the only error values an "error" argument can name; any other error text is read
     * as #VALUE!.
     */
    private static final ErrorEval[] ERRORS = {ErrorEval.NULL_INTERSECTION, ErrorEval.DIV_ZERO,
            ErrorEval.VALUE_INVALID, ErrorEval.REF_INVALID, ErrorEval.NAME_INVALID, ErrorEval.NUM_ERROR, ErrorEval.NA};

    /**
     * The table is static and is shared by every book. Registering a name again replaces the
     * earlier function.
     */
    private static final Map<String, FreeRefFunction> _functions = new ConcurrentHashMap<>();

    private UdfBridge() {
    }

    /** Registers a function under a name, matched without case in formulas; its ec is an {@link UdfEvaluationContext}. */
    public static void register(String name, FreeRefFunction function) {
        // Upper-casing with the root locale makes "twice" and "TWICE" the same key, whatever the
        // default locale is.
        _functions.put(name.toUpperCase(Locale.ROOT), function);
    }

    static String callUdfJson(long bookHandle, String udfName, String argsJson) {
        FreeRefFunction fn = udfName == null ? null : _functions.get(udfName.toUpperCase(Locale.ROOT));
        // An unknown or null name answers #NAME? before the argument JSON is parsed.
        if (fn == null) return toJson(ErrorEval.NAME_INVALID);
        ValueEval result;
        try {
            // If the top level is not an object, if "args" is not a list, or if an argument has
            // the wrong shape, a ClassCastException is thrown and caught below, giving #VALUE!.
            JSONObject<?, ?> call = (JSONObject<?, ?>) new JSONParser().parse(new StringReader(argsJson));
            List<?> rawArgs = (List<?>) call.get("args");
            // A call without "args" runs the function with an empty array.
            ValueEval[] args = new ValueEval[rawArgs == null ? 0 : rawArgs.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = toValueEval(rawArgs.get(i));
            }
            // A missing or non-numeric sheet, row or col reaches the context as -1 through intOf.
            UdfEvaluationContext ec = new UdfEvaluationContext(bookHandle, intOf(call.get("sheet")),
                    intOf(call.get("row")), intOf(call.get("col")));
            result = fn.evaluate(args, ec);
        } catch (Exception e) {
            // A malformed call or a failing function gives #VALUE!, as a failing built-in would.
            result = ErrorEval.VALUE_INVALID;
        }
        return toJson(result);
    }

    private static int intOf(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : -1;
    }

    /**
     * An argument that is a list is a range; anything else must be a map. A map whose type is
     * missing or unknown becomes blank, whatever its value holds.
     */
    private static ValueEval toValueEval(Object arg) {
        if (arg instanceof List) return new Area((List<?>) arg);
        Map<?, ?> vo = (Map<?, ?>) arg;
        Object v = vo.get("value");
        switch (String.valueOf(vo.get("type"))) {
            case "number": return new NumberEval(((Number) v).doubleValue());
            case "string": return new StringEval((String) v);
            case "boolean": return new BoolEval((Boolean) v);
            case "error": return errorOf((String) v);
            default: return BlankEval.INSTANCE;
        }
    }

    /**
     * The match is on the exact error text: "#DIV/0!" gives DIV_ZERO, and text outside ERRORS
     * gives #VALUE!.
     */
    private static ErrorEval errorOf(String text) {
        for (ErrorEval e : ERRORS) {
            if (e.getErrorString().equals(text)) return e;
        }
        return ErrorEval.VALUE_INVALID;
    }

    private static String toJson(ValueEval v) {
        if (v instanceof NumberEval) {
            double d = ((NumberEval) v).getNumberValue();
            // JSON has no form for NaN or infinity, so such results are sent back as #NUM!.
            if (Double.isNaN(d) || Double.isInfinite(d)) return toJson(ErrorEval.NUM_ERROR);
            // The number is written in Java's double format, so 3 is sent as 3.0 and 1e10 as
            // 1.0E10.
            return "{\"type\":\"number\",\"value\":" + d + "}";
        }
        if (v instanceof StringEval) {
            return "{\"type\":\"string\",\"value\":\"" + JSONValue.escape(((StringEval) v).getStringValue()) + "\"}";
        }
        if (v instanceof BoolEval) {
            // A boolean is written as true when its numeric form is non-zero.
            return "{\"type\":\"boolean\",\"value\":" + (((BoolEval) v).getNumberValue() != 0) + "}";
        }
        if (v instanceof ErrorEval) {
            return "{\"type\":\"error\",\"value\":\"" + ((ErrorEval) v).getErrorString() + "\"}";
        }
        // A function that returns null is treated as returning a blank.
        if (v == null || v instanceof BlankEval) {
            return "{\"type\":\"blank\",\"value\":null}";
        }
        // Any other result kind, such as a range, is sent back as #VALUE!.
        return toJson(ErrorEval.VALUE_INVALID);
    }

    /** A range argument, as rows of values. */
    private static final class Area implements TwoDEval {
        /**
         * Each row is sized from its own JSON list, while getWidth looks only at the first row.
         */
        private final ValueEval[][] _values;

        /**
         * An empty list makes a range with height and width 0. Elements go through toValueEval, so
         * a nested list becomes a nested Area.
         */
        Area(List<?> rows) {
            _values = new ValueEval[rows.size()][];
            for (int r = 0; r < _values.length; r++) {
                List<?> row = (List<?>) rows.get(r);
                _values[r] = new ValueEval[row.size()];
                for (int c = 0; c < _values[r].length; c++) {
                    _values[r][c] = toValueEval(row.get(c));
                }
            }
        }

        @Override
        public ValueEval getValue(int offsetRowIndex, int offsetColumnIndex) {
            // Offsets count from the range's top-left value, and an offset outside the arrays
            // throws ArrayIndexOutOfBoundsException.
            return _values[offsetRowIndex][offsetColumnIndex];
        }

        @Override
        public int getHeight() {
            return _values.length;
        }

        @Override
        public int getWidth() {
            return _values.length == 0 ? 0 : _values[0].length;
        }

        @Override
        public boolean isRow() {
            return getHeight() == 1;
        }

        @Override
        public boolean isColumn() {
            // A 1x1 range counts as both a row and a column.
            return getWidth() == 1;
        }
    }
}
