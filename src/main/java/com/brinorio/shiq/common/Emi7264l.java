/*
 * Wraps one org.json object as a message that put and merge fill and toJsonString serialises. The
 * getters never throw: a missing or unconvertible key yields 0, 0.0 or an empty string, so callers
 * cannot tell an absent key from a zero or empty value.
 */
package com.brinorio.shiq.common;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Emi7264l {
    private JSONObject jsonObject;

    public Emi7264l() {
        jsonObject = new JSONObject();
    }

    public void put(String key, String value) {
        try {
            jsonObject.put(key, value);
        }catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each top-level key of the parsed text into this object, and a value replaces any
     * existing value under the same key; if the text does not parse, nothing is merged and the
     * error is only printed.
     */
    public void merge(String jsonString) {
        try {
            JSONObject source = new JSONObject(jsonString);
            Iterator<String> iterator = source.keys();
            while(iterator.hasNext()) {
                String key = iterator.next();
                Object value = source.get(key);
                jsonObject.put(key, value);
            }
        }catch(JSONException e) {
            e.printStackTrace();
        }
    }

    public int getInt(String key) {
        int res = 0;
        try {
            res = jsonObject.getInt(key);
        }catch(JSONException e) {
        }
        return res;
    }

    public double getDouble(String key) {
        double res = 0;
        try {
            res = jsonObject.getDouble(key);
        }catch(JSONException e) {
        }
        return res;
    }

    public String getString(String key) {
        String res = "";
        try {
            res = jsonObject.getString(key);
        }catch(JSONException e) {
        }
        return res;
    }

    public String toJsonString() {
        return jsonObject.toString();
    }

}
