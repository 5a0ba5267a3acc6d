/*
 * Collects form fields as strings in one map and renders them as a URL-encoded body, a ContentJson
 * object or multipart form-data text. Each setter returns the same instance, so calls can chain. A
 * later value for an existing key replaces the earlier one. Output order follows HashMap
 * iteration, not insertion order.
 */
package id.go.garledor.simp.utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class ParameterHttpPost {
    public HashMap<String, String> data;

    public ParameterHttpPost() {
        data = new HashMap<>();
    }

    public ParameterHttpPost json(ContentJson m) {

        Iterator<String> it = m.keys();
        while (it.hasNext()) {
            String key = it.next();
            data.put(key, m.getString(key));
        }
        return this;
    }

    public ParameterHttpPost val(String key, String val) {
        // A null value is ignored, so any existing entry for the key stays in place.
        if(val == null )return this;
        if (data.containsKey(key)) {
            data.remove(key);
        }
        data.put(key, val);
        return this;
    }

    public ParameterHttpPost val(String key, int val) {
        if (data.containsKey(key)) {
            data.remove(key);
        }
        data.put(key, "" + val);
        return this;
    }

    public String build() {
        StringBuilder st = new StringBuilder();
        try {
            for (String key : data.keySet()) {
                // Only values are URL-encoded and keys are appended as they are; fields a=1 and
                // b="x y" give a=1&b=x+y, in either order.
                st.append((st.length() > 0 ? "&" : "") + key + "=" + URLEncoder.encode(data.get(key), "UTF-8"));
            }
        } catch (Exception e) {
        }
        return st.toString();
    }

    public ContentJson toJson() {
        ContentJson json = new ContentJson();
        for (String key : data.keySet()) {
            json.put(key, data.get(key));
        }
        return json;
    }

    public String toMetaPart() {
        StringBuilder st = new StringBuilder();
        try {
            for (String key : data.keySet()) {
                // Each field is written as the fixed boundary line, a Content-Disposition header
                // naming the key, a blank line, then the value URL-encoded.
                st.append("-----------------------------boundary\r\n");
                st.append("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
                st.append(URLEncoder.encode("" + data.get(key), "UTF-8")+"\r\n");
            }
        } catch (Exception e) {
        }
        return st.toString();
    }

    @SuppressWarnings("MissingPermission")
    public ParameterHttpPost addGpsInfo (){

        return this;
    }
}
