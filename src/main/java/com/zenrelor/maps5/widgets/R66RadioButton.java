/*
 * Radio button that, after its normal drawing, paints one of two drawables centred at their
 * intrinsic size: selectedDrawable while checked, deselectedDrawable otherwise. The deselected
 * image can come from the first attribute of the R66RadioButton styleable in XML, while the
 * selected one is set only through setSelectedDrawable. Both setters just store the drawable, so a
 * change shows at the next draw.
 */
package com.zenrelor.maps5.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zenrelor.maps5.R;

/**
 * Implementation of the radio button that draws one of 2 drawables centered
 * over it (one for checked mode and the other one for unchecked mode)
 */
public class R66RadioButton extends RadioButton
{
    private Drawable deselectedDrawable;
    private Drawable selectedDrawable;

    public R66RadioButton(Context context)
    {
        super(context);
    }

    public R66RadioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.R66RadioButton);
        // Index 0 is the first attribute of the R66RadioButton styleable; the typed array is
        // recycled right after reading.
        this.deselectedDrawable = attributes.getDrawable(0);
        attributes.recycle();
    }

    public R66RadioButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Same reading as the two-argument constructor, with defStyle as the default style
        // attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.R66RadioButton, defStyle, 0);
        this.deselectedDrawable = a.getDrawable(0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Nothing extra is drawn when the drawable for the current state is null.
        Drawable drawable = isChecked() ? selectedDrawable : deselectedDrawable;
        if (drawable != null)
        {
            int intrinsicHeight = drawable.getIntrinsicHeight();
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int viewWidth = getWidth();
            int viewHeight = getHeight();

            // Integer halving centres the drawable; e.g. a 100 by 60 view and a 40 by 20 drawable
            // give bounds from (30, 20) to (70, 40). Here topX holds the vertical offset and leftY
            // the horizontal one.
            int topX = (viewHeight - intrinsicHeight) / 2;
            int leftY = (viewWidth - intrinsicWidth) / 2;
            drawable.setBounds(leftY, topX, leftY + intrinsicWidth, topX + intrinsicHeight);

            drawable.draw(canvas);
        }
    }

    /**
     * No invalidate is called here, so the new drawable appears at the next redraw.
     */
    public void setDeselectedDrawable(Drawable deselectedDrawable)
    {
        this.deselectedDrawable = deselectedDrawable;
    }

    public void setSelectedDrawable(Drawable selectedDrawable)
    {
        this.selectedDrawable = selectedDrawable;
    }
}
