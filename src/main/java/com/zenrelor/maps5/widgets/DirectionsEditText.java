/*
 * Edit text for a directions field that can hold the user's current location as its value. In that
 * state the cursor is hidden and any selection is widened to the whole text; the text is
 * highlighted when focused and drawn in a separate color when not. The owner wires it up through
 * addTextChangedListener(CachedViewData), setOnFocusChangedListener and
 * setOnTouchListener(InputMethodManager). Edits go to CachedViewData unless the refresh flag marks
 * the next change as programmatic, focus changes decide the state again, and a touch on the clear
 * icon near the end edge empties the field. The field is identified by its view id, which is
 * compared with the ordinal of CachedViewData's current-location field.
 */
package com.zenrelor.maps5.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.mvc.CachedViewData;
import com.zenrelor.maps5.util.UIUtils;

public class DirectionsEditText extends AppCompatEditText {
	
	private boolean isCurrentLocation;
	
	private boolean refreshText;
	
	private int defaultColor;
	
	private int currentLocationTextColor;
    
    private int highlightedTextColor;
	
	private BackgroundColorSpan span;
	
	public DirectionsEditText(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context, attributes);
    }
    
    public DirectionsEditText(Context context) {
        super(context);
        init(context, null);
    }
    
    public DirectionsEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    private void init (Context context, AttributeSet attrs) {
        getAttrColors(context, attrs);
	    // Read after the super constructor has applied the style, so this is the normal text color
	    // that is restored when the field leaves the current-location state.
	    defaultColor = getCurrentTextColor();
	    refreshText = false;
        // The size comes from an integer resource taken as sp, so it follows the user's font
        // scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.directionsFieldTextSize));
    }
    
    private void getAttrColors(Context context, AttributeSet attrs) {
        // Indices 0 and 1 follow the attribute order in the DirectionsEditText styleable, and the
        // resource colors are the fallbacks. recycle must run after the reads.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DirectionsEditText, R.attr.directionsEditTextStyle, 0);
        currentLocationTextColor = array.getColor(0, getResources().getColor(R.color.currentLocationTextColor));
        highlightedTextColor = array.getColor(1, getResources().getColor(R.color.highlighted_text_color));
        array.recycle();
    }
    
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
    	super.onSelectionChanged(selStart, selEnd);
    	
    	// isCurrentLocation is checked first, so nothing else runs while the flag is false,
    	// including during construction. selectAll raises this callback again with the full range,
    	// which fails the length check and ends the loop.
    	if(isCurrentLocation && (selEnd - selStart < getText().toString().length())) {
    		selectAll();
    	}
    }
    
    public void inCurrentLocation(boolean inCurrentLocation) {
    	this.isCurrentLocation = inCurrentLocation;
    }
    
    public boolean isInCurrentLocation() {
    	return isCurrentLocation;
    }
    
    public void setRefreshText(boolean isRefreshText) {
	    refreshText = isRefreshText;
    }
	
	public boolean isRefreshText() {
		return refreshText;
	}
    
    public void setBackgroundColorSpan() {
    	if (span == null) {
		    span = new BackgroundColorSpan(highlightedTextColor);
	    }
	    
	    // The single span object is reused, so setting it again moves it to cover the current
	    // text. EXCLUSIVE_EXCLUSIVE keeps characters typed at either edge unhighlighted.
	    getText().setSpan(span, 0, getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    
    public void resetBackgroundColorSpan() {
    	if (span != null) { 
    		getText().removeSpan(span);
    	}
    }
    
    public void setFieldInCurrentLocationState() {
    	setCursorVisible(false);
    	inCurrentLocation(true);
    	   	
    	// When focused, the whole text is selected and highlighted in the normal color. When
    	// unfocused, there is no selection or highlight and the text uses the current-location
    	// color.
    	if(isFocused()) {
    		selectAll();
    		setBackgroundColorSpan();
    		setTextColor(defaultColor);
    	}else {
    		setSelection(0,0);
    		resetBackgroundColorSpan();
    		setTextColor(currentLocationTextColor);
    	}
    }
    
    private void resetFieldFromCurrentLocationState() {
    	setCursorVisible(true);
    	inCurrentLocation(false);
    	resetBackgroundColorSpan();
    	setTextColor(defaultColor);
    	
    	// The caret goes to the start when the field is unfocused, so the beginning of long text
    	// shows, and to the end when focused, so typing appends.
    	if(!hasFocus()) {
    		setSelection(0);
    	}else {
    		setSelection(getText().length());
    	}
    }
    
    public void addTextChangedListener(final CachedViewData cachedViewData) {
	    addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Drops the highlight before an edit lands in a current-location field.
				if(DirectionsEditText.this.isInCurrentLocation()) {
					DirectionsEditText.this.resetBackgroundColorSpan();
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The flag is consumed here, so only the first change after setRefreshText(true)
				// counts as a refresh. That change decides the state again instead of being passed
				// to CachedViewData.
				if (DirectionsEditText.this.isRefreshText()) {
					DirectionsEditText.this.setRefreshText(false);
					
					if (DirectionsEditText.this.getId() == cachedViewData.getFieldForCurrentLocation().ordinal()){
						DirectionsEditText.this.setFieldInCurrentLocationState();
					}else{
						DirectionsEditText.this.resetFieldFromCurrentLocationState();
					}
				} else {
					// A user edit is reported together with the view id, and any such edit takes
					// the field out of the current-location state.
					cachedViewData.onChangeFieldValue(DirectionsEditText.this.getId(), s.toString());
					
					if (DirectionsEditText.this.isInCurrentLocation()) {
						DirectionsEditText.this.resetFieldFromCurrentLocationState();
					}
				}
				
				// Empty text shows the field's hint and no icon. Non-empty text shows the clear
				// icon on the end side (right for left-to-right, left otherwise), but only while
				// the field is focused.
				if(s == null || s.length() == 0){
					DirectionsEditText.this.setHint(cachedViewData.getFieldHint(DirectionsEditText.this.getId()));
					DirectionsEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					if (DirectionsEditText.this.hasFocus()) {
                        if(UIUtils.IS_LTR_SCRIPT) {
                            DirectionsEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.r66_clear_search, 0);
                        }else{
                            DirectionsEditText.this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.r66_clear_search, 0, 0, 0);
                        }
					} else {
						DirectionsEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
				}
			}
		});
    }

    public void setOnFocusChangedListener (final CachedViewData cachedViewData) {
	    setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            	if(hasFocus) {
            		cachedViewData.onFocusField(DirectionsEditText.this.getId());
            		// On focus the caret moves to the end and the clear icon appears if there is
            		// text; on blur the caret goes back to the start and the icon is removed.
            		DirectionsEditText.this.setSelection(getText().length());

                    if(DirectionsEditText.this.getText() != null && DirectionsEditText.this.getText().length() > 0) {
                        if (UIUtils.IS_LTR_SCRIPT) {
                            DirectionsEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.r66_clear_search, 0);
                        } else {
                            DirectionsEditText.this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.r66_clear_search, 0, 0, 0);
                        }
                    }
            	}else{
            		DirectionsEditText.this.setSelection(0);
                    DirectionsEditText.this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            	}
            	
            	if (DirectionsEditText.this.getId() == cachedViewData.getFieldForCurrentLocation().ordinal()) {
            		DirectionsEditText.this.setFieldInCurrentLocationState();
            	}else {
            		DirectionsEditText.this.resetFieldFromCurrentLocationState();
            	}
            }
        });
    }

	public void setOnTouchListener (final InputMethodManager keyboard) {
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ) {
					// a touch on the clear icon empties the field
					Drawable[] compoundDrawables = DirectionsEditText.this.getCompoundDrawables();
					if (compoundDrawables != null) {
						if(UIUtils.IS_LTR_SCRIPT) {
							// The hit zone reaches 2.5 icon widths in from the end edge: with a 40
							// px icon on a 600 px view, any x at or above 500 clears the field.
							// Returning false lets the EditText still handle the touch, and an
							// installed text watcher then restores the hint.
							if (compoundDrawables.length > 2 && compoundDrawables[2] != null && compoundDrawables[2].getBounds() != null && event.getX() >= (getWidth() - (compoundDrawables[2].getBounds().width() * 2.5f))){
								DirectionsEditText.this.setText(null);
								return false;
							}
						}else {
							if (compoundDrawables.length > 0 && compoundDrawables[0] != null && compoundDrawables[0].getBounds() != null && event.getX() <= (compoundDrawables[0].getBounds().width() * 2.5f)){
								DirectionsEditText.this.setText(null);
								return false;
							}
						}

					}
				}

				// This runs for every action except ACTION_UP, so moves as well as downs show the
				// keyboard again.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					// Below API 11, focus is cleared and requested again on each such touch.
					if (Build.VERSION.SDK_INT < 11) {
						v.clearFocus();
						v.requestFocus();
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN && !hasFocus()) {
						// When a touch lands on an unfocused field, the caret is moved to the end
						// 100 ms later on the UI handler, so the move runs after the current touch
						// event has been handled.
						R66Application.getInstance().getUIHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								setSelection(getText().length());
							}
						}, 100);
					}
					keyboard.showSoftInput(v, 0);
				}
				return false;
			}
		});
	}
	
	public void enableField() {
		// Acts only when the enabled state actually changes. Re-enabling restores the color that
		// matches the current-location flag, and disabling greys the text.
		if (!isEnabled()) {
			setFocusable(true);
			setFocusableInTouchMode(true);
			setClickable(true);
			setEnabled(true);
			
			if (isCurrentLocation) {
				setTextColor(currentLocationTextColor);
			} else {
				setTextColor(defaultColor);
			}
		}
	}
	
	public void disableField() {
		if (isEnabled()) {
			setFocusable(false);
			setFocusableInTouchMode(false);
			setClickable(false);
			setEnabled(false);
			setTextColor(Color.GRAY);
		}
	}
}
