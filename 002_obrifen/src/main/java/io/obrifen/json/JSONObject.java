package io.obrifen.json;

/** A JSON object: a map whose toJSONString writes its entries as JSON. */
@SuppressWarnings("unchecked")
public class JSONObject<K, V> extends org.json.simple.JSONObject implements JSONAware {
    private static final long serialVersionUID = 1L;

    public JSONObject() {
    }

    /** The capacity is a hint only: the json-simple base has no sized constructor. */
    public JSONObject(int initialCapacity) {
    }

    /** A one-entry object. */
    public JSONObject(K key, V value) {
        put(key, value);
    }
}
