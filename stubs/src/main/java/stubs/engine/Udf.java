// Stand-in for the native cell engine: user-defined functions (upcalls to ObrifenNative.callUdfJson) and their context.
package stubs.engine;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.poi.ss.formula.OperationEvaluationContext;
import org.apache.poi.ss.formula.eval.AreaEval;
import org.apache.poi.ss.formula.eval.ErrorEval;
import org.apache.poi.ss.formula.eval.RefEval;
import org.apache.poi.ss.formula.eval.ValueEval;
import org.apache.poi.ss.formula.functions.FreeRefFunction;
import org.apache.poi.ss.formula.udf.UDFFinder;

/**
 * A function name POI does not know becomes a call of
 * {@code ObrifenNative.callUdfJson(handle, name, argsJson)} with argsJson
 * {@code {"sheet":S,"row":R,"col":C,"args":[A,...]}}: S, R, C locate the calling cell; each A is a
 * value object, or for a range an array of rows of value objects. The result is a value object;
 * anything else reads as #NAME?.
 */
final class Udf {
    private Udf() {}

    static final class Ctx {
        final Book book;
        final int sheet, row, col;

        Ctx(Book book, int sheet, int row, int col) {
            this.book = book; this.sheet = sheet; this.row = row; this.col = col;
        }
    }

    private static final ThreadLocal<Ctx> CTX = new ThreadLocal<>();
    private static volatile Method upcall;

    static Ctx enter(Book book, int s, int r, int c) {
        Ctx prev = CTX.get();
        CTX.set(new Ctx(book, s, r, c));
        return prev;
    }

    static void leave(Ctx prev) {
        if (prev == null) CTX.remove(); else CTX.set(prev);
    }

    static Ctx current() {
        return CTX.get();
    }

    static final UDFFinder FINDER = name -> (FreeRefFunction) (args, ec) -> call(name, args, ec);

    private static ValueEval call(String name, ValueEval[] args, OperationEvaluationContext ec) {
        Ctx ctx = CTX.get();
        if (ctx == null) return ErrorEval.NAME_INVALID;
        String fn = name.replaceFirst("(?i)^_(xlfn|xludf|xlws)\\.", "");
        StringBuilder sb = new StringBuilder("{\"sheet\":").append(ec.getSheetIndex()).append(",\"row\":")
                .append(ec.getRowIndex()).append(",\"col\":").append(ec.getColumnIndex()).append(",\"args\":[");
        for (int i = 0; i < args.length; i++) sb.append(i > 0 ? "," : "").append(argJson(args[i]));
        sb.append("]}");
        Ctx prev = enter(ctx.book, ec.getSheetIndex(), ec.getRowIndex(), ec.getColumnIndex());
        try {
            if (upcall == null) {
                Class<?> k = Class.forName("io.obrifen.native0.ObrifenNative", true, Udf.class.getClassLoader());
                upcall = k.getMethod("callUdfJson", long.class, String.class, String.class);
            }
            Object result = Json.parse((String) upcall.invoke(null, ctx.book.handle, fn, sb.toString()));
            return result instanceof Map ? Json.toEval(result) : ErrorEval.NAME_INVALID;
        } catch (Exception e) {
            return ErrorEval.NAME_INVALID;
        } finally {
            leave(prev);
        }
    }

    private static String argJson(ValueEval v) {
        if (v instanceof RefEval) {
            RefEval r = (RefEval) v;
            return Json.vo(r.getInnerValueEval(r.getFirstSheetIndex()));
        }
        if (!(v instanceof AreaEval)) return Json.vo(v);
        AreaEval a = (AreaEval) v;
        StringBuilder sb = new StringBuilder("[");
        for (int r = 0; r < a.getHeight(); r++) {
            sb.append(r > 0 ? ",[" : "[");
            for (int c = 0; c < a.getWidth(); c++) sb.append(c > 0 ? "," : "").append(Json.vo(a.getRelativeValue(r, c)));
            sb.append(']');
        }
        return sb.append(']').toString();
    }

}
