/*
 * Collects the row children of a sheet data element in order and writes them as a JSON object with
 * the single key "row" holding that list. It accepts no attributes and only whitespace text.
 */
package io.obrifen.importer.xml;

import io.obrifen.json.JSONArray;
import io.obrifen.json.JSONAware;
import io.obrifen.json.JSONValue;

import java.util.Map;

public class SheetData implements JSONNode {
    private JSONArray<JSONAware> sheetData = new JSONArray<>();

    @Override
    public String toJSONString() {
        // The braces wrap the key and value that JSONValue appends to the builder.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        JSONValue.toJSONString("row", sheetData, sb);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void addAttributes(Map<String, String> attributes) {
        // Throws on every call, even with an empty map.
        throw new IllegalArgumentException("Unknown attributes [" + attributes + "]");
    }

    @Override
    public void addElement(String qName, JSONAware child) {
        // Rows are kept in arrival order; any other child throws.
        if ("row".equals(qName)) {
            sheetData.add(child);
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

    @Override
    public Object get(String key) {
        if ("row".equals(key)) {
            return sheetData;
        } else {
            throw new IllegalArgumentException("Unknown key [" + key + "]");
        }
    }

}
