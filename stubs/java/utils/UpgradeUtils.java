// Stand-in for the upgrade library's helpers (not available here): a file's MD5, removing a
// downloaded file, and the patch's serial from its MAC address.
package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpgradeUtils {

    public static String getFileMD5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) md5.update(buf, 0, n);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    public static void clearTemp(String path) {
        new File(path).delete();
    }

    /**
     * The serial is the MAC's hex digits, upper case ("AA:BB:.." gives "AABB.."); "" for none.
     */
    public static String Mac2DevSn(String mac) {
        return mac == null ? "" : mac.replace(":", "").toUpperCase();
    }
}
