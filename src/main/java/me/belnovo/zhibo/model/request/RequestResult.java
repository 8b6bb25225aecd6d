/*
 * Holds the outcome of one API call and builds it from the server's JSON array reply of code,
 * message and result. The parse methods read the first element as code, the second as message and
 * the third as the payload string. Only when code is 1 is the payload deserialized into data with
 * Gson, through either a TypeToken or a Class. fromJsonArray stops after the header and leaves the
 * payload raw. Parsing sets neither status nor meta.
 */
package me.belnovo.zhibo.model.request;

import com.google.gson.reflect.TypeToken;

import me.belnovo.zhibo.model.cache.RequestConfig;
import me.belnovo.zhibo.utils.GsonUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class RequestResult<T> {

    private String message;
    private int code;
    public T data;
    public String rawJson;
    RequestConfig meta;
    RetStatus status;

    public RequestResult() {
    }

    RequestResult(RetStatus status) {
        this.status = status;
    }

    /**
     * Copies every field except data, which stays null in the copy.
     */
    public RequestResult(RequestResult other) {
        this.message = other.message;
        this.code = other.code;
        this.rawJson = other.rawJson;
        this.status = other.status;
        this.meta = other.meta;
    }

    public RequestConfig getMeta() {
        return meta;
    }

    public RequestResult<T> setCode(int code) {
        this.code = code;
        return this;
    }

    public RequestResult<T> setData(T data) {
        this.data = data;
        return this;
    }

    public RequestResult<T> setRawJson(String rawJson) {
        this.rawJson = rawJson;
        return this;
    }

    protected RequestResult<T> setMeta(RequestConfig meta) {
        this.meta = meta;
        return this;
    }

    public RequestResult<T> setStatus(RetStatus status) {
        this.status = status;
        return this;
    }

    public RetStatus getStatus() {
        return status;
    }

    public RequestResult<T> setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Success is judged by code alone: success() sets code 1, while a FAILURE result keeps code 0
     * and reports false.
     */
    public boolean isSuccess() {
        return 1 == code;
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }


    public static <T> RequestResult<T> parseJson(String jsonStr, TypeToken<T> clazz) {
        T bean = null;
        String msg = null;
        int code = 0;
        // If the array has fewer than three elements, json keeps the whole input string, so
        // rawJson then holds the full reply.
        String json = jsonStr;
        JSONArray array;

        try {
            array = new JSONArray(jsonStr);
            if (array.length() > 0) {
                code = array.getInt(0);
            }
            if (array.length() > 1) {
                msg = array.getString(1);
            }
            if (array.length() > 2) {
                json = array.getString(2);
            }
            // For example, [0,"error"] returns here with code 0, message "error", no data, and
            // rawJson set to the full input.
            if (1 != code) {
                return new RequestResult<T>().setMessage(msg).setCode(code).setRawJson(json);
            }
            bean = GsonUtil.fromJsonType(json, clazz);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (1 == code)
            return new RequestResult<T>().setData(bean).setMessage(msg).setCode(code).setRawJson(json);
        else
            return new RequestResult<T>().setData(bean).setMessage(msg).setCode(code).setRawJson(json);

    }

    /**
     * Same steps as the TypeToken version, but deserializes into a plain class.
     */
    public static <T> RequestResult<T> parseJson(String jsonStr, Class<T> clazz) {
        T bean = null;
        String msg = null;
        int code = 0;
        JSONArray array;
        String json = jsonStr;
        try {
            array = new JSONArray(jsonStr);
            if (array.length() > 0) {
                code = array.getInt(0);
            }
            if (array.length() > 1) {
                msg = array.getString(1);
            }
            if (array.length() > 2) {
                json = array.getString(2);
            }
            if (1 != code) {
                return new RequestResult<T>().setMessage(msg).setCode(code).setRawJson(json);
            }
            bean = GsonUtil.fromJson(json, clazz);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (1 == code)
            return new RequestResult<T>().setData(bean).setMessage(msg).setCode(code).setRawJson(json);
        else
            return new RequestResult<T>().setData(bean).setMessage(msg).setCode(code).setRawJson(json);
    }

    public static <T> RequestResult<T> success(T data) {
        return new RequestResult<T>(RetStatus.SUCCESS).setCode(1).setData(data);
    }

    /**
     * Reads only the header; data is never set, so callers must parse rawJson themselves.
     */
    public static <T> RequestResult<T> fromJsonArray(String jsonStr) {
        String msg = null;
        int code = 0;
        JSONArray array;
        String json = jsonStr;
        try {
            array = new JSONArray(jsonStr);
            if (array.length() > 0) {
                code = array.getInt(0);
            }
            if (array.length() > 1) {
                msg = array.getString(1);
            }
            if (array.length() > 2) {
                json = array.getString(2);
            }
            return new RequestResult<T>().setMessage(msg).setCode(code).setRawJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new RequestResult<T>().setMessage(msg).setCode(code).setRawJson(json);

    }
}
