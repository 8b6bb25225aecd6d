package me.belnovo.zhibo.utils.encrypt;

import android.util.Base64;

import com.seldeno.common.digest.Md5Util;
import com.seldeno.common.hex.HexUtil;

import java.nio.charset.Charset;

public class EncryptUtil {

    public static String base64(String str) {
        return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 字符串（UTF-8）的 md5，小写十六进制
     */
    public static String md5(String str) {
        return HexUtil.toHex(Md5Util.md5(str.getBytes(Charset.forName("UTF-8"))), false);
    }
}
