/*
 * Draws the image normally and then, when the unread count is positive, draws a red capsule with
 * the count in white over the top-right corner. setUnreadNum stores the count and invalidates, and
 * onDraw rebuilds the badge from that field on every draw.
 */
package com.velnonia.mobilephoneclient.uimodel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with a red unread-count badge at its top-right corner, hidden for 0, "99+" above 99.
 */
public class BubbleImageView extends ImageView {

    private int unreadNum = 0;

    private Paint bgPaint;

    private Paint textPaint;

    public BubbleImageView(Context context) {
        super(context);
        init();
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.RED);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置未读数，0 不显示
     */
    public void setUnreadNum(int num) {
        unreadNum = num;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero and negative counts both leave just the image.
        if (unreadNum <= 0) {
            return;
        }
        float d = getResources().getDisplayMetrics().density;
        String s = unreadNum > 99 ? "99+" : String.valueOf(unreadNum);
        textPaint.setTextSize((unreadNum > 99 ? 8 : 10) * d);
        float h = 16 * d;
        // The badge is 16dp high and never narrower than that, so one digit gives a circle and
        // "99+" a wider capsule. At density 2 it is 32px high and the text width plus 12px wide.
        float w = Math.max(h, textPaint.measureText(s) + 6 * d);
        // Adding the scroll offsets keeps the badge at the visible corner when the canvas is
        // scrolled.
        float right = getScrollX() + getWidth();
        float top = getScrollY();
        RectF r = new RectF(right - w, top, right, top + h);
        canvas.drawRoundRect(r, h / 2, h / 2, bgPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so moving the baseline by half of ascent plus descent puts the
        // text's visual middle on the badge center.
        canvas.drawText(s, r.centerX(), r.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
