// Stand-in for the upgrade library's settings (not available here): where the neural-network
// files of the ECG analysis are kept.
package utils;

import android.os.Environment;

public class UpgradeConfig {
    public static String AIPBFILT_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/ecg/pb/";
}
