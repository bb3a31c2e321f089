package io.obrifen.json;

/** A JSON object: a map whose toJSONString writes its entries as JSON. */
public class JSONObject<K, V> extends org.json.simple.JSONObject {
    private static final long serialVersionUID = 1L;
}
