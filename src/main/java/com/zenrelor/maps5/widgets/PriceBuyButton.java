/*
 * A Button that switches between a label state with a green drawable and white text and a drawable
 * state with the given background and the style's text color, toggling on updateButton with a
 * fade-in. When built with the five-argument constructor it keeps its own LinearLayout params, and
 * onMeasure writes the widest measured width seen, never below a minimum from resources, back into
 * them so the button does not shrink as its text changes. A disabled button uses a gray text
 * color.
 */
package com.zenrelor.maps5.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.util.UIUtils;

public class PriceBuyButton extends Button {

	/**
	 * When true, the next updateButton switches to the label state.
	 */
	private boolean toogle = true;
	private int defaultTextColor = Color.BLACK;
	private int disabledTextColor = Color.argb(143, 143, 143, 143);
	/**
	 * Only created by the five-argument constructor; in the other constructors it stays null and
	 * the measure and size hooks do nothing.
	 */
	private LinearLayout.LayoutParams bParams;
	private Drawable defaultDrawable = null;
	/**
	 * Field initializers run after the super constructor returns, so this value is ready when the
	 * constructor body builds bParams.
	 */
	private int minWidth = UIUtils.getSizeInPixels(getResources().getInteger(R.integer.price_button_min_width));
	private int currentWidth = 0;

	public PriceBuyButton(Context context) {
		super(context);
	}

	public PriceBuyButton(Context context, Drawable background, String label,
			int layoutParamWidth, boolean withMargin) {
		super(new ContextThemeWrapper(context, R.style.PriceBuyButton), null, 0);
		// A WRAP_CONTENT request starts bParams at minWidth, while the params applied below keep
		// the requested width.
		if (layoutParamWidth == LinearLayout.LayoutParams.WRAP_CONTENT) {
			bParams = new LinearLayout.LayoutParams(minWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			bParams = new LinearLayout.LayoutParams(layoutParamWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		// Read after the style wrapper is applied, so the style's default color is kept.
		defaultTextColor = getTextColors().getDefaultColor();
		defaultDrawable = background;
		float fontSize = context.getResources().getInteger(R.integer.bigSimpleTextSize);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		
		// The flag starts true in either state, so the first updateButton always shows the label
		// state.
		if (defaultDrawable != null) {
			setDrawableStateButton(label);
		} else {
			setLabelStateButton(label);
		}
		// Applies a fresh params object; bParams is installed later by onMeasure or onSizeChanged.
		setLayoutParams(context, layoutParamWidth, withMargin);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public PriceBuyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (bParams != null && bParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
			// Example: minWidth 100, measured 80 gives 100, then 140 gives 140, then 90 keeps 140.
			currentWidth = Math.max(currentWidth, Math.max(getMeasuredWidth(), minWidth));
			int height = getMeasuredHeight();
			// Skipped while nothing has been measured, such as a zero height before layout.
			if (currentWidth > 0 && height > 0) {
				// keep the widest measured width, never below minWidth
				bParams.width = currentWidth;
				bParams.height = height;
				
				setLayoutParams(bParams);
			}
		} 
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (bParams == null) {
			return;
		}
		// apply the new size to the layout params, never below minWidth
		bParams.width = Math.max(w, minWidth);
		bParams.height = h;
		
		setLayoutParams(bParams);
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		if (isEnabled) {
			setTextColor(defaultTextColor);
		} else {
			setTextColor(disabledTextColor);
		}
	}

	private void setLayoutParams(Context context, int layoutWidth,
			boolean withMargin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				layoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (withMargin) {
			int bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.r66_marginSmall); 
			params.bottomMargin = bottomMargin;
			if (bParams != null) {
				// Copied to bParams so the margin survives when bParams later replaces these
				// params.
				bParams.bottomMargin = bottomMargin;
			}
		}
		this.setLayoutParams(params);
	}

	public boolean updateButton(String labelSubmit, String labelPrice) {
		Animation alfa = new AlphaAnimation(0.0f, 1.0f);
		alfa.setDuration(800);
		this.startAnimation(alfa);
		// Resets to wrap content so the new text is measured; onMeasure then restores the widest
		// width through bParams.
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (toogle) {
			setLabelStateButton(labelSubmit);
			toogle = false;
		} else {
			setDrawableStateButton(labelPrice);
			toogle = true;
		}
		// Returns false after switching to the label state and true after switching to the
		// drawable state.
		return toogle;
	}

	private void setLabelStateButton(String label) {
		setBackgroundResource(R.drawable.green_button_drawable);
		this.setText(label);
        this.setTextColor(Color.WHITE);
	}

	private void setDrawableStateButton(String label) {
		// Without a background drawable, resource 0 clears the background.
		if (defaultDrawable != null) {
			setBackgroundDrawable(defaultDrawable);
		} else {
			setBackgroundResource(0);
		}
		this.setText(label);
		this.setTextColor(defaultTextColor);
	}
}
