/*
 * Sends form or multipart POST requests through NetRequest and downloads files over GET with
 * progress callbacks. postParams unpacks HttpParams into postRequest, which adds a user id and an
 * ek timestamp before the caller's parameters. postRequest returns the response content only on
 * success. downloadFile streams the response body to a file and reports start, progress, finish or
 * error to an optional listener. initCommonParams fills the shared common parameter map and
 * installs the global Codec, so it has to run before any request that depends on them.
 */
package me.belnovo.zhibo.utils.download;

import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.seldeno.common.net.SimpleHttpUtil;
import com.seldeno.common.net.Codec;
import com.seldeno.common.net.NetRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import me.belnovo.zhibo.config.AppConfig2;
import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.encrypt.StreamHelper;

public class HttpUtil extends NetRequest {
    public static String postRequest(String url, Map<String, String> params, Map<String, File> files) throws InterruptedException {
        NetRequest client = new NetRequest();
        client.addParam("userid", UserSession.instance.getUserId());
        // ek is the current time in milliseconds as a decimal string.
        client.addParam("ek", System.currentTimeMillis() + "");
        client.addParams(params);
        SimpleHttpUtil.FormFile[] fileParts;
        if (files != null) {
            try {
                // Files become form parts in the map's iteration order; a single missing file
                // aborts the whole call with null before any network request is made.
                fileParts = new SimpleHttpUtil.FormFile[files.size()];
                int i = 0;
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    fileParts[i] = SimpleHttpUtil.FormFile.fromFile(entry.getValue(), null, null, entry.getKey());
                    i++;
                }
            } catch (FileNotFoundException e) {
                Log.e("HttpUtil", "post sync file not found error,", e);
                return null;
            }
        } else {
            fileParts = null;
        }
        Map result;
        // Without files the plain request overload is used; with files the multipart one is used.
        if (fileParts == null) {
            result = client.request(url, false);
        } else {
            result = client.request(url, fileParts);
        }
        // Success is signalled by an errno equal to the string "0"; any other value returns null.
        if ("0".equals(result.get("errno"))) {
            return result.get("content").toString();
        }
        return null;
    }

    public static String postParams(String url, HttpParams httpParams) throws InterruptedException {
        // A null HttpParams is passed on as null parameters and no files, which takes the plain
        // request path.
        return postRequest(url, httpParams != null ? httpParams.getParams() : null, httpParams != null ? httpParams.getFiles() : null);
    }

    public static boolean downloadFile(String url, String path, DownloadListener listener) throws InterruptedException {
        FileOutputStream stream = null;
        SimpleHttpUtil util = new SimpleHttpUtil();
        util.setGzipEnabled(false);
        // receives the response headers
        Map<String, String> headers = new HashMap<>();
        try {
            if (listener != null) {
                listener.onStart();
            }
            Pair<Integer, InputStream> pair = util.request(SimpleHttpUtil.OP.GET, url, null, null, headers);
            // Any status other than 200 counts as failure and reports onError.
            if (pair.first != 200) {
                if (listener != null) {
                    listener.onError();
                }
                return false;
            }
            long contentLength;
            String lengthHeader = null;
            // Header names are matched case-insensitively, and the last matching entry wins.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if ("Content-Length".equalsIgnoreCase(header.getKey())) {
                    lengthHeader = header.getValue();
                }
            }
            if (lengthHeader != null) {
                String trimmed = lengthHeader.trim();
                try {
                    contentLength = Long.parseLong(trimmed);
                } catch (Exception e) {
                    Log.e("HttpUtil", "conentLength parse error," + trimmed);
                    contentLength = 0L;
                }
            } else {
                contentLength = 0L;
            }
            // A missing, unparseable or non-positive length is only logged. The download continues
            // and listeners receive 0, or the negative value, as contentLength, so progress
            // percentages must guard against it.
            if (contentLength <= 0L) {
                Log.e("HttpUtil", "failed to get conentLength:" + contentLength);
            }
            byte[] buffer = new byte[8192];
            File file = new File(path);
            // Creates missing parent directories; an existing file at path is overwritten.
            file.getParentFile().mkdirs();
            stream = new FileOutputStream(file);
            long total = 0L;
            while (true) {
                // Each read fills at most 8192 bytes, and onProgress gets the running total after
                // every chunk. For example, a 20000-byte body read in full chunks reports 8192,
                // 16384, then 20000.
                int read = pair.second.read(buffer);
                if (read < 0) {
                    break;
                }
                total += read;
                stream.write(buffer, 0, read);
                if (listener != null) {
                    listener.onProgress(contentLength, total);
                }
            }
            // onFinish runs once the stream reaches end of input, with the final byte count as
            // downloaded.
            if (listener != null) {
                listener.onFinish(contentLength, total);
            }
            return true;
        } catch (IOException e) {
            // Its result is discarded here; the caller only sees false and onError.
            SimpleHttpUtil.toErrorCode(e);
            if (listener != null) {
                listener.onError();
            }
            return false;
        } finally {
            // The connection is closed and the file stream released on every path, including
            // errors and the early non-200 return.
            util.disconnect();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface DownloadListener {
        void onError();

        void onFinish(long contentLength, long downloaded);

        void onProgress(long contentLength, long downloaded);

        void onStart();
    }

    /**
     * No-op implementation, so listeners can override only the callbacks they need.
     */
    public static class DownloadListenerAdapter implements DownloadListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long contentLength, long downloaded) {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onFinish(long contentLength, long downloaded) {
        }
    }

    // Registers the common request parameters and the payload codec.
    public static void initCommonParams() {
        // commonParams is the static map inherited from NetRequest. The keys come from AppConfig2,
        // and the app id, SDK level, version, package, device id, model, manufacturer and channel
        // are captured once, at call time.
        commonParams.put(AppConfig2.INSTANCE.getSignKey(), AppConfig2.INSTANCE.getAppId());
        commonParams.put(AppConfig2.INSTANCE.getSdkKey(), Build.VERSION.SDK_INT + "");
        commonParams.put(AppConfig2.INSTANCE.getVersionKey(), DeviceUtils.getVersionCode() + "");
        commonParams.put("version_name", DeviceUtils.getVersionName() + "");
        commonParams.put(AppConfig2.INSTANCE.getSecretKey(), AppConfig2.INSTANCE.getApiKey());
        commonParams.put(AppConfig2.INSTANCE.getPkgKey(), DeviceUtils.getPackageName());
        commonParams.put(AppConfig2.INSTANCE.getPlatformKey(), AppConfig2.INSTANCE.getOsKey());
        commonParams.put(AppConfig2.INSTANCE.getCvKey(), AppConfig2.INSTANCE.getAppType());
        commonParams.put(AppConfig2.INSTANCE.getImeiKey(), DeviceUtils.getDeviceId());
        commonParams.put(AppConfig2.INSTANCE.getModelKey(), android.os.Build.MODEL);
        commonParams.put(AppConfig2.INSTANCE.getMfKey(), android.os.Build.MANUFACTURER);
        commonParams.put(AppConfig2.INSTANCE.getSdkVcodeKey(), "330");
        commonParams.put(AppConfig2.INSTANCE.getChannelKey(), DeviceUtils.getUmengChannel());
        commonParams.put(AppConfig2.INSTANCE.getManfKey(), "livehaotv");
        // Replaces the shared Codec.instance that payloads are encoded and decoded through;
        // calling this again installs a new instance.
        Codec.instance = new Codec() {
            @Override
            public String encodeString(String s) {
                return StreamHelper.enc2ToBase64(s);
            }

            @Override
            public byte[] encode(byte[] bArr) {
                return StreamHelper.dec(bArr);
            }

            @Override
            public byte[] decode(byte[] bArr) {
                return StreamHelper.dec2(bArr);
            }
        };
    }
}
