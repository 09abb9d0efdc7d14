// Stand-in for the telrerex charting library (not available here): draws the ECG trace of a list
// of entries across its width, xRange entries wide, on a light grid.
package com.telrerex.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telrerex.charting.data.ECGEntry;

import java.util.List;

public class ECGChart extends View {
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint grid = new Paint();
    private List<ECGEntry> entries;
    private int xRange = 1;
    private float yScale = 1f;

    public ECGChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        line.setColor(Color.rgb(0, 150, 60));
        line.setStrokeWidth(3f);
        grid.setColor(Color.rgb(250, 210, 210));
    }

    /**
     * The entries are read on each draw: the caller fills them and invalidates. yScale is pixels
     * per value unit.
     */
    public void setData(List<ECGEntry> entries, int xRange, float yScale) {
        this.entries = entries;
        this.xRange = Math.max(1, xRange);
        this.yScale = yScale;
        invalidate();
    }

    public List<ECGEntry> getData() {
        return entries;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        for (int x = 0; x < w; x += 40) canvas.drawLine(x, 0, x, h, grid);
        for (int y = 0; y < h; y += 40) canvas.drawLine(0, y, w, y, grid);
        if (entries == null) return;
        float step = (float) w / xRange, mid = h / 2f;
        ECGEntry last = null;
        for (int i = 0; i < entries.size(); i++) {
            ECGEntry e = entries.get(i);
            if (e.isVisible() && last != null && last.isVisible() && e.getXIndex() % xRange > last.getXIndex() % xRange) {
                canvas.drawLine(last.getXIndex() % xRange * step, mid - last.getVal() * yScale,
                        e.getXIndex() % xRange * step, mid - e.getVal() * yScale, line);
            }
            last = e;
        }
    }
}
