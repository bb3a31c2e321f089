/*
 * Parsed XML element contract: attributes, children and text are fed in, then read by key or
 * written as JSON.
 */
package io.obrifen.importer.xml;

import io.obrifen.json.JSONAware;

import java.util.Map;

public interface JSONNode extends JSONAware {
    public static final String NULL_STRING_VALUE = "null";

    void addAttributes(Map<String, String> attributes);

    void addElement(String qName, JSONAware child);

    void addContent(String content);

    Object get(String key);

}
