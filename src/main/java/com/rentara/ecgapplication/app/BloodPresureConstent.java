/*
 * Holds the constants shared by the blood-pressure Bluetooth code and turns a systolic/diastolic
 * reading into a grade with a matching drawable or string resource. GATT UUIDs are built from
 * 16-bit short ids by uuidWithInt, message codes and timeouts are plain ints, and device commands
 * are one-byte arrays. getnipbLV and getnipbLVText both call getLevel, which parses the two
 * readings and picks a grade from 1 to 8; each then maps that grade through its own switch.
 * BinaryToHexString formats raw bytes as spaced hex text.
 */
package com.rentara.ecgapplication.app;

import android.text.TextUtils;

import com.rentara.ecgapplication.R;

public class BloodPresureConstent {

    public static final int MSG_RESULT = 112;
    public static final int MSG_PAIRING = 0x0F61;
    public static String YMETECH_SERVER = uuidWithInt(0xfff0);
    /**
     * 0x2902 is the standard Bluetooth client characteristic configuration descriptor, the one
     * written to turn on notifications for a characteristic.
     */
    public static String YME_CONFIGURATION_UUID = uuidWithInt(0x2902);
    public static String YME_BLOODPRESURE_UUID = uuidWithInt(0xfff1);
    public static String YME_BLOODPRESURE_UUID2 = uuidWithInt(0xfff2);
    public static String YME_NAME = "YMETECH";
    public static String YME_BP_MODEL = "YMBPA15";
    public static String BP_MF_NAME = "00000";
    public static String BP_TYPE = "40000";
    public static String BP_HD_VERSION = "1.00";
    public static String BP_FW_VERSION = "100";
    public static String MAIBOBO_BP_MODEL_BP = "BP-88B";
    public static String MAIBOBO_BP_MODEL_RBP = "RBP-9804";

    public static String MBB_NAME = "BP";
    public static String IS_SHOW_BP = "is_show_bp";

    /**
     * Same short ids as the YME fields above, but declared final so they cannot be reassigned at
     * run time.
     */
    public static final String MBB_SERVER1_UUID = uuidWithInt(0xfff0);
    public static final String MBB_CHR1_UUID = uuidWithInt(0xfff1);
    public static final String MBB_CHR2_UUID = uuidWithInt(0xfff2);
    public static final String MBB_DESCT_UUID = uuidWithInt(0x2902);


    /**
     * Expands a short id using the Bluetooth base UUID; %08x zero-pads to eight lowercase hex
     * digits, so 0xfff0 becomes 0000fff0-0000-1000-8000-00805f9b34fb.
     */
    public static String uuidWithInt(int shortUuid){
        return String.format("%08x-0000-1000-8000-00805f9b34fb",shortUuid);
    }


    public static final int CONNECTMODE_MAC_PERIOD = 15000;
    public static final int SCAN_TIME_PERIOD = 30000;
    public static final int CONNECTMODE_SCAN_PERIOD = 15000;

    public static final int MSG_SCAN_FAILD = 0xf2;
    public static final int MSG_SCAN_TIME_OUT = 0xf3;
    public static final int MSG_BLE_ERROR = 0xf0;
    public static final int MSG_BLE_NOT_OPEN = 0xf1;
    public static final int MSG_BOND_DEVICE = 0xf4;
    public static final int MSG_NOT_BOND_DEVICE = 0xf5;
    public static final int MSG_CONNECTED = 0xf7;
    public static final int MSG_DISCONNECT = 0xf6;
    public static final int MSG_DETECTING = 0xf8;
    public static final int MSG_DETECT_STOP = 0xf9;
    public static final int MSG_DETECT_OVER = 0xfa;
    public static final int MSG_DETECT_TIME_OUT = 0xfb;
    public static final int MSG_DETECT_ERROR = 0xfc;
    public static final int MSG_LOW_BATTERY = 0xfd;
    public static final int MSG_BLE_DISABLED = 0xfe;

    public static final int MSG_DETECT_AGAIN = 0x67;
    public static final int MSG_COMMAND = 0x66;
    public static final int MSG_COMMAND_A = 0x68;
    public static final int MSG_RESULT_ERROR = 0x69;
    public static final int MSG_COMMAND_A_TIME_OUT = 0x12C; //300毫秒
    public static final int RESTART = 0xBB8;    //3000ms
    public static final int MSG_DELAY = 200;    //200ms
    public static final int MSG_TIME_LIMIT = 1500;
    public static final int MSG_DETECT_AGAIN_TIME = 1000;   //1000ms

    public static final int MSG_COMMAND_TIME_OUT = 3000;
    public static final int MSG_START_CONNECT = 0xB1;
    public static final int MSG_DETECT_DATA = 0xB2;


    public static final int INIT_CONNECT = 2;

    public static final int CONNECTMODE_MAC = 0; // 按照设备地址连接
    public static final int CONNECTMODE_SCAN = 1; // 扫描连接

