// Stand-in for the telrerex blelibrary (not served): a patch's MAC address is its 12-digit hex
// serial, in pairs.
package com.telrerex.blelibrary.tools;

public class BLETools {

    public static String DevSn2Mac(String devsn) {
        String hex = devsn.substring(devsn.length() - 12).toUpperCase();
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            mac.append(i == 0 ? "" : ":").append(hex, i, i + 2);
        }
        return mac.toString();
    }
}
