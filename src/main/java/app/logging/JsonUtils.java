/*
 * Calls JSONObject.put and catches any JSONException, logging its message instead of passing it to
 * callers.
 */
package app.logging;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static void put(JSONObject json, String name, Object value){
        try {
            json.put(name, value);
        } catch (JSONException e){
            Logger.UTIL.error("JsonUtils", "jsonPut error: " + e.getMessage());
        }
    }
}
