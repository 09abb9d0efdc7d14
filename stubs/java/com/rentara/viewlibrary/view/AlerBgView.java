// Stand-in for the rentara viewlibrary (not available here): a background with an arc of the given
// height at its bottom.
package com.rentara.viewlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AlerBgView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float arcHeight;

    public AlerBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(230, 245, 235));
    }

    public void setArcHeight(float arcHeight) {
        this.arcHeight = arcHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = Math.min(arcHeight, getHeight());
        canvas.drawOval(new RectF(-getWidth() / 2f, getHeight() - h, getWidth() * 1.5f, getHeight() + h), paint);
    }
}
