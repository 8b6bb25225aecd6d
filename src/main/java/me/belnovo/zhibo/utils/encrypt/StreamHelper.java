/*
 * Wraps a native library's encode and decode routines for byte arrays. The static block loads the
 * library and calls init with the app context and API key once, on first use of the class and
 * before any native method can run. Every native method is static synchronized, so calls from
 * different threads run one at a time on the class lock. The three helpers convert between UTF-8
 * strings and the native byte-array calls, and enc2ToBase64 adds Base64 text output.
 */
package me.belnovo.zhibo.utils.encrypt;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import me.belnovo.zhibo.config.AppConfig2;
import me.belnovo.zhibo.utils.DeviceUtils;

public class StreamHelper {

    static {
        System.loadLibrary("truss");
        // DeviceUtils.getAppContext() is read at class-load time, so the first touch of this class
        // fixes the context that init receives.
        init(DeviceUtils.getAppContext(), AppConfig2.INSTANCE.getApiKey());
    }

    public static synchronized native byte[] enc(byte[] data);

    public static synchronized native byte[] dec(byte[] data);

    public static synchronized native boolean init(Context context,String apiKey);

    public static synchronized native byte[] dec1(byte[] data);

    public static synchronized native byte[] enc1(byte[] data);

    public static synchronized native byte[] dec2(byte[] data);

    public static synchronized native byte[] enc2(byte[] data);
    /**
     * Returns null for a null string, and also when the UTF-8 conversion throws; otherwise it
     * returns whatever enc gives back.
     */
    public static byte[] encString(String string) {
        byte[] result = null;
        if (string != null) try {
            result =enc( string.getBytes("UTF-8") );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * A null array gives null without calling the native dec; otherwise the result of dec is read
     * back as UTF-8 text.
     */
    public static String decToString(byte[] data) {
        String result=null;
        if (data != null)
            try {
                 result = new String(dec(data),"UTF-8") ;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        return result;
    }
    /**
     * There is no null check here, so a null string fails on getBytes; Base64.DEFAULT output
     * contains line breaks, including a trailing one.
     */
    public static String enc2ToBase64(String string) {
        String result=null;
        try {
                    byte[] b=enc2(string.getBytes("UTF-8"));
                    result= new String(android.util.Base64.encode(b, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
