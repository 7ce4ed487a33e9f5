/*
 * Converts a string map to JSON, then to UTF-8 bytes, then to Base64. NO_WRAP keeps the output on
 * one line so it fits in a single form field.
 */
package com.elrevia.mobads.plugin.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * The "param" field's wire format: the map as a JSON object, in Base64 without line breaks.
 */
public class ParamEncoder {

    public static String encode(Map<String, String> params) {
        return Base64.encodeToString(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
