/*
 * Draws a rounded backdrop behind this RelativeLayout's child views: a dark grey fill that is
 * slightly see-through, with a white two-pixel outline.
 */
package com.zenrelor.maps5.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Transparent panel, with grey color.
 *
 */
public class TransparentPanel extends RelativeLayout {

	private Paint  innerPaint; 
	private Paint borderPaint;
	
	/**
	 * Constructor
	 * @param context
	 */
	public TransparentPanel(Context context) {
		super(context);
		initPaint();
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	/**
	 * Inits paint
	 */
	private void initPaint() {
		borderPaint = new Paint();
		borderPaint.setARGB(255, 255, 255, 255);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);

		innerPaint = new Paint();
		// Alpha 225 out of 255 leaves the grey fill slightly transparent.
		innerPaint.setARGB(225, 75, 75, 75);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		RectF drawRect = new RectF();
		// The measured size makes the rectangle span the whole view.
		drawRect.set(0,0,getMeasuredWidth(),getMeasuredHeight());

		canvas.drawRoundRect(drawRect, 5, 5, innerPaint);
		canvas.drawRoundRect(drawRect, 5, 5, borderPaint);

		// Children are drawn after the backdrop, so they appear on top of it.
		super.dispatchDraw(canvas);
	}
}