    public static final byte[] COMMAND_STATE = {0x0a};
    public static final byte[] COMMAND_ACK = {0x0b};
    public static final byte[] COMMAND_START = {0x01};
    /**
     * Written as -1 because Java bytes are signed; the byte value is 0xFF.
     */
    public static final byte[] COMMAND_STOP = {-1};


    /**
     * Grades 1 and 4 share bp_lv_light, so 150/70 (grade 1) and 150/95 (grade 4) show the same
     * icon; grade 8 and the noHistory id returned for missing data both reach the default
     * bp_lv_normal.
     */
    public static int getnipbLV(String systolic, String diastolic) {
        int lv = getLevel(systolic, diastolic);
        int resource = R.mipmap.bp_lv_light;

        switch (lv) {
            case 1:
                resource = R.mipmap.bp_lv_light;
                break;
            case 2:
                resource = R.mipmap.bp_lv_heavy;
                break;
            case 3:
                resource = R.mipmap.bp_lv_medium;
                break;
            case 4:
                resource = R.mipmap.bp_lv_light;
                break;
            case 5:
                resource = R.mipmap.bp_lv_nh;
                break;
            case 6:
                resource = R.mipmap.bp_lv_low;
                break;
            case 7:
                resource = R.mipmap.bp_lv_expect;
                break;
            default:
                resource = R.mipmap.bp_lv_normal;
                break;
        }

        return resource;
    }

    public static int getnipbLVText(String systolic, String diastolic) {
        int lv = getLevel(systolic, diastolic);
        // Starting from R.string.noHistory means that id is returned when getLevel reports missing
        // data, since that id matches none of the cases 1 to 8.
        int resource = R.string.noHistory;

        switch (lv) {
            case 1:
                //值对应成说明文字
                resource = R.string.bpdetect_danchunxinggaoxueya;
                break;
            case 2:
                //值对应成说明文字
                resource = R.string.nipb_heavy;
                break;
            case 3:
                //值对应成说明文字
                resource = R.string.nipb_medium;
                break;
            case 4:
                //值对应成说明文字
                resource = R.string.nipb_light;
                break;
            case 5:
                //值对应成说明文字
                resource = R.string.nipb_nomal_high;
                break;
            case 6:
                //值对应成说明文字
                resource = R.string.nipb_low;
                break;
            case 7:
                //值对应成说明文字
                resource = R.string.nipb_expect;
                break;
            case 8:
                //值对应成说明文字
                resource = R.string.nipb_normal;
                break;
        }
        return resource;
    }

    /**
     * 根据收缩压和舒张压计算血压等级（1-8），无有效数据时返回 R.string.noHistory
     */
    private static int getLevel(String systolic, String diastolic) {
        // -1 marks a missing value; empty text and "/" both count as missing, while other
        // non-numeric text makes Integer.valueOf throw NumberFormatException, which is not caught
        // here.
        int s = -1, d = -1;
        if (TextUtils.isEmpty(systolic) || "/".equals(systolic)) {
            s = -1;
        } else {
            s = Integer.valueOf(systolic);
        }

        if (TextUtils.isEmpty(diastolic) || "/".equals(diastolic)) {
            d = -1;
        } else {
            d = Integer.valueOf(diastolic);
        }

        // Holds the noHistory resource id, not a grade, unless both readings are above zero, so
        // "0" is treated as missing too.
        int tip = R.string.noHistory;

        if (s > 0 && d > 0) {
            // The first matching test wins. Systolic-only high (s >= 140, 60 <= d < 90) is checked
            // before the severity bands, so 150/70 gives 1 rather than 4. Then comes 2 for s > 179
            // or d > 109, and bands 3 to 5 match if either value qualifies, e.g. 150/95 gives 4.
            if ((s >= 140) && (d < 90) && (d >= 60)) {
                tip = 1;

            } else if ((s > 179) || (d > 109)) {
                tip = 2;

            } else if ((160 <= s && s < 180) || (100 <= d && d < 110)) {
                tip = 3;

            } else if ((140 <= s && s < 160) || (90 <= d && d < 100)) {
                tip = 4;

            } else if ((130 <= s && s < 140) || (85 <= d && d < 90)) {
                tip = 5;

            } else if (s < 90 | d < 60) {
                tip = 6;
            } else if (90 <= s && s < 120 && 60 <= d && d < 80) {
                tip = 7;
            } else if (90 <= s && s < 130 && 60 <= d && d < 85) {
                tip = 8;
            }
        }
        return tip;
    }

    private static String hexStr = "0123456789ABCDEF";
    /**
     * Masking with 0xf0 and 0x0f drops the sign extension of a signed byte before indexing hexStr,
     * so byte -1 gives high 15 and low 15, or "FF ". Every byte, including the last, is followed
     * by a space, and an empty array yields "".
     */
    public static String BinaryToHexString(byte[] bytes){
        String tip = "";
        for (int i = 0; i < bytes.length; i++) {
            int high = (bytes[i] & 0xf0) >> 4;
            int low = bytes[i] & 0x0f;
            String s = hexStr.charAt(high) + String.valueOf(hexStr.charAt(low));
            tip += s + " ";
        }
        return tip;

    }

}
