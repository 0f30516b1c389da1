package com.dallaria.smokecenter.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * An overlay that draws a crosshair at the centre of the given rect (the video's place in the
 * overlay's coordinates). The centre itself is left open so the aimed-at pixel stays visible.
 */
public class CrosshairView extends View {

    private final float centerX, centerY;
    private final float gap, arm;
    private final Paint paint;

    public CrosshairView(Context context, int left, int top, int width, int height, int color) {
        super(context);
        centerX = left + width / 2f;
        centerY = top + height / 2f;

        float density = getResources().getDisplayMetrics().density;
        gap = 3 * density;
        arm = 14 * density;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(centerX - arm, centerY, centerX - gap, centerY, paint);
        canvas.drawLine(centerX + gap, centerY, centerX + arm, centerY, paint);
        canvas.drawLine(centerX, centerY - arm, centerX, centerY - gap, paint);
        canvas.drawLine(centerX, centerY + gap, centerX, centerY + arm, paint);
    }
}
