package io.obrifen.json;

import java.util.List;

/** JSON text helpers; escape and toJSONString(Object) come from json-simple. */
public class JSONValue extends org.json.simple.JSONValue {

    /** Appends {@code "key":[...]} to {@code sb}. */
    public static void toJSONString(String key, List<?> list, StringBuilder sb) {
        sb.append('"');
        if (key == null) {
            sb.append("null");
        } else {
            sb.append(escape(key));
        }
        sb.append("\":").append(org.json.simple.JSONArray.toJSONString(list));
    }
}
