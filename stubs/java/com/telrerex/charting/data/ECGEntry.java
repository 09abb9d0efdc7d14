// Stand-in for the telrerex charting library (not available here): one point of the ECG trace.
package com.telrerex.charting.data;

public class ECGEntry {
    private float val;
    private final int xIndex;
    private boolean visible;

    public ECGEntry(float val, int xIndex, boolean visible) {
        this.val = val;
        this.xIndex = xIndex;
        this.visible = visible;
    }

    public float getVal() {
        return val;
    }

    public void setVal(float val) {
        this.val = val;
    }

    public int getXIndex() {
        return xIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setIsVisisble(boolean visible) {
        this.visible = visible;
    }
}
