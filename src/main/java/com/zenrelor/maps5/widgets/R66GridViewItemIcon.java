package com.zenrelor.maps5.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Custom item icon of grid view to resize based on available height
 * 
 * 
 */
public class R66GridViewItemIcon extends RelativeLayout {
	
	// Size reported by the parent grid, used to cap the icon size
	private static int parentSize = 0;
	
	private int mWidth = 0;
	
	Context context;
	
	public R66GridViewItemIcon(Context context) {
		super(context);
		this.context = context;
	}

	public R66GridViewItemIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is passed for both dimensions, so children are measured as a square
		// sized by the height.
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		
		int calculatedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		
		// mWidth only ever grows, so a later, smaller height keeps the earlier size.
		if (calculatedHeight > mWidth) {
			if ((calculatedHeight - 10) < (parentSize * 0.85)) { // fits within the parent size
				mWidth = calculatedHeight;
			} else { // needs to be smaller
				// Capped at 85% of parentSize, e.g. parentSize 200 gives 170.
				mWidth = (int) (parentSize * 0.85);
			}
			
		}
		
		setMeasuredDimension(mWidth, mWidth);
	}

	public static void setParentSize(int pSize) {
		parentSize = pSize;
	}
	
	public static int getParentSize() {
		return parentSize;
	}		
	
}
