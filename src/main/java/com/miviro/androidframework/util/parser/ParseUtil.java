package com.miviro.androidframework.util.parser;

import com.miviro.androidframework.util.logging.AppLogUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jackson and org.json conversions that never throw. On failure they log the error and return an
 * empty or default value, or null for a single object.
 */
public final class ParseUtil {

    /**
     * Evaluates to "PARSE_UTIL".
     */
    private static final String TAG = AppLogUtil.getTag(ParseUtil.class);

    private ParseUtil() {
    }

    /**
     * This method converts a POJO {@link java.lang.Object} into JSON {@link java.lang.String}.
     * The input parameter 'object' can also be a list.
     */
    public static String parseObjectToJson(Object object) {

        // An empty string is returned when serialization fails, so it cannot be told apart from a
        // legitimate empty result.
        String serializedValue = "";
        try {
            serializedValue = new ObjectMapper().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            AppLogUtil.e(TAG, e.getMessage());
        }
        return serializedValue;
    }


    /**
     * This method converts a JSON {@link java.lang.String} into POJO {@link java.lang.Object}.
     */
    public static <T> T parseJsonToObject(String json, Class<T> objectClass) {
        // On a parse failure this returns null.
        Object returnObject = null;
        try {
            returnObject = new ObjectMapper().readValue(json, objectClass);
        } catch (IOException e) {
            AppLogUtil.e(TAG, e.getMessage());
        }
        return (T) returnObject;
    }

    /**
     * This method converts a JSON {@link java.lang.String} into a POJO {@link java.util.List}.
     * The output will be a list of {@link java.lang.Object}s
     *
     * @param objectClass - The class type that should be included in the list.
     */
    public static <T> List<T> parseJsonToList(String json, Class<T> objectClass) {

        List<?> objectList = null;
        try {

            ObjectMapper mapper = new ObjectMapper();
            // Builds a List<objectClass> type so Jackson creates the element type instead of
            // LinkedHashMap entries.
            objectList = mapper.readValue(json,
                    mapper.getTypeFactory().constructCollectionType(List.class, objectClass));

        } catch (IOException e) {
            AppLogUtil.e(TAG, e.getMessage());
            // A parse failure yields an empty mutable list, not null.
            objectList = new ArrayList<Object>();
        }
        return (List<T>) objectList;
    }

    /**
     * This method converts a JSON {@link java.lang.String} into HashMap
     */
    public static HashMap<String, Object> parseJsonToMap(String json) {

        HashMap<String, Object> map = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Nested JSON objects come back as LinkedHashMap values, and arrays come back as
            // lists.
            map = mapper.readValue(json, HashMap.class);
        } catch (IOException e) {
            AppLogUtil.e(TAG, e.getMessage());
            map = new HashMap<String, Object>();
        }
        return map;
    }

    /**
     * This method converts a POJO {@link java.lang.Object} into JSON {@link org.json.JSONObject}.
     */
    public static JSONObject parseObjectToJSONObject(Object object) {

        JSONObject jsonObject = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Serializes to text first and then re-parses it. A list input, which becomes a JSON
            // array, fails here with JSONException and gives an empty object.
            jsonObject = new JSONObject(mapper.writeValueAsString(object));

        } catch (IOException e) {
            AppLogUtil.e(TAG, e.getMessage());
            jsonObject = new JSONObject();
        } catch (JSONException e) {
            AppLogUtil.e(TAG, e.getMessage());
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }
}
