// Stand-in for the rentara viewlibrary (not available here): a bar that fills with the progress,
// with a text at its right end.
package com.rentara.viewlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
    private final Paint back = new Paint();
    private final Paint fill = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private int max = 1;
    private String rightText = "";

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        back.setColor(Color.rgb(220, 220, 220));
        fill.setColor(Color.rgb(0, 150, 60));
        text.setColor(Color.BLACK);
        text.setTextSize(32f);
        text.setTextAlign(Paint.Align.RIGHT);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress_max(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        invalidate();
    }

    public String getRightText() {
        return rightText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, h, back);
        canvas.drawRect(0, 0, w * Math.min(progress, max) / (float) max, h, fill);
        canvas.drawText(rightText, w - 8, h / 2f + 12, text);
    }
}
