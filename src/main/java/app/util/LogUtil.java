/*
 * Helpers for the logger: encrypt and decrypt apply AES with a fixed key and Base64 without
 * padding or line breaks, so each log entry stays one line; encodeLong writes a number's magnitude
 * as base-64 digits taken from Alphabet.CHARS; deleteFile removes a file or the direct entries of
 * a directory.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import com.welderex.log.api.WelderexLogApi;

import app.common.Alphabet;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LogUtil {

    private static final String TAG = "a";

    //加密
    public static String encrypt(String content){
        // Gives "" for empty input and null when encryption fails.
        if(TextUtils.isEmpty(content)) return "";
        return aesEncrypt(content, "YOUR_16BYTE_KEY!");
    }

    //解密
    public static String decrypt(String content){
        if(TextUtils.isEmpty(content)) return "";
        return aesDecrypt(content, "YOUR_16BYTE_KEY!");
    }

    public static String aesEncrypt(String str, String key) {
        if (str == null) return null;
        if (key == null) return null;

        try {
            // The key is taken from its String bytes, and AES needs 16, 24 or 32 of them; the
            // spec's algorithm text does not set the cipher's mode.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES/CBC/PKCS5PADDING");
            // Mode and padding are the provider defaults for "AES", and aesDecrypt uses the same
            // call, so the two match.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(str.getBytes());
            // The same Base64 flags are used to decode in aesDecrypt.
            return Base64.encodeToString(encrypted, Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            WelderexLogApi.exception(TAG, e);
            WelderexLogApi.error(TAG, "aesEncrypt error content=" + str);
        }
        return null;
    }

    public static String aesDecrypt(String strIn, String key) {
        if (strIn == null) return null;
        if (key == null) return null;

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES/CBC/PKCS5PADDING");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] decrypted = cipher.doFinal(Base64.decode(strIn, Base64.NO_PADDING | Base64.NO_WRAP));
            // The default charset is used, as in aesEncrypt's getBytes.
            return new String(decrypted);
        }catch (Exception e){
            WelderexLogApi.exception(TAG, e);
            WelderexLogApi.error(TAG, "aesDecrypt error content=" + strIn);
        }
        return null;
    }

    public static String encodeLong(long value) {
        // Digits are made least significant first, six bits each: 130 gives 130 & 63 = 2, then 130
        // >>> 6 = 2, so the two digits are CHARS[2] and CHARS[2]; 0 gives the one digit CHARS[0].
        value = Math.abs(value);

        char[] buf = new char[64];
        int charPos = 64;

        do {
            buf[--charPos] = Alphabet.CHARS[(int)(value & 63)];
            value >>>= 6;
        } while (value != 0);

        return new String(buf, charPos, (64 - charPos));
    }

    public static boolean deleteFile(String filename) {
        // An empty name counts as deleted.
        if (TextUtils.isEmpty(filename)) return true;

        File file = new File(filename);

        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.isFile()) {
            return file.delete();
        }

        // 如果文件路径所对应的文件存在，并且是一个目录
        if (file.isDirectory()) {
            // Only the direct entries are deleted; the directory itself remains, and true is
            // returned whether or not each delete worked.
            String fileList = filename.endsWith(File.separator) ? filename : filename + File.separator;
            // 遍历目录下文件
            String[] toBeDeleted = file.list();
            if(toBeDeleted!=null){
                for(String s: toBeDeleted){
                    File dFile = new File(fileList + s);

                    // 如果文件路径所对应的文件存在
                    if (dFile.exists()) {
                        dFile.delete();
                    }

                }
            }

            return true;
        }

        // A path that is neither a file nor a directory, such as one that does not exist, gives
        // false.
        return false;
    }
}
