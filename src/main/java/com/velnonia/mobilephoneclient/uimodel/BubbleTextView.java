/*
 * Draws the button and then one indicator in its top-right corner, 4dp in from both edges. That
 * indicator is a count capsule when the unread count is positive, otherwise a dot when
 * showNewMessage is set, and otherwise nothing. Both setters only store their value and
 * invalidate, and onDraw picks what to draw from the two fields each time.
 */
package com.velnonia.mobilephoneclient.uimodel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button with a red unread-count badge at its top-right corner. The badge is hidden for 0 and
 * shows "99+" above 99. With no count, a small red dot marks unread mission messages.
 */
public class BubbleTextView extends Button {

    private int unreadNum = 0;

    private boolean showNewMessage = false;

    private Paint bgPaint;

    private Paint textPaint;

    public BubbleTextView(Context context) {
        super(context);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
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

    /**
     * 是否显示新消息红点
     */
    public void isShowNewMessage(boolean show) {
        // The dot is drawn only while the unread count is 0 or less.
        showNewMessage = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        // The canvas is already scrolled, so the corner is offset by the scroll position.
        float right = getScrollX() + getWidth() - 4 * d;
        float top = getScrollY() + 4 * d;
        // The count wins over the dot: with a count of 3 and the flag on, only the "3" capsule
        // shows.
        if (unreadNum > 0) {
            String s = unreadNum > 99 ? "99+" : String.valueOf(unreadNum);
            textPaint.setTextSize((unreadNum > 99 ? 9 : 11) * d);
            float h = 18 * d;
            // The capsule is 18dp high and at least as wide. At density 2, "99+" is drawn with
            // 18px text in a 36px-high capsule.
            float w = Math.max(h, textPaint.measureText(s) + 8 * d);
            RectF r = new RectF(right - w, top, right, top + h);
            canvas.drawRoundRect(r, h / 2, h / 2, bgPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(s, r.centerX(), r.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
        } else if (showNewMessage) {
            float radius = 5 * d;
            // The dot is 10dp across and touches the same inset corner as the capsule.
            canvas.drawCircle(right - radius, top + radius, radius, bgPaint);
        }
    }
}
