// Stand-in for the native cell engine: small JSON helpers (writing values, parsing via json-simple).
package stubs.engine;

import java.util.List;
import java.util.Map;

import org.apache.poi.ss.formula.eval.BlankEval;
import org.apache.poi.ss.formula.eval.BoolEval;
import org.apache.poi.ss.formula.eval.ErrorEval;
import org.apache.poi.ss.formula.eval.NumberEval;
import org.apache.poi.ss.formula.eval.StringEval;
import org.apache.poi.ss.formula.eval.ValueEval;
import org.json.simple.parser.JSONParser;

final class Json {
    private Json() {}

    static String q(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch)); else sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    static String num(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) + ".0" : Double.toString(d);
    }

    /** The value object {"type":..,"value":..} for an evaluated value. */
    static String vo(ValueEval v) {
        if (v instanceof NumberEval) return vo("number", num(((NumberEval) v).getNumberValue()));
        if (v instanceof StringEval) return vo("string", q(((StringEval) v).getStringValue()));
        if (v instanceof BoolEval) return vo("boolean", String.valueOf(((BoolEval) v).getBooleanValue()));
        if (v instanceof ErrorEval) return vo("error", q(Book.errorText(((ErrorEval) v).getErrorCode())));
        return vo("blank", "null");
    }

    static String vo(String type, String rawValue) {
        return "{\"type\":\"" + type + "\",\"value\":" + rawValue + "}";
    }

    static String array(List<ValueEval> values) {
        StringBuilder sb = new StringBuilder("[");
        for (ValueEval v : values) sb.append(sb.length() > 1 ? "," : "").append(vo(v));
        return sb.append(']').toString();
    }

    /** A value object read back into an eval (unknown types read as blank). */
    static ValueEval toEval(Object vo) {
        if (!(vo instanceof Map)) return BlankEval.instance;
        Map<?, ?> m = (Map<?, ?>) vo;
        Object t = m.get("type"), v = m.get("value");
        if ("number".equals(t) && v instanceof Number) return new NumberEval(((Number) v).doubleValue());
        if ("string".equals(t) && v != null) return new StringEval(v.toString());
        if ("boolean".equals(t) && v instanceof Boolean) return BoolEval.valueOf((Boolean) v);
        if ("error".equals(t) && v != null) return ErrorEval.valueOf(Book.errorCode(v.toString()));
        return BlankEval.instance;
    }

    static Object parse(String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            return new JSONParser().parse(json);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : java.util.Collections.emptyMap();
    }

    static String str(Map<String, Object> m, String key, String def) {
        Object o = m.get(key);
        return o == null ? def : o.toString();
    }

    static boolean bool(Map<String, Object> m, String key) {
        return Boolean.TRUE.equals(m.get(key));
    }

    static int integer(Map<String, Object> m, String key, int def) {
        Object o = m.get(key);
        return o instanceof Number ? ((Number) o).intValue() : def;
    }
}
