/*
 * Edit text whose layout width follows its own measured width, kept between a minimum and a
 * maximum taken from dimension resources. Each measure and each size change writes the clamped
 * width and the height into one LinearLayout.LayoutParams with vertical centering, so the view
 * must sit in a LinearLayout. getParamWidth reports that stored width.
 */
package com.zenrelor.maps5.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.util.UIUtils;

public class HintSizeEditText extends AppCompatEditText {

    private int minWidth;
    private int maxWidth;
    private LinearLayout.LayoutParams bParams;


	public HintSizeEditText(Context context, AttributeSet attributes) {
		super(context, attributes);
        minWidth = UIUtils.getSizeInPixelsFromRes(R.dimen.hintEditTextMinWidth);
        maxWidth = UIUtils.getSizeInPixelsFromRes(R.dimen.searchAddrNoW);
        bParams = new LinearLayout.LayoutParams(minWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        bParams.gravity = Gravity.CENTER_VERTICAL;
    }
    
    public HintSizeEditText(Context context) {
        super(context);
        minWidth = UIUtils.getSizeInPixelsFromRes(R.dimen.hintEditTextMinWidth);
        maxWidth = UIUtils.getSizeInPixelsFromRes(R.dimen.searchAddrNoW);
        bParams = new LinearLayout.LayoutParams(minWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        bParams.gravity = Gravity.CENTER_VERTICAL;
    }
    
    public HintSizeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        minWidth = UIUtils.getSizeInPixelsFromRes(R.dimen.hintEditTextMinWidth);
        maxWidth = UIUtils.getSizeInPixelsFromRes(R.dimen.searchAddrNoW);
        bParams = new LinearLayout.LayoutParams(minWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        bParams.gravity = Gravity.CENTER_VERTICAL;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// width is kept between minWidth and maxWidth
        int w = Math.min(Math.max(getMeasuredWidth(), minWidth), maxWidth);
        int h = getMeasuredHeight();
        
        // setLayoutParams asks for another layout pass; it is skipped while either side is still
        // 0.
        if (w > 0 && h > 0) {
	        bParams.width = w;
	        bParams.height = h;
	        setLayoutParams(bParams);
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // width is kept between minWidth and maxWidth
        bParams.width = Math.min(Math.max(w, minWidth), maxWidth);
        bParams.height = h;
        setLayoutParams(bParams);
    }
    
    public int getParamWidth(){
        // minWidth is the fallback if no params exist yet.
        return bParams != null ? bParams.width : minWidth;
    }

}
