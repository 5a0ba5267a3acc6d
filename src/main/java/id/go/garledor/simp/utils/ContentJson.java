/*
 * Wraps an org.json JSONObject so callers can read and build API replies without checked
 * exceptions. Text that fails to parse yields an empty object, and every lookup uses the opt
 * calls, so a missing or mistyped key gives a default instead of throwing. All writes go through
 * putValue, which turns a JSONException into an IllegalArgumentException and returns this, so puts
 * can be chained.
 */
package id.go.garledor.simp.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON object. Getters answer null (objects, strings), 0, false or an empty list for a missing
 * key; put(ContentJson) appends to the list under "array".
 */
public class ContentJson {
    private final JSONObject json;

    public ContentJson() {
        json = new JSONObject();
    }

    /**
     * Null text, or text that is not a JSON object such as "[1]" or "abc", leaves the wrapper
     * empty instead of throwing.
     */
    public ContentJson(String text) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            parsed = new JSONObject();
        }
        json = parsed;
    }

    private ContentJson(JSONObject json) {
        this.json = json;
    }

    private static ContentJson wrap(JSONObject json) {
        return json == null ? null : new ContentJson(json);
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    /** An object or array value gives its JSON text. */
    public String getString(String key) {
        Object value = json.opt(key);
        // JSONObject.NULL, the value of a JSON null, is treated like a missing key; a number such
        // as 5 comes back as "5".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public int getInt(String key) {
        // optInt also converts numeric strings, so "12" gives 12; any other non-number gives 0.
        return json.optInt(key);
    }

    public int getInt(String key, int index) {
        JSONArray array = json.optJSONArray(key);
        return array == null ? 0 : array.optInt(index);
    }

    public boolean getBoolean(String key) {
        return json.optBoolean(key);
    }

    public ContentJson get(String key) {
        return wrap(json.optJSONObject(key));
    }

    public ContentJson get(String key, int index) {
        JSONArray array = json.optJSONArray(key);
        return array == null ? null : wrap(array.optJSONObject(index));
    }

    public int getArraySize(String key) {
        JSONArray array = json.optJSONArray(key);
        return array == null ? 0 : array.length();
    }

    public List<ContentJson> getList(String key) {
        List<ContentJson> list = new ArrayList<>();
        // Elements that are not objects are skipped, so the list can be shorter than
        // getArraySize(key).
        for (int i = 0; i < getArraySize(key); i++) {
            ContentJson item = get(key, i);
            if (item != null) list.add(item);
        }
        return list;
    }

    public List<String> getListString(String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** The list under key, as {"array": list}. */
    public ContentJson getArr(String key) {
        JSONArray array = json.optJSONArray(key);
        // A missing or non-array value yields {"array": []} rather than null.
        return new ContentJson().putValue("array", array == null ? new JSONArray() : array);
    }

    private ContentJson putValue(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // JSONObject.put rejects NaN and infinite numbers, and that failure is rethrown
            // unchecked.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public ContentJson put(String key, String value) {
        return putValue(key, value);
    }

    public ContentJson put(String key, ContentJson value) {
        // A null value removes the key, because JSONObject.put with null removes the mapping.
        return putValue(key, value == null ? null : value.json);
    }

    public ContentJson putInt(String key, int value) {
        return putValue(key, value);
    }

    /** Appends item to the list under "array". */
    public ContentJson put(ContentJson item) {
        JSONArray array = json.optJSONArray("array");
        // When "array" is missing or holds a value that is not an array, a fresh array is put in
        // its place before the append.
        if (array == null) putValue("array", array = new JSONArray());
        array.put(item.json);
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
