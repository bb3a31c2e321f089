/*
 * Holds one spreadsheet cell element while an XML parser feeds it, then writes it back as JSON.
 * The parser calls addAttributes first, then addElement for each child such as v, f, is or extLst,
 * and addContent for text between tags. The value in v is typed from the t attribute, so
 * attributes must already be set when v arrives. get reads single fields back, and toJSONString
 * writes only the fields that are set plus a "" list naming which keys were attributes; unset
 * numbers hold -1 and unset objects hold null.
 */
package io.obrifen.importer.xml;

import io.obrifen.json.JSONAware;
import io.obrifen.json.JSONValue;
import io.obrifen.util.Converter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Cell class</p>
 */
public class Cell implements JSONNode {

    /**
     * Constant names are lowercase to match the t attribute text exactly, so valueOf maps them
     * directly; any other text makes valueOf throw IllegalArgumentException.
     */
    private enum CellType {
        b, n, e, s, str, inlineStr
    }

    /**
     * Row number as written after the letters in r, for example 12 for "AB12"; stays -1 when r was
     * absent.
     */
    private int r = -1;// row index, optional
    /**
     * Zero-based column parsed from the letters of r, so "A" gives 0 and "AB" gives 27.
     */
    private int c = -1; // column index
    private int s = -1; // style, optional
    private CellType t; // data type, optional, default number
    private int cm = -1; // cell metadata index, optional
    private int vm = -1; // value metadata index, optional
    private Boolean ph;

    private JSONAware f;
    /**
     * Integer index for shared strings, Integer, Long, Double or BigDecimal for numbers, the raw
     * String for other types, or NULL_STRING_VALUE.
     */
    private Object v;
    private JSONAware is;
    private JSONAware extLst;

    /**
     * Removes each known attribute from the given map, so the caller's map is changed, and throws
     * if any key remains so unknown attributes are not dropped silently.
     */
    public void addAttributes(Map<String, String> attributes) {
        String r = attributes.remove("r");
        if (r != null) {
            final int[] xy = getIndexes(r);
            c = xy[0];
            this.r = xy[1];
        }
        String v = attributes.remove("s");
        if (v != null) {
            s = Integer.parseInt(v);
        }
        v = attributes.remove("t");
        if (v != null) {
            t = CellType.valueOf(v);
        }
        v = attributes.remove("cm");
        if (v != null) {
            cm = Integer.parseInt(v);
        }
        v = attributes.remove("vm");
        if (v != null) {
            vm = Integer.parseInt(v);
        }
        v = attributes.remove("ph");
        if (v != null) {
            ph = toBoolean(v);
        }
        if (!attributes.isEmpty()) {
            throw new IllegalArgumentException("Unknown attributes [" + attributes + "]");
        }
    }

    /**
     * True for "1" or for "true" in any letter case; every other string, including "0", gives
     * false.
     */
    private static boolean toBoolean(String s){
        return "1".equals(s) || Boolean.parseBoolean(s);
    }

    /**
     * Reads leading capitals as base 26 with A=1 to Z=26, subtracts one for a zero-based column,
     * and parses the rest as the row; for "AB12", 1*26+2 = 28, minus 1 is 27, row 12.
     */
    private static int[] getIndexes(String a1Notation) {
        int colIndex = 0;
        int index = 0;
        for (int len = a1Notation.length(); index < len; ++index) {
            char code = a1Notation.charAt(index);
            // The first character outside A to Z ends the column; a lowercase letter also stops
            // here and is left in the part parsed as the row.
            if (code < 'A' || code > 'Z')
                break; // break loop
            int digit = code - 'A' + 1;
            colIndex *= 'Z' - 'A' + 1;
            colIndex += digit;
        }
        // Guarded so text with no letters keeps column 0 instead of going to -1.
        if (colIndex > 0)
            --colIndex;
        return new int[] {colIndex, Integer.parseInt(a1Notation.substring(index))};
    }

