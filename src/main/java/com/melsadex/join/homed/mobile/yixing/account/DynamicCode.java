package com.melsadex.join.homed.mobile.yixing.account;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 图形验证码控件: every draw (so every invalidate()) makes a new code of four letters and digits
 * and paints it with noise lines over it. The code last drawn is kept statically and read through
 * getChars() to compare it with what the user typed.
 */
public class DynamicCode extends View {

	private static final char[] CODE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int LINE_COUNT = 4;

	/**
	 * Static and shared by all instances: the code drawn last wins, and it outlives the view.
	 */
	private static final List<Character> chars = new ArrayList<Character>();

	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DynamicCode(Context context) {
		super(context);
	}

	public DynamicCode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicCode(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** The code currently shown, one Character per place. */
	public static List<Character> getChars() {
		return chars;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		canvas.drawColor(Color.rgb(0xF0, 0xF0, 0xF0));

		// Cleared before the refill, so after any draw getChars() holds exactly four characters.
		// Before the first draw it is empty.
		chars.clear();
		for (int i = 0; i < CODE_LENGTH; i++) {
			chars.add(CODE_CHARS[random.nextInt(CODE_CHARS.length)]);
		}

		// For a width of 200 each cell is 50 px, and each character is centred within its own
		// cell.
		float cell = width / (float) CODE_LENGTH;
		paint.setTextSize(height * 0.6f);
		paint.setFakeBoldText(true);
		for (int i = 0; i < CODE_LENGTH; i++) {
			String c = String.valueOf(chars.get(i));
			paint.setColor(randomColor());
			float x = i * cell + (cell - paint.measureText(c)) / 2;
			// The baseline sits at 70% of the height with up to 10% jitter either way. A height of
			// 100 gives y between 60 and 80.
			float y = height * 0.7f + (random.nextFloat() - 0.5f) * height * 0.2f;
			canvas.save();
			// nextInt(31) - 15 tilts each character by -15 to 15 degrees around its drawing point.
			canvas.rotate(random.nextInt(31) - 15, x, y);
			canvas.drawText(c, x, y, paint);
			canvas.restore();
		}

		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			// A bound of width + 1 and height + 1 lets line ends fall on the right and bottom
			// edges.
			canvas.drawLine(random.nextInt(width + 1), random.nextInt(height + 1),
					random.nextInt(width + 1), random.nextInt(height + 1), paint);
		}
	}

	// Dark colours, so the code stays readable on the light background.
	private int randomColor() {
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
