/*
 * Builds stable download ids and default save paths by hashing with MD5, and deletes files. Both
 * generateId and getDefaultSaveFilePath go through the private md5 helper, so the same input
 * always gives the same result.
 */
package mathe.asdlibs.Utils.helper;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    /**
     * The first four bytes of the MD5 of url and path, so the same pair always gives the same id.
     */
    public static int generateId(String url, String path) {
        byte[] d = md5(url + path);
        // The first four digest bytes are packed big-endian. Masking with 0xff stops sign
        // extension, so byte 0x80 counts as 128, not -128. When d[0] is 0x80 or above, the id is
        // negative.
        return ((d[0] & 0xff) << 24) | ((d[1] & 0xff) << 16) | ((d[2] & 0xff) << 8) | (d[3] & 0xff);
    }

    /**
     * A file in the public download folder named after the MD5 of the url.
     */
    public static String getDefaultSaveFilePath(String url) {
        StringBuilder name = new StringBuilder();
        // Each byte becomes two lowercase hex digits, so the file name is always 32 characters
        // long.
        for (byte b : md5(url)) name.append(String.format("%02x", b));
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name.toString()).getPath();
    }

    /**
     * Deletes folder/name and tells whether it is gone.
     */
    public static boolean delete(String folder, String name) {
        File f = new File(folder, name);
        // A file that never existed counts as deleted. Otherwise the result is what File.delete
        // reports.
        return !f.exists() || f.delete();
    }

    private static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
