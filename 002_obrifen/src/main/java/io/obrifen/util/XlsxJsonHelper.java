/*
 * Static helpers read values out of nested Map trees built from parsed JSON, coerce them to
 * booleans, numbers, strings and lists, and split a header/footer string into left, center and
 * right sections. Path lookups walk one Map level per key. The typed getters go through getValue,
 * which replaces a nested Map holding a "_" or "val" entry with that entry. The class keeps no
 * state besides its logger and has only a private constructor. getParts relies on the private
 * indexOf to skip markers escaped by preceding ampersands.
 */
package io.obrifen.util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XlsxJsonHelper {

    private static final Logger log = LoggerFactory.getLogger(XlsxJsonHelper.class);

    private XlsxJsonHelper() {

    }

    /**
     * Reads one key with an unchecked cast, so a type mismatch only shows up as a
     * ClassCastException where the caller assigns the result.
     */
    public static <T> T $1(Map map, String path){
        return (T) map.get(path);
    }

    /**
     * Returns the value at the last key, or null when the map is null, there are no keys, or an
     * intermediate value is not a Map; with {"a":{"b":5}}, ("a","b") gives 5 but ("a","b","c")
     * stops at 5 and returns null.
     */
    public static <T> T $(Map map, String... paths){
        if( map == null )
            return null;
        Map nested = map;
        int depth = paths.length;
        for(int i=0; i<depth; i++){
            Object value = nested.get(paths[i]);
            if(i + 1 == depth){
                return (T) value;
            }
            if( value instanceof Map){
                nested = (Map)value;
            }else {// can't go further
                break;
            }
        }
        return null;
    }
    public static <T> T $x(Map map, String xpath){
        // "a/b" becomes ("a","b"); a leading slash yields an empty first key, which rarely
        // matches.
        return $(map, xpath.split("/"));
    }

    public static Boolean toBool(Map jsonMap, String key){
        return toBoolean(jsonMap.get(key), null);
    }

    public static Boolean toBool(Map jsonMap, String key, Boolean nullAs){
        return toBoolean(jsonMap.get(key), nullAs);
    }

    /**
     * Null gives nullAs; strings are false only for "0", "false", "no", "off" (any case) or empty,
     * so "yes" or "2" are true; numbers are true unless zero or NaN; any other type is false.
     */
    public static Boolean toBoolean(Object val, Boolean nullAs){
        if( val == null)
            return nullAs;
        if( val instanceof Boolean)
            return (Boolean) val;
        if( val instanceof String){
            final String text = val.toString().toLowerCase();
            return  !(text.equals("0") || text.equals("false")|| text.equals("no")|| text.equals("off")|| text.isEmpty());
        }
        if( val instanceof Number){
            final double dv = ((Number)val).doubleValue();
            return !Double.isNaN(dv) && dv != 0;
        }
        return false;

    }

    public static Double toDouble(Map jsonMap, String key){
        return toDouble(jsonMap, key, null);
    }

    /**
     * Only String values are parsed, so a missing key or a value already stored as a Number both
     * yield nullAs, and unparseable text throws NumberFormatException; a null map returns null
     * even when nullAs is set.
     */
    public static Double toDouble(Map jsonMap, String key, Double nullAs){
        if( jsonMap == null)
            return null;
        Object v = getValue(jsonMap, key);
        if( v instanceof String)
            return Double.parseDouble((String)v);
        return nullAs;
    }

    public static Integer toInt(Map jsonMap, String key){
        return toInt(jsonMap, key, null);
    }

    public static Integer toInt(Map jsonMap, String key, Integer nullAs){
        if( jsonMap == null)
            return null;
        Object v = getValue(jsonMap, key);
        if( v instanceof String)
            return Integer.parseInt((String)v);
        return nullAs;
    }

    public static Long toLong(Map jsonMap, String key){
        return toLong(jsonMap, key, null);
    }

    public static Long toLong(Map jsonMap, String key, Long nullAs){
        if( jsonMap == null)
            return null;
        Object v = getValue(jsonMap, key);
        if( v instanceof String)
            return Long.parseLong((String)v);
        return nullAs;
    }

    public static Number toNum(Map jsonMap, String key){
        if( jsonMap == null)
            return null;
        Object v = getValue(jsonMap, key);
        if( v instanceof  String){
            String val = (String)v;
            if( val.contains(".") )
                return Double.parseDouble(val);
            else
                return Integer.parseInt(val);
        }
        if( v instanceof Number)
            return (Number)v;
        return null;
    }

    public static Float toFloat(Map jsonMap, String key){
        if( jsonMap == null)
            return null;
        Object v = getValue(jsonMap, key);
        // Only strings are parsed; a stored Number or a missing key gives null.
        return (v instanceof  String) ? Float.parseFloat((String)v) : null;
    }

    /**
     * A non-Map argument gives null, a missing key gives a new mutable empty list, a List is
     * returned as is, and any other value is handed to Converter.asList.
     */
    public static List toList(Object jsonMap, String key){
        if( !(jsonMap instanceof Map) )
            return null;
        final Object v = ((Map)jsonMap).get(key);
        if( v instanceof List )
            return (List)v;
        if(v == null)
            return new ArrayList<>();
        return Converter.asList(v);
    }


    public static <T> T toValue(Map jsonMap, String key){
        if( jsonMap == null)
            return null;
        return (T)getValue(jsonMap, key);
    }

    public static String toStringValue(Map jsonMap, String key){
        return toStringValue(jsonMap, key, null);
    }
    /**
     * Non-string values come back through toString, so nullAs applies only when the key is missing
     * or its value is null.
     */
    public static String toStringValue(Map jsonMap, String key, String nullAs){
        if( jsonMap == null)
            return null;
        final Object value = getValue(jsonMap, key);
        if( value instanceof String)
            return (String) value;
        return value != null ? value.toString() : nullAs;
    }

    /**
     * The map must not be null. A nested Map is unwrapped, with "_" taking priority over "val":
     * {"k":{"_":"7","val":"8"}} gives "7". The cast throws ClassCastException if that entry is not
     * a String, and a nested Map with neither entry is returned whole.
     */
    public static Object getValue(Map jsonMap, String key){
        if( jsonMap.containsKey(key) ){
            Object value = jsonMap.get(key);
            if( value instanceof Map){
                Map valueMap = (Map)value;
                if(valueMap.containsKey("_"))
                    return (String)valueMap.get("_");
                if(valueMap.containsKey("val"))
                    return (String)valueMap.get("val");
                return valueMap;
            }
            return value;
        }
        return null;
    }

    /**
     * cls must declare a constructor taking a Map. If it lacks one, the exception is logged and
     * the empty list is returned. A List value maps each element through that constructor, and
     * elements that fail, such as non-Map ones, are logged and kept as null entries. A single Map
     * value builds one instance. Any other value type returns the empty list without logging.
     */
    public static <T> List<T> toList(Map jsonMap, String key, Class cls){
        if(jsonMap == null || jsonMap.isEmpty())  // if null, use default EMPTY_List
            return  Collections.EMPTY_LIST;
        Object value = jsonMap.get(key);
        if( value != null ){
            try {
                final Constructor declaredConstructor = cls.getDeclaredConstructor(Map.class); // assume Map used to create pojo class
                if(value instanceof List ){
                    return (List<T>) ((List)value).stream()
                            .map (element ->{
                                try {
                                    return (T) declaredConstructor.newInstance(element);
                                } catch (Exception e) {
                                    log.error("Failed to create instance of " + cls, e);
                                    return null;
                                }
                            })
                            .collect(Collectors.toList());
                }
                if(value instanceof Map )
                    return Converter.asList((T)declaredConstructor.newInstance((Map)value));

            } catch (Exception e) {
                log.error("Failed to create instance of " + cls, e);
            }
        }
        return  Collections.EMPTY_LIST;
    }

    /**
     * Text before any marker goes to center, and repeated sections concatenate: "&LPage&RTotal"
     * gives ["Page", "", "Total"].
     */
    public static String[] getParts(String text) {
        String left = "";
        String center = "";
        String right = "";
        if (text == null || text.length() == 0) {
            return new String[]{left, center, right};
        }

        // Each pass removes at least one character because indexOf searches from index 1, so the
        // loop ends once text is empty.
        for (; ; ) {
            if (text.isEmpty())
                break;

            char part = 'C';
            int start = 0;
            // A lone "&" or text without a leading marker is taken as center text from index 0.
            if (text.length() > 1 && text.charAt(0) == '&') {
                part = text.charAt(1);
                start = 2;
            }
            int pos1;
            // Starting at the full length lets a section with no later marker take the rest of the
            // text.
            int pos = text.length();

            switch (part) {
                case 'L':
                    pos1 = indexOf(text, "&L");
                    if (pos1 >= 0)
                        pos = Math.min(pos, pos1);
                    pos1 = indexOf(text, "&C");
                    if (pos1 >= 0)
                        pos = Math.min(pos, pos1);
                    pos1 = indexOf(text, "&R");
                    if (pos1 >= 0)
                        pos = Math.min(pos, pos1);
                    left += text.substring(start, pos);
                    text = text.substring(pos);
                    break;
                case 'C':
                    pos1 = indexOf(text, "&L");
                    if (pos1 >= 0)
                        pos = Math.min(pos, pos1);
                    pos1 = indexOf(text, "&C");
                    if (pos1 >= 0)
                        pos = Math.min(pos, pos1);
                    pos1 = indexOf(text, "&R");
                    if (pos1 >= 0)
                        pos = Math.min(pos, pos1);
                    center += text.substring(start, pos);
                    text = text.substring(pos);
                    break;
                case 'R':
                    pos1 = indexOf(text, "&L");
                    if (pos1 >= 0)
                        pos = Math.min(pos, pos1);
                    pos1 = indexOf(text, "&C");
                    if (pos1 >= 0)
                        pos = Math.min(pos, pos1);
                    pos1 = indexOf(text, "&R");
                    if (pos1 >= 0)
                        pos = Math.min(pos, pos1);
                    right += text.substring(start, pos);
                    text = text.substring(pos);
                    break;
                // An ampersand followed by any other character, such as "&&x", ends parsing and
                // appends everything after those two characters to center.
                default:
                    center += text.substring(start);
                    return new String[]{left, center, right};
            }
        }
        return new String[]{left, center, right};
    }

    // finds token not escaped by a preceding '&' (an odd run of '&' means a real marker)
    private static int indexOf(String text, String token) {
        // Starting at 1 skips the marker at index 0 that opened the current section.
        for (int pos = 1; ; ++pos) {
            pos = text.indexOf(token, pos);
            if (pos < 0)
                return pos;
            int count = 1;
            // Counts the token's own ampersand plus those directly before it: in "x&&L" the match
            // at index 2 counts 2, which is even, so the search resumes after it; in "x&&&L" the
            // match at index 3 counts 3 and is returned.
            for (int j = pos; --j >= 0 && text.charAt(j) == '&'; ) {
                count++;
            }
            if ((count & 1) != 0)
                return pos;
        }
    }

}
