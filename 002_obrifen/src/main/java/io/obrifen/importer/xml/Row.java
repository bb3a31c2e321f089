/*
 * Holds one worksheet row element: the parser passes its attributes to addAttributes and each
 * already-built c child to addElement, which appends it to the cell list. Numeric attributes
 * become ints with -1 for unset, flags become Booleans through toBoolean, and spans, ht,
 * outlineLevel and x14ac:dyDescent stay as raw strings. toJSONString writes set attributes with
 * flags as "1" or "0", while get returns flags as Boolean objects and getCells hands out the cell
 * list itself.
 */
package io.obrifen.importer.xml;

import io.obrifen.json.JSONArray;
import io.obrifen.json.JSONAware;
import io.obrifen.json.JSONValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * class representing a row in a worksheet
 */
public class Row implements JSONNode {
    private int r = -1; // Cell Row Index
    private String spans;
    private int s = -1; // Style Index, optional
    private Boolean customFormat;
    private String ht;
    private Boolean hidden;
    private Boolean customHeight;
    private String outlineLevel; // row outline level
    private Boolean collapsed;
    private Boolean thickTop;// "Thick Top Border" of a row
    private Boolean thickBot;
    private Boolean ph;
    private String x14ac;
    private JSONArray<JSONAware> cells = new JSONArray();

    /**
     * Consumes each known attribute from the caller's map and throws if anything is left over.
     */
    public void addAttributes(Map<String, String> attributes) {
        String v = attributes.remove("r");
        if (v != null) {
            r = Integer.parseInt(v);
        }
        // Kept as raw text with no format check, as are ht and outlineLevel.
        spans = attributes.remove("spans");
        v = attributes.remove("s");
        if (v != null) {
            s = Integer.parseInt(v);
        }
        v = attributes.remove("customFormat");
        if (v != null) {
            customFormat = toBoolean(v);
        }

        ht = attributes.remove("ht");
        v = attributes.remove("hidden");
        if (v != null) {
            hidden = toBoolean(v);
        }

        v = attributes.remove("customHeight");

        if (v != null) {
            customHeight = toBoolean(v);
        }
        outlineLevel = attributes.remove("outlineLevel");

        v = attributes.remove("collapsed");
        if (v != null) {
            collapsed = toBoolean(v);
        }
        v = attributes.remove("thickTop");
        if (v != null) {
            thickTop = toBoolean(v);
        }

        v = attributes.remove("thickBot");
        if (v != null) {
            thickBot = toBoolean(v);
        }
        v = attributes.remove("ph");
        if (v != null) {
            ph = toBoolean(v);
        }
        // Read from the prefixed name, and toJSONString writes it under that name, as the ""
        // attribute list gives it; get exposes it under "x14ac".
        x14ac = attributes.remove("x14ac:dyDescent");
        if (!attributes.isEmpty()) {
            throw new IllegalArgumentException("Unknown attributes [" + attributes + "]");
        }
    }

    /**
     * True for "1" or "true" in any letter case; anything else, including "0", is false.
     */
    private static boolean toBoolean(String s){
        return "1".equals(s) || Boolean.parseBoolean(s);
    }

    /**
     * Only c children are accepted, kept in arrival order, which is the order they are written
     * back.
     */
    public void addElement(String qName, JSONAware child) {
        if ("c".equals(qName)) {
            cells.add(child);
        } else {
            throw new IllegalArgumentException("Unknown element [" + qName + "]");
        }
    }

    @Override
    public void addContent(String content) {
        if (!content.trim().isEmpty()) {
            throw new UnsupportedOperationException("Unsupported content value: [" + content + "]");
        }
    }

    /**
     * Follows the field order; x14ac is listed under its prefixed name so it matches the key
     * toJSONString writes.
     */
    private List getAttributeKeys() {
        List<String> list = new ArrayList<String>();
        if (r != -1) list.add("r");
        if (spans != null) list.add("spans");
        if (s != -1) list.add("s");
        if (customFormat != null) list.add("customFormat");
        if (ht != null) list.add("ht");
        if (hidden != null) list.add("hidden");
        if (customHeight != null) list.add("customHeight");
        if (outlineLevel != null) list.add("outlineLevel");
        if (collapsed != null) list.add("collapsed");
        if (thickTop != null) list.add("thickTop");
        if (thickBot != null) list.add("thickBot");
        if (ph != null) list.add("ph");
        if (x14ac != null) list.add("x14ac:dyDescent");
        return list;
    }

    @Override
    public String toJSONString() {
        return JSONValue.toJSONString(new HashMap(14) {
            {
                // The "" list and the c array are written only when the row has cells; a row with
                // no cells still writes its attribute keys, but without the list naming them.
                if (!cells.isEmpty()) {
                    List attr = getAttributeKeys();
                    if (!attr.isEmpty()) {
                        put("", attr);
                    }
                    put("c", cells);
                }

                if (r != -1) {
                    put("r", String.valueOf(r));
                }

                if (spans != null) {
                    put("spans", spans);
                }

                if (s != -1) {
                    put("s", String.valueOf(s));
                }

                if (customFormat != null) {
                    // Written as "1" or "0" whatever text was parsed, so a "true" input comes back
                    // as "1".
                    put("customFormat", customFormat ? "1" : "0");
                }

                if (ht != null) {
                    put("ht", ht);
                }

                if (hidden != null) {
                    put("hidden", hidden ? "1" : "0");
                }

                if (customHeight != null) {
                    put("customHeight", customHeight ? "1" : "0");
                }

                if (outlineLevel != null) {
                    put("outlineLevel", outlineLevel);
                }

                if (collapsed != null) {
                    put("collapsed", collapsed ? "1" : "0");
                }

                if (thickTop != null) {
                    put("thickTop", thickTop ? "1" : "0");
                }
                if (thickBot != null) {
                    put("thickBot", thickBot ? "1" : "0");
                }

                if (ph != null) {
                    put("ph", ph ? "1" : "0");
                }

                if (x14ac != null) {
                    put("x14ac:dyDescent", x14ac);
                }
            }
        });
    }

    /**
     * Returns the list object itself, so changes made through it show up in later toJSONString
     * output.
     */
    public JSONArray<JSONAware> getCells() {
        return cells;
    }

    /**
     * Flags come back as Boolean or null, while r and s come back as strings or null when unset.
     */
    public Object get(String key) {
        switch (key) {
            case "r": {
                return r == -1 ? null : String.valueOf(r);
            }
            case "spans": {
                return spans;
            }
            case "s": {
                return s == -1 ? null : String.valueOf(s);
            }
            case "customFormat": {
                return customFormat;
            }
            case "ht": {
                return ht;
            }
            case "hidden": {
                return hidden;
            }
            case "customHeight": {
                return customHeight;
            }
            case "outlineLevel": {
                return outlineLevel;
            }
            case "collapsed": {
                return collapsed;
            }
            case "thickTop": {
                return thickTop;
            }
            case "thickBot": {
                return thickBot;
            }
            case "ph": {
                return ph;
            }
            case "x14ac": {
                return x14ac;
            }
            default:
                throw new IllegalArgumentException("Unknown key [" + key + "]");
        }
    }

}
