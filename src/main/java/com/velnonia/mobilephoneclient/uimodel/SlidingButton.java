/*
 * Draws a rounded thumb with a ">>" arrow at thumbOffset and moves it in response to
 * activity-level touch events. handleActivityEvent converts each raw event to view coordinates and
 * starts a drag only on a DOWN inside the thumb. MOVE makes the thumb follow the finger, and UP or
 * CANCEL resets everything. The fields dragging, completed, grabX and thumbOffset carry the drag
 * between calls.
 */
package com.velnonia.mobilephoneclient.uimodel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-alarm bar: a thumb at the left of a track that is dragged to the right end.
 * It gets activity-level touches through handleActivityEvent (MainActivity.onTouchEvent ->
 * FragmentPage1.onSliding), so it never consumes touches itself: a consumed DOWN would keep the
 * whole gesture from reaching the activity.
 */
public class SlidingButton extends View {

    /** 滑块左边相对轨道的偏移 */
    private int thumbOffset = 0;

    private boolean dragging = false;

    /** 本次滑动已报告过完成 */
    private boolean completed = false;

    /** finger x minus thumb left, taken at DOWN */
    private float grabX;

    /**
     * A reused buffer for getLocationOnScreen, filled on every event so the conversion follows the
     * view if it moves.
     */
    private final int[] location = new int[2];

    private Paint thumbPaint, arrowPaint;

    public SlidingButton(Context context) {
        super(context);
        init();
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClickable(false);
        setLongClickable(false);
        float d = getResources().getDisplayMetrics().density;
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(Color.WHITE);
        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setColor(Color.parseColor("#B03A2E"));
        arrowPaint.setTextAlign(Paint.Align.CENTER);
        arrowPaint.setTextSize(18 * d);
        arrowPaint.setFakeBoldText(true);
    }

    /**
     * The thumb is square with a side equal to the height, capped at half the width. A 600 by 100
     * view gives a 100px thumb and a maximum offset of 500.
     */
    private int getThumbWidth() {
        return Math.min(getHeight(), getWidth() / 2);
    }

    private int getMaxOffset() {
        return getWidth() - getThumbWidth();
    }

    /**
     * Feeds one activity-level touch event. Positions are compared in screen coordinates with this
     * view's on-screen rectangle. A DOWN on the thumb starts a drag, MOVE drags the thumb along the
     * track, and UP or CANCEL puts it back.
     *
     * @return true exactly once per drag, when the thumb reaches the right end
     */
    public boolean handleActivityEvent(MotionEvent event) {
        // Raw coordinates are screen-based because the events come from the activity, not from
        // this view.
        getLocationOnScreen(location);
        float x = event.getRawX() - location[0];
        float y = event.getRawY() - location[1];
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // 隐藏时（其他页签）不响应
            if (isShown() && y >= 0 && y < getHeight()
                    && x >= thumbOffset && x < thumbOffset + getThumbWidth()) {
                // Storing grabX lets the thumb follow the finger without jumping: grabbing it at x
                // = 50 with offset 0 stores 50.
                dragging = true;
                completed = false;
                grabX = x - thumbOffset;
            }
            // DOWN returns false even when it starts a drag.
            return false;
        case MotionEvent.ACTION_MOVE:
            // After completion, later MOVEs are skipped, so true is returned once per drag.
            if (dragging && !completed) {
                // The offset is clamped to 0..max. In the 600 by 100 example, a finger at x = 560
                // gives 510, which is clamped to 500 and completes the slide.
                thumbOffset = Math.max(0, Math.min((int) (x - grabX), getMaxOffset()));
                invalidate();
                if (thumbOffset >= getMaxOffset()) {
                    completed = true;
                    return true;
                }
            }
            return false;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            boolean done = false;
            // A fast release can reach the end with no MOVE at that spot, so UP checks the final
            // position too. CANCEL never counts as a finish.
            if (dragging && !completed && event.getActionMasked() == MotionEvent.ACTION_UP) {
                done = (int) (x - grabX) >= getMaxOffset();
            }
            // 松手后滑块回到起点
            dragging = false;
            completed = false;
            // Every UP or CANCEL snaps the thumb back to the start, whether the slide finished or
            // not.
            thumbOffset = 0;
            invalidate();
            return done;
        default:
            return false;
        }
    }

    /**
     * Never consumes a touch, so it goes on to the activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Draws only the thumb; the track and its hint text are the layout around this view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        if (getWidth() == 0 || h == 0) {
            return;
        }
        float inset = 3 * getResources().getDisplayMetrics().density;
        // The radius is half of the inset height, so the thumb's ends are semicircles.
        float radius = h / 2f - inset;
        RectF thumb = new RectF(thumbOffset + inset, inset, thumbOffset + getThumbWidth() - inset, h - inset);
        canvas.drawRoundRect(thumb, radius, radius, thumbPaint);
        Paint.FontMetrics fm = arrowPaint.getFontMetrics();
        canvas.drawText(">>", thumb.centerX(), thumb.centerY() - (fm.ascent + fm.descent) / 2, arrowPaint);
    }
}
