/*
 * Returns the MD5 digest of the input, or null when the input is null or MD5 is unavailable, in
 * which case the exception is only printed.
 */
package com.seldeno.common.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static byte[] md5(byte[] data){
        byte[] md5 = null;
        if(data != null){
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                md5 = digest.digest(data);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return md5;
    }

}
