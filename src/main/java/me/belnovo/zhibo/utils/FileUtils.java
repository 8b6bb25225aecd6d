/*
 * Helpers for moving bytes between files, streams and strings in this app: temporary files in the
 * device cache directory, stream-to-file and file-to-file copies, whole-file reads, AES decryption
 * of one file into another, recursive deletion and simple path parsing. The writing methods first
 * call ensureParentDir on the target so its folders exist, then overwrite the target. Failures are
 * caught and printed rather than thrown, so callers learn of them only through a false or null
 * result. getParentPath feeds ensureParentDir, and getFileExtension feeds createTempFile.
 */
package me.belnovo.zhibo.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import me.belnovo.zhibo.utils.encrypt.AESUtil;

public class FileUtils {

    /**
     * The tag only supplies an extension for the suffix: "dir/shot.jpg" gives ".jpg", while a null
     * tag or one with no extension gives "". The file is made in the device cache directory and
     * marked for deletion at VM exit, and null is returned if creation throws.
     */
    public static File createTempFile(String tag) {
        File tempFile = null;
        String extension = null;
        if (null != tag) extension = getFileExtension(tag);
        try {
            tempFile = File.createTempFile("FileUtils", null == extension ? "" : extension, DeviceUtils.getCacheDirectory());
            tempFile.deleteOnExit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempFile;
    }

    /**
     * Drains the stream into memory and closes it, then decodes the bytes with the given charset,
     * or the platform default when charset is null. The loop stops at the first read that returns
     * 0 or less, so a bufSize of 0 gives an empty string. Any exception, such as a negative
     * bufSize, gives null.
     */
    public static String readStreamToString(int bufSize, InputStream is, Charset charset) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[bufSize];
            int len;
            while ((len = is.read(data)) > 0) {
                buffer.write(data, 0, len);
            }

            buffer.close();
            is.close();
            return null != charset ? new String(buffer.toByteArray(), charset) : new String(buffer.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 写入到文件
     */
    public static boolean writeStreamToFile(InputStream is, String targetFilePath) {
        boolean fSuccess = false;
        try {
            File targetFile = new File(targetFilePath);
            // The result of ensureParentDir is not checked. If the folders cannot be made, opening
            // the output throws FileNotFoundException and the method returns false.
            ensureParentDir(targetFile.getAbsolutePath());

            // Opening with append set to false truncates an existing target. The input stream is
            // not closed here, so the caller still owns it.
            FileOutputStream output = new FileOutputStream(targetFile, false);
            byte[] data = new byte[1024];
            int len;
            while ((len = is.read(data)) > 0) {
                output.write(data, 0, len);
            }

            output.close();
            fSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fSuccess;
    }

    /**
     * Streams the source into the target in 1 KB chunks and replaces any existing target. It
     * returns false when the source is missing or either side fails during I/O.
     */
    public static boolean copyFile(String srcPath, String targetPath) {
        boolean fSuccess = false;
        try {
            File srcFile = new File(srcPath);
            File targetFile = new File(targetPath);
            ensureParentDir(targetFile.getAbsolutePath());


            FileInputStream input = new FileInputStream(srcFile);
            FileOutputStream output = new FileOutputStream(targetFile, false);
            byte[] data = new byte[1024];
            int len;
            while ((len = input.read(data)) > 0) {
                output.write(data, 0, len);
            }

            input.close();
            output.close();
            fSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fSuccess;
    }

    /**
     * 解密文件
     */
    public static boolean decryptFileTo(String srcPath, String targetPath, String password) {
        boolean fSuccess = false;
        try {
            File targetFile = new File(targetPath);
            ensureParentDir(targetFile.getAbsolutePath());

            // The whole encrypted file is held in memory, because AESUtil.decryptionByte works on
            // a complete byte array.
            byte[] byte_content = readFileBytes(srcPath);
            if (null == byte_content) {
                LogUtils.debug("源文件文件流为空：" + srcPath);
                return fSuccess;
            }

            // A null result is treated as a failed decryption. The target is opened only after
            // decryption succeeds, so a wrong password leaves any existing target untouched,
            // although its folders may already have been created.
            byte[] decryptByte = AESUtil.decryptionByte(password, byte_content);
            if (null == decryptByte) {
                LogUtils.debug("源文件解密失败：" + srcPath);
                return fSuccess;
            }
            FileOutputStream output = new FileOutputStream(targetFile, false);
            output.write(decryptByte);

            output.close();
            fSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fSuccess;
    }

    /**
     * 获取文件扩展名
     */
    public static String getFileExtension(String path) {
        String extension = null;
        // A path ending in "." has no extension. A dot counts only if it comes after the last
        // separator, so "a.b/file" gives null, "file.tar.gz" gives ".gz", and the result keeps its
        // leading dot. A null path throws.
        if (path.endsWith(".")) {
        } else {
            int i = path.lastIndexOf(".");
            extension = (-1 != i && i > path.lastIndexOf(File.separator)) ? path.substring(i) : null;
        }
        return extension;
    }

    /**
     * 删除文件夹
     */
    public static boolean deleteRecursively(String dir) {
        // An empty path, or one that does not exist, counts as success. A plain file is deleted
        // directly.
        boolean fSuccess = true;
        if (!TextUtils.isEmpty(dir)) {
            File file = new File(dir);
            if (file.exists()) {
                if (file.isFile()) {
                    fSuccess = file.delete();
                } else if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (null != files) {
                        // The results of deleting the children are ignored. Any child left behind
                        // makes the final delete of this directory fail, and that failure is what
                        // gets returned.
                        for (File file_tmp : files) {
                            if (file_tmp.isFile()) {
                                file_tmp.delete();
                            } else if (file_tmp.isDirectory()) {
                                deleteRecursively(file_tmp.getAbsolutePath());
                            }
                        }
                    }
                    fSuccess = file.delete();
                } else {
                    // The path exists but is neither a file nor a directory, so nothing is removed
                    // and the method reports failure.
                    fSuccess = false;
                }
            }
        }
        return fSuccess;
    }

    /**
     * 读取文件内容并返回位数组
     */
    public static byte[] readFileBytes(String path) {
        byte[] byte_content = null;
        try {
            File file = new File(path);
            FileInputStream f_in = new FileInputStream(file);
            ByteArrayOutputStream stream_out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // The loop runs until end of stream (-1), so an empty file yields an empty array, not
            // null. A missing file or a read error yields null.
            while ((length = f_in.read(buffer)) != -1) {
                stream_out.write(buffer, 0, length);
            }

            f_in.close();
            stream_out.close();

            byte_content = stream_out.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byte_content;
    }

    /**
     * 读取文件内容并返回字符串
     */
    public static String readFileAsString(String path) {
        String fileContentStr = null;
        try {
            // Decodes with the platform default charset. A missing file gives null, and
            // readStreamToString also returns null on any later read failure.
            fileContentStr = readStreamToString(1024 /* bytes */, new FileInputStream(new File(path)), Charset.defaultCharset());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fileContentStr;
    }

    public static boolean ensureParentDir(String path) {
        String parent_path = getParentPath(path);
        boolean fSuccess = false;
        // A path with no separator, or a file directly under the root, gives an empty parent, so
        // the method returns false and creates nothing.
        if (TextUtils.isEmpty(parent_path)) {
            fSuccess = false;
        } else {
            File targetFileFolder = new File(parent_path);
            if (targetFileFolder.exists() && targetFileFolder.isDirectory()) {
                fSuccess = true;
            } else {
                // mkdirs also returns false when the parent name already exists as a plain file.
                fSuccess = targetFileFolder.mkdirs();
            }
        }

        return fSuccess;
    }

    public static String getParentPath(String path) {
        String parent_path = path;
        if (!TextUtils.isEmpty(parent_path)) {
            // Cuts at the last separator: "/a/b/c.txt" becomes "/a/b", "/c.txt" becomes "" and
            // "c.txt" becomes "". Null and empty input are returned unchanged.
            int index = parent_path.lastIndexOf(File.separator);
            if (index == -1) {
                parent_path = "";
            } else {
                parent_path = parent_path.substring(0, index);
            }
        }
        return parent_path;
    }
}
