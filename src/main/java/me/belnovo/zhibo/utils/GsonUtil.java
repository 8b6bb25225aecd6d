/*
 * Converts objects to and from JSON through one shared Gson instance built when the class loads.
 * That instance writes every Date as its epoch milliseconds and reads dates back from a JSON
 * number. The typed variants take a TypeToken so generic collections keep their element types.
 * toJsonMap builds a separate Gson for maps with non-string keys, and parseStringMap reads a flat
 * JSON object into string pairs using org.json.
 */
package me.belnovo.zhibo.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GsonUtil {
    private static GsonUtil instance;
    private static Gson gson;

    static {
        instance = new GsonUtil();
        gson = createGson();
    }

    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // Dates go through the custom serializer and deserializer, so a Date is written as its
        // getTime() value rather than as formatted text.
        builder.registerTypeAdapter(Date.class, new DateSerializer()).setDateFormat(DateFormat.LONG);
        builder.registerTypeAdapter(Date.class, new DateDeserializer()).setDateFormat(DateFormat.LONG);
        return builder.create();
    }


    public static <T> T fromJsonType(String json, TypeToken<T> type) {
        return gson.fromJson(json, type.getType());
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static class DateDeserializer implements
            JsonDeserializer<Date> {
        @Override
        public Date deserialize(
                JsonElement json,
                Type typeOfT,
                JsonDeserializationContext context)
                throws JsonParseException {
            // Expects a numeric primitive holding epoch milliseconds. An object or array element
            // makes getAsJsonPrimitive throw.
            return new Date(json.getAsJsonPrimitive().getAsLong());
        }
    }


    public static class DateSerializer implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(date.getTime());
        }

    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static String toJsonType(Object src, TypeToken type) {
        return gson.toJson(src, type.getType());
    }

    public static String toJsonList(List list) {
        return gson.toJson(list);
    }

    public static String toJsonMap(Map map) {
        // Uses a fresh Gson each call with complex map key serialization enabled, so maps with
        // object keys become arrays of key-value pairs. This instance does not have the
        // epoch-millisecond Date adapters.
        return new GsonBuilder().enableComplexMapKeySerialization().create().toJson(map);
    }

    public static HashMap<String, String> parseStringMap(String options) {
        // Null or empty input gives null. Parse errors are printed and give an empty map, or
        // whatever pairs were read before the error.
        if (TextUtils.isEmpty(options)) {
            return null;
        }
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(options);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, jsonObject.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
