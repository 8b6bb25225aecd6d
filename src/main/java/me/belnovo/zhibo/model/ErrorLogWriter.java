package me.belnovo.zhibo.model;

import java.util.ArrayList;
import java.util.List;

import me.belnovo.zhibo.model.cache.RequestConfig;
import me.belnovo.zhibo.utils.LogUtils;

/**
 * 接口请求与返回内容的记录（调试用），可按接口路径过滤
 */
public class ErrorLogWriter {
    private static final int MAX_RECORDS = 50;

    public static boolean enabled = false;
    public static List<String> filters = new ArrayList<>();
    private static final List<String> records = new ArrayList<>();

    public static void init() {
        synchronized (records) {
            records.clear();
        }
    }

    /**
     * 记录一次请求及其返回（开启且匹配过滤条件时）
     */
    public static void write(RequestConfig request, String response) {
        if (!enabled || !matches(request.getPath())) {
            return;
        }
        String record = request + "\n" + response;
        LogUtils.debug(record);
        synchronized (records) {
            records.add(record);
            if (records.size() > MAX_RECORDS) {
                records.remove(0);
            }
        }
    }

    private static boolean matches(String path) {
        if (filters.isEmpty()) {
            return true;
        }
        for (String filter : filters) {
            if (path.contains(filter)) {
                return true;
            }
        }
        return false;
    }

    public static String getLogContent() {
        StringBuilder sb = new StringBuilder();
        synchronized (records) {
            for (String record : records) {
                sb.append(record).append("\n\n");
            }
        }
        return sb.toString();
    }

    /**
     * 记录一段文本（开启时；播放页的调试命令与解析失败用）
     */
    public static void log(String text) {
        if (!enabled) {
            return;
        }
        LogUtils.debug(text);
        synchronized (records) {
            records.add(text);
            if (records.size() > MAX_RECORDS) {
                records.remove(0);
            }
        }
    }
}