    public void addElement(String qName, JSONAware child) {
        switch (qName) {
            case "v":
                if (child instanceof Map) {
                    // Stored as a String first; only the s and number branches below replace it,
                    // so b, e, str and inlineStr keep it as text.
                    v = (String) ((Map) child).get("_");
                    // shared string type: the value is an index
                    if (t == CellType.s) {
                        v = Integer.parseInt((String) v);
                    }
                    else if (t == null || t == CellType.n) {
                        String str = (String) v;
                        boolean parsed = false;
                        if (str.toLowerCase().indexOf('e') == -1) {

                            if (str.indexOf('.') == -1) {
                                try {
                                    v = Integer.parseInt(str);
                                    parsed = true;
                                } catch (NumberFormatException e) {
                                    try {
                                        v = Long.parseLong(str);
                                        parsed = true;
                                    } catch (NumberFormatException e2) {
                                        // could be out of range, see below
                                    }
                                }
                            } else {
                                try {
                                    v = Double.parseDouble(str);
                                    parsed = true;
                                } catch (NumberFormatException e) {
                                    // plain floating point number overflow, see below
                                }
                            }
                        }
                        if (!parsed) {
                            // parsing as Int, Long and Double failed, maybe exponent or number overflow?
                            v = new BigDecimal(str);
                        }
                    }
                }
                else {
                    // Only an unset value gets the sentinel, so a later child that is not a map
                    // never erases a value already read.
                    if (v == null) {
                        // sometimes value tag doesn't show up, we use "null" as the flag
                        v = NULL_STRING_VALUE;
                    }
                }
                break;
            case "f":
                f = child;
                break;
            case "is":
                is = child;
                break;
            case "extLst":
                extLst = child;
                break;
            default:
                throw new IllegalArgumentException("Unknown element [" + qName + "]");
        }
    }

    public Object get(String key) {
        switch (key) {
            case "r": {
                // Built from the column through Converter.numToAbc and the row number, without
                // checking whether r was set.
                return Converter.numToAbc(c) + r;
            }

            case "s": {
                return s == -1 ? null : String.valueOf(s);
            }
            case "t": {
                // With no t attribute, reports "n" when a real value is present, since number is
                // the default, and null when there is no value or only the sentinel.
                return t == null ? (v != NULL_STRING_VALUE && v != null) ? CellType.n.toString() : null : String.valueOf(t);
            }
            case "cm": {
                return cm == -1 ? null : String.valueOf(cm);
            }
            case "vm": {
                return vm == -1 ? null : String.valueOf(vm);
            }
            case "ph": {
                // Gives a Character '1' or '0', not a String.
                return ph == null ? null : ph ? '1' : '0';
            }
            case "v": {
                // v is "null" when there's no <v> tag
                return v == NULL_STRING_VALUE || v == null ? null : String.valueOf(v);
            }
            case "f": {
                return f;
            }
            case "is": {
                return is;
            }
            case "extLst": {
                return extLst;
            }
            default:
                throw new IllegalArgumentException("Unknown key [" + key + "]");
        }
    }

    @Override
    public void addContent(String content) {
        // Whitespace between child tags is ignored; any other text throws, since a cell keeps its
        // data only in child elements.
        if (!content.trim().isEmpty()) {
            throw new UnsupportedOperationException("Unsupported content value: [" + content + "]");
        }
    }

    private List getAttributeKeys() {
        List<String> list = new ArrayList<String>();
        if (r != -1) list.add("r");
        if (s != -1) list.add("s");
        if (t != null) list.add("t");
        if (cm != -1) list.add("cm");
        if (vm != -1) list.add("vm");
        if (ph != null) list.add("ph");
        return list;
    }

    @Override
    public String toJSONString() {
        // The anonymous map's initializer adds only keys that are set, so unset fields are absent
        // rather than null; extLst is not written and is reachable only through get.
        return JSONValue.toJSONString(new HashMap(6) {
            {
                List attr = getAttributeKeys();
                if (!attr.isEmpty()) {
                    // Lists the keys in the order r, s, t, cm, vm, ph, so a reader can tell
                    // attributes from the f, v and is children.
                    put("", attr);
                }
                if (r != -1) {
                    put("r", Converter.numToAbc(c) + r);
                }
                if (s != -1) {
                    put("s", String.valueOf(s));
                }
                if (t != null) {
                    put("t", String.valueOf(t));
                }
                if (ph != null) {
                    put("ph", ph ? '1' : '0');
                }
                if (cm != -1) {
                    put("cm", String.valueOf(cm));
                }
                if (vm != -1) {
                    put("vm", String.valueOf(vm));
                }
                if (f != null) {
                    put("f", f);
                }

                if (v != null) {
                    // The sentinel becomes an explicit JSON null, while a real value is wrapped as
                    // {"_": text}, the shape addElement reads.
                    if (v == NULL_STRING_VALUE) {
                        put("v", null);
                    } else {
                        put("v", new HashMap(1) {
                            {
                                put("_", String.valueOf(v));
                            }
                        });
                    }
                }
                if (is != null) {
                    put("is", is);
                }
            }
        });
    }

}
