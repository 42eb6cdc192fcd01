package prj.iyinghun.platform.sdk.common;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Request parameters as maps and JSON.
 */
public class HttpParam {

    /** The object's top-level keys and values; null for a null object. */
    public static HashMap<String, Object> jsonToMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    public static String map2JsonString(HashMap<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /** The map as JSON text, URL-encoded so that it can travel as one form or query value. */
    public static String map2JsonURLEncodeString(HashMap<String, Object> map) {
        try {
            return URLEncoder.encode(map2JsonString(map), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
