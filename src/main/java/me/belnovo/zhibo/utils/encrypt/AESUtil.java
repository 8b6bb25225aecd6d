package me.belnovo.zhibo.utils.encrypt;

import com.seldeno.common.digest.Md5Util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 解密（下载的加密插件 jar，密码为 /m/params 的 jar_key）.
 * 密钥为密码 UTF-8 字节的 md5（128 位），AES/ECB/PKCS5Padding.
 */
public class AESUtil {

    /**
     * @return 解密后的内容，失败时返回 null
     */
    public static byte[] decryptionByte(String password, byte[] content) {
        try {
            SecretKeySpec key = new SecretKeySpec(Md5Util.md5(password.getBytes(Charset.forName("UTF-8"))), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
