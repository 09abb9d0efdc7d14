// Stand-in for rentara's qrcode library (not served): how the scan screen looks.
package com.rentara.qrcode;

import java.io.Serializable;

public class ScanSetting implements Serializable {
    public int titleGravity;
    public int titleBgColor;
    public int scanColor;
}
