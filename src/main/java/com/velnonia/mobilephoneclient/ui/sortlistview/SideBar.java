/*
 * Draws the 27 index labels in equal vertical slots and turns touches into letter choices.
 * dispatchTouchEvent maps the finger's y to a slot; when the slot changes, it calls the listener
 * and shows the letter in the overlay set by setTextView. onDraw then highlights that slot through
 * the shared choose index. Lifting or cancelling the touch clears the choice, hides the overlay
 * and removes the dim background.
 */
package com.velnonia.mobilephoneclient.ui.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter index "A".."Z" and "#" at the side of the contact list. Touching or dragging
 * reports the letter under the finger and shows it in the big overlay TextView.
 */
public class SideBar extends View {

	/**
	 * This array sets the slot order from top to bottom, and the index arithmetic in onDraw and
	 * dispatchTouchEvent depends on its length of 27.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };

	/** 当前选中的字母下标，-1 为无 */
	private int choose = -1;

	private Paint paint = new Paint();

	private TextView mTextDialog;

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The overlay that shows the touched letter in the middle of the list.
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		float singleHeight = (float) height / LETTERS.length;
		float d = getResources().getDisplayMetrics().density;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// Text is 12dp, or 80% of a slot's height when the view is too short for 12dp.
			paint.setTextSize(Math.min(12 * d, singleHeight * 0.8f));
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399FF"));
			} else {
				paint.setColor(Color.parseColor("#666666"));
			}
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2;
			// The baseline sits at the bottom of slot i: with a 540px view each slot is 20px, so
			// "C" (i = 2) is drawn at y = 60.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// 手指位置对应的字母
		final int index = (int) (y / getHeight() * LETTERS.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			// Clearing choose lets the next touch on the same letter report it again.
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			setBackgroundColor(Color.parseColor("#40000000"));
			// The listener fires only when the slot changes, so dragging within one letter reports
			// it once. On a 540px view, y = 45 gives 45 / 540 * 27 = 2.25, truncated to index 2,
			// "C". y = height gives 27, which this range check drops.
			if (oldChoose != index && index >= 0 && index < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[index]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = index;
				invalidate();
			}
			break;
		}
		// Returning true for every action, DOWN included, keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
