/*
 * Builds and runs the address search screen, and does all of its setup only when the SD card is
 * present and the engine is initialized. onCreate creates a SearchAddressData from the
 * "r66.viewId" extra, wires the flag button, the address fields, the recent list and the submit
 * button, and registers each view with SearchAddressData under that view id; onDestroy unregisters
 * them. Touches, text changes, editor actions, list taps and hardware keys are all forwarded to
 * the data object. The public notifyDataChanged and updateSubmitButtonImage refresh the list and
 * the button icon. The flag/city container and the street field switch between portrait and
 * landscape arrangements on configuration and window-size changes, tracked in layoutTypePortrait.
 * The optional state field is shown or hidden in onResume.
 */
package com.zenrelor.maps5.mvc;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.widgets.HintSizeEditText;

public class SearchAddressActivity extends R66GenericActivity
{
	/**
	 * Static and shared by every instance; when non-null at the end of onCreate, it is posted to
	 * the UI handler, so it runs only after onCreate returns.
	 */
	public static Runnable updateItems = null;

	public EditText city; 
	EditText street;
	EditText streetNumber;
	EditText crossing;
	ImageButton submit_button;
	ListView listView;
	HintSizeEditText state;
	SearchAddressAdapter adapter;
	/**
	 * Stays null when onCreate skips setup, which is why onResume, onDestroy and most helpers
	 * check it before use.
	 */
	private SearchAddressData data;

	// remember view top padding for portrait version(in landscape version street field have different top padding)
	int streetTopPading;

    private Runnable hideKeyboard;

    /**
     * Created only once, so showing the state field again does not attach a second watcher that
     * would report each edit twice.
     */
    private CustomTextWatcher stateTextWatcher;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// If this check fails, every view field stays null and the screen is left empty; later
		// lifecycle methods rely on the data null check.
		if (R66Application.isSdCardPresent() && R66Application.getInstance().isEngineInitialized())
		{
			Bundle extras = getIntent().getExtras();
			// Defaults to -1 when the intent has no "r66.activityId" extra; the id is passed to
			// addActivityToStack and undone by removeActivityFromStack in onDestroy.
			long activityId = getIntent().getLongExtra("r66.activityId", -1);
			addActivityToStack(activityId, this);
			// Bundle.getLong returns 0 when the "r66.viewId" key is absent; this view id is the
			// key for every register and unregister call below.
			data = new SearchAddressData(extras.getLong("r66.viewId"));
				
			if (data != null)
			{
				SearchAddressData.registerSearchAddressActivity(data.getViewId(), this);
					
				setContentView(R.layout.search_address_view);
				addTitleToActionBar(data.getTitle());
						
				ImageButton flag_icon = (ImageButton)findViewById(R.id.flag_icon);
				if (flag_icon != null)
				{
					flag_icon.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							data.didTapCountryButton();
						}
					});
							
					// is not enabled
					if (!data.isEnabled(SearchAddressData.TAddressSearchField.EASCountry.ordinal()))
					{
						flag_icon.setEnabled(false);
						flag_icon.setImageAlpha(128);
					}
				}
					
				Drawable icon = new BitmapDrawable(data.getCountryIcon());
				flag_icon.setImageDrawable(icon);

				state = (HintSizeEditText)findViewById(R.id.state);
				city = (EditText)findViewById(R.id.city);
				street = (EditText)findViewById(R.id.street);
				streetNumber = (EditText)findViewById(R.id.street_number);
				crossing = (EditText)findViewById(R.id.crossing);
				submit_button = (ImageButton)findViewById(R.id.submit_button);
				listView = (ListView)findViewById(R.id.recent_list);

				// The value 2 equals Configuration.ORIENTATION_LANDSCAPE, so landscapeFlag is 1 in
				// landscape and 0 otherwise.
				int landscapeFlag = getResources().getConfiguration().orientation == 2 ? 1 : 0;
				
				// Read before setAddressFieldPadding replaces the top padding, so
				// setAddressFieldsLayoutParams can restore the layout's value when switching back
				// to landscape.
				if (street != null)
					streetTopPading = street.getPaddingTop();
				
				// update list shadow when it is scrolled
				setListScrollListener(listView, (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));

				// Keeps row children from taking focus, so a tap reaches the OnItemClickListener
				// and becomes didTapItem(position).
				listView.setItemsCanFocus(false);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
                        // Removes any pending hideKeyboard runnable before the tap is handed to
                        // the data object.
                        if(hideKeyboard != null)
                            R66Application.getInstance().getUIHandler().removeCallbacks(hideKeyboard);

						data.didTapItem(position);
					}
				});
					
				adapter = new SearchAddressAdapter(this, data);
					
				// Views are registered under the view id so they can be looked up by that id;
				// onDestroy unregisters each of them, and also the state field, which is
				// registered only in setStateField.
				SearchAddressData.registerMapCurrentAdapter(data.getViewId(), adapter);
				SearchAddressData.registerMapCurrentFlagIcon(data.getViewId(), flag_icon);
				SearchAddressData.registerMapCurrentSearchButton(data.getViewId(), submit_button);
				SearchAddressData.registerMapCurrentCity(data.getViewId(), city);
				SearchAddressData.registerMapCurrentStreet(data.getViewId(), street);
				SearchAddressData.registerMapCurrentStreetNumber(data.getViewId(), streetNumber);
				SearchAddressData.registerMapCurrentCrossing(data.getViewId(), crossing);
				SearchAddressData.registerMapCurrentListView(data.getViewId(), listView);
					
				// Each field reports its TAddressSearchField ordinal on every touch event it
				// receives, not only on the first one, so didTapField can be called several times
				// during one gesture.
				city.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						v.requestFocusFromTouch();
						
						SearchAddressActivity.this.data.didTapField(SearchAddressData.TAddressSearchField.EASCity.ordinal());

						// do not handle touch event, we need it to display edittext
						return false;
					}
				});
				street.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						v.requestFocusFromTouch();
						
						SearchAddressActivity.this.data.didTapField(SearchAddressData.TAddressSearchField.EASStreet.ordinal());
						
						// do not handle touch event, we need it to display edittext
						return false;
					}
				});
				streetNumber.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						v.requestFocusFromTouch();
						
						SearchAddressActivity.this.data.didTapField(SearchAddressData.TAddressSearchField.EASStreetNumber.ordinal());
						
						// do not handle touch event, we need it to display edittext
						return false;
					}
				});
				crossing.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						v.requestFocusFromTouch();
						
						SearchAddressActivity.this.data.didTapField(SearchAddressData.TAddressSearchField.EASCrossing.ordinal());
						
						// do not handle touch event, we need it to display edittext
						return false;
					}
				});
					
				// Each watcher is bound to one field constant, so text changes reach the data
				// object tagged with the field they came from.
				city.addTextChangedListener(new CustomTextWatcher(data, SearchAddressData.TAddressSearchField.EASCity));
				street.addTextChangedListener(new CustomTextWatcher(data, SearchAddressData.TAddressSearchField.EASStreet));
				streetNumber.addTextChangedListener(new CustomTextWatcher(data, SearchAddressData.TAddressSearchField.EASStreetNumber));
				crossing.addTextChangedListener(new CustomTextWatcher(data, SearchAddressData.TAddressSearchField.EASCrossing));

				// All four fields share mOnEditorActionListener and the search IME action.
				setAddressFieldImeAction(city);
				setAddressFieldImeAction(street);
				setAddressFieldImeAction(streetNumber);
				setAddressFieldImeAction(crossing);

				listView.setAdapter(adapter);
					
				city.setHint(data.getHint(SearchAddressData.TAddressSearchField.EASCity.ordinal()));
				// City gets the initial focus; onResume later moves it to the state field if that
				// field becomes visible.
				city.requestFocus();

				street.setHint(data.getHint(SearchAddressData.TAddressSearchField.EASStreet.ordinal()));
				streetNumber.setHint(data.getHint(SearchAddressData.TAddressSearchField.EASStreetNumber.ordinal()));
				crossing.setHint(data.getHint(SearchAddressData.TAddressSearchField.EASCrossing.ordinal()));

				setAddressFieldEnabledState(city, SearchAddressData.TAddressSearchField.EASCity.ordinal());
				setAddressFieldEnabledState(street, SearchAddressData.TAddressSearchField.EASStreet.ordinal());
				setAddressFieldEnabledState(streetNumber, SearchAddressData.TAddressSearchField.EASStreetNumber.ordinal());
				setAddressFieldEnabledState(crossing, SearchAddressData.TAddressSearchField.EASCrossing.ordinal());
						
				setSubmitButtonEnabledState();

				// adjust padding of some fields for portrait mode
				if (landscapeFlag == 0)
					setAddressFieldPadding(street);

				// Unlike street, these two fields get the 3-unit top padding in both orientations.
				setAddressFieldPadding(streetNumber);
				setAddressFieldPadding(crossing);
					
				submit_button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						data.didTapSearchButton();
					}
				});

				// The submit button's layout background becomes the pressed-state image for both
				// the submit and flag buttons; in every other state they show r66_transparent.
				Drawable drawable = submit_button.getBackground();
				submit_button.setBackgroundDrawable(getButtonBackground(drawable));
				submit_button.setImageDrawable(getSubmitButtonImage());

				((ImageButton)findViewById(R.id.flag_icon)).setBackgroundDrawable(getButtonBackground(drawable));

				// set margins for landscape version
				if (landscapeFlag != 0)
					setAddressFieldsLandscapeLayoutParams();

				// add border and padding around submit button container view for older devices
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					(findViewById(R.id.city_street_container)).setPadding(0, UIUtils.getSizeInPixelsFromRes(R.dimen.r66_separatorLine), 0, 0);
					// Below API level 11 (Honeycomb), the container gets a separator-height top
					// padding and the submit button a 2-unit top padding.
					submit_button.setPadding(0, UIUtils.getSizeInPixels(2), 0, 0);
				}

				if (updateItems != null)
					R66Application.getInstance().getUIHandler().post(updateItems);
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		if (R66Application.isSdCardPresent() && R66Application.getInstance().isEngineInitialized())
		{
            if (data != null)
            {
                if (state != null)
                {
                    // A visible state field is shown through setStateField only when it is not
                    // already on screen; a hidden one is set to GONE.
                    boolean bStateIsVisible = data.isVisible(SearchAddressData.TAddressSearchField.EASState.ordinal());

                    if (bStateIsVisible)
                    {
                        // re-create instance of state
                        if (!state.isShown())
                            setStateField(bStateIsVisible);
                    }
                    else
                    {
                        // Focus is read before hiding the field, because once it is GONE the field
                        // can no longer be checked for focus in a useful way.
                        final boolean bStateIsFocused = state.isFocused();

                        state.setVisibility(View.GONE);

                        // move focus from the hidden state field to the city field
                        if (bStateIsFocused && city != null)
                            city.requestFocus();
                    }
                }
            }

			// Runs on every resume with a valid engine, even when data is null and the state
			// handling was skipped.
			setKeyboardVisibilityState(getCurrentFocus());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(data != null)
		{
            // data.notifyCloseView is called only when the inherited notifyCloseView() returns
            // true; all unregistering happens either way.
            if(notifyCloseView())
			    data.notifyCloseView();
			
			SearchAddressData.unregisterSearchAddressActivity(data.getViewId());
			SearchAddressData.unregisterMapCurrentAdapter(data.getViewId());
			SearchAddressData.unregisterMapCurrentFlagIcon(data.getViewId());
			SearchAddressData.unregisterMapCurrentSearchButton(data.getViewId());
			SearchAddressData.unregisterMapCurrentState(data.getViewId());
			SearchAddressData.unregisterMapCurrentCity(data.getViewId());
			SearchAddressData.unregisterMapCurrentStreet(data.getViewId());
			SearchAddressData.unregisterMapCurrentStreetNumber(data.getViewId());
			SearchAddressData.unregisterMapCurrentCrossing(data.getViewId());
			SearchAddressData.unregisterMapCurrentListView(data.getViewId());
		}

		removeActivityFromStack(this);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent)
	{
		boolean bHandled = false;
		
		// Only back, menu and search are offered to the data object; any other key, or a press the
		// data does not handle, goes to super.onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			bHandled = onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal());
		else if (keyCode == KeyEvent.KEYCODE_MENU)
			bHandled = onHardwareButtonPressed(R66Activity.THardwareButton.EHBMenu.ordinal());
		else if (keyCode == KeyEvent.KEYCODE_SEARCH)
			bHandled = onHardwareButtonPressed(R66Activity.THardwareButton.EHBSearch.ordinal());
		
		return bHandled ? true : super.onKeyUp(keyCode, keyEvent);
	}
	
	private boolean onHardwareButtonPressed(int buttonId)
	{
		// Returns false without a data object, so the key falls through to the default handling.
		return (data != null) ? data.onHardwareButtonPressed(buttonId).booleanValue() : false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		setKeyboardVisibilityState(getCurrentFocus(), newConfig);

		// In multi-window landscape the layout is left to onWindowAttributesChanged, which decides
		// by window width instead of orientation.
		if (R66Application.isApplicationInSingleWindowMode() || newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE)
	        setAddressFieldsLayoutParams(newConfig.orientation);
    }

	@Override
    public void onWindowAttributesChanged(final WindowManager.LayoutParams attrs) 
	{
		super.onWindowAttributesChanged(attrs);
		
		// Evaluated on a delayed UI-thread run with a delay of 20. With a screen width of 2000 and
		// a multiWindowMinWidthScale of 0.5, the threshold is 1000: a window width of 800 switches
		// a landscape layout to portrait, 1200 applies landscape, and exactly 1000 changes
		// nothing.
		AppUtils.runDelayedOnUIThread(new Runnable()
		{
	 		@Override
			public void run()
			{
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					if (!R66Application.isApplicationInSingleWindowMode())
					{
						// The portrait switch requires the current layout to be landscape, while
						// the landscape branch reapplies itself whenever the width is above the
						// threshold.
						if (!layoutTypePortrait && attrs.width < (int)(getScreenWidth() * multiWindowMinWidthScale))
							setAddressFieldsLayoutParams(Configuration.ORIENTATION_PORTRAIT);
						else if (attrs.width > (int)(getScreenWidth() * multiWindowMinWidthScale))
							setAddressFieldsLayoutParams(Configuration.ORIENTATION_LANDSCAPE);
					}
					else if (R66Application.isApplicationInSingleWindowMode() && layoutTypePortrait)
						setAddressFieldsLayoutParams(Configuration.ORIENTATION_LANDSCAPE);
				}
		}}, 20);
    }

	/**
	 * Showing the field does everything only when it is not already on screen: it registers the
	 * field, makes it visible and focused, and sets its touch listener, watcher, IME action, hint
	 * and enabled state.
	 */
	private void setStateField(boolean visible)
	{
		if (data != null && state != null)
		{
			if (!visible)
				state.setVisibility(View.GONE);
			else if (!state.isShown())
			{
				SearchAddressData.registerMapCurrentState(data.getViewId(), state);
				 
				state.setVisibility(View.VISIBLE);
				state.requestFocus();
 
    			// setOnTouchListener replaces any earlier listener, so repeated shows leave only
    			// one touch listener.
    			state.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.requestFocusFromTouch();
						
						SearchAddressActivity.this.data.didTapField(SearchAddressData.TAddressSearchField.EASState.ordinal());
						
						// do not handle touch event, we need it to display edittext
						return false;
					}
				});
				     			
    			if (stateTextWatcher == null)
    			{
    				stateTextWatcher = new CustomTextWatcher(data,  SearchAddressData.TAddressSearchField.EASState);
    				state.addTextChangedListener(stateTextWatcher);
    			}
    			
    			
    			setAddressFieldImeAction(state);
    			state.setHint(data.getHint(SearchAddressData.TAddressSearchField.EASState.ordinal()));
    			
		    	setAddressFieldEnabledState(state, SearchAddressData.TAddressSearchField.EASState.ordinal());
			}
		}
	}

	private void setAddressFieldsLayoutParams(int newOrientation)
	{
		// Any value other than landscape counts as portrait, both for this flag and for the branch
		// below.
		layoutTypePortrait = newOrientation != Configuration.ORIENTATION_LANDSCAPE;

		if (newOrientation == Configuration.ORIENTATION_LANDSCAPE)
		{
        	setAddressFieldsLandscapeLayoutParams();
        	
    		if (street != null)
    			street.setPadding(street.getPaddingLeft(), streetTopPading, street.getPaddingRight(), street.getPaddingBottom());
        }
        else
        {
        	setAddressFieldsPortraitLayoutParams();
        	
    		if (street != null)
    			setAddressFieldPadding(street);
        }
	}

	private void setAddressFieldsLandscapeLayoutParams()
	{
		// update width for city/state fields
		RelativeLayout.LayoutParams params;
		int fieldMargin = UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding);
		int w;
		int availableWidth;

		if (R66Application.isApplicationInSingleWindowMode())
			availableWidth = getScreenWidth();
		else
			availableWidth = getWindow().getAttributes().width;

		// Each half gets half the width plus half an icon and one margin. For example, 1200
		// available, a 48 icon and a 16 margin give 600 + 24 + 16 = 640.
		w = (availableWidth / 2) + UIUtils.IconSizes.genericIcon.size / 2 + fieldMargin;

		// if there is the 'state' field
		if (data != null && state != null && data.isVisible(SearchAddressData.TAddressSearchField.EASState.ordinal()))
			w += state.getParamWidth() / 2;

		if (findViewById(R.id.flag_city_container) != null)
		{
			RelativeLayout.LayoutParams _params = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);

			_params.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);

			findViewById(R.id.flag_city_container).setLayoutParams(_params);
		}

		// The street field gets the same width, sits beside the flag/city container and is pinned
		// to the opposite parent edge; the sides are mirrored for right-to-left scripts.
		if (street != null)
			{
			params = getBaseLandscapeLayoutParams(fieldMargin, w);

			if (UIUtils.IS_LTR_SCRIPT)
			{
				params.addRule(RelativeLayout.RIGHT_OF, R.id.flag_city_container);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			else
			{
				params.addRule(RelativeLayout.LEFT_OF, R.id.flag_city_container);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}

			params.addRule(RelativeLayout.CENTER_VERTICAL);

            street.setLayoutParams(params);
			}
    }

	private RelativeLayout.LayoutParams getBaseLandscapeLayoutParams(int fieldMargin, int fieldWidth)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fieldWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Puts the margin only on the trailing side: the right side for left-to-right scripts, the
		// left side otherwise.
		params.setMargins(UIUtils.IS_LTR_SCRIPT ? 0 : fieldMargin, 0, !UIUtils.IS_LTR_SCRIPT ? 0 : fieldMargin, 0);
		return params;
	}

	private void setAddressFieldsPortraitLayoutParams()
	{
		// update width for city/state fields
		RelativeLayout.LayoutParams params;
		int fieldMargin = UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding);

		if (findViewById(R.id.flag_city_container) != null)
		{
			// In portrait the container spans the full width, and street is placed below it
			// instead of beside it.
			RelativeLayout.LayoutParams _params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			_params.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);

			findViewById(R.id.flag_city_container).setLayoutParams(_params);
		}

		if (street != null)
		{
			params = getBasePortraitLayoutParams(fieldMargin);

			params.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.BELOW, R.id.flag_city_container);

			// Overrides the one-sided margin from getBasePortraitLayoutParams with equal margins
			// on both sides.
			params.setMargins(fieldMargin, 0, fieldMargin, 0);

            street.setLayoutParams(params);
		}
    }

	private RelativeLayout.LayoutParams getBasePortraitLayoutParams(int fieldMargin)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(UIUtils.IS_LTR_SCRIPT ? 0 : fieldMargin, 0, !UIUtils.IS_LTR_SCRIPT ? 0 : fieldMargin, 0);

		return params;
	}

	public void notifyDataChanged()
	{
		// Needs onCreate to have completed setup, because adapter and listView are assigned only
		// there. After the refresh, the list is scrolled back to its first row.
		adapter.notifyDataSetChanged();
		listView.setSelection(0);
	}

	private StateListDrawable getSubmitButtonImage()
	{
		if (data == null)
			return null;

		StateListDrawable states = new StateListDrawable();

		Bitmap searchBitmap = data.getSearchButtonIcon();
		Drawable searchDrawable = new BitmapDrawable(searchBitmap);
		// The disabled image is an alpha-120 copy at badge-icon size; when that copy is null, the
		// normal drawable is used for both states.
		Drawable searchDrawableDisabled = UIUtils.getAlphaDrawable(getBaseContext(), searchBitmap, 120, UIUtils.IconSizes.badgeIcon.size, UIUtils.IconSizes.badgeIcon.size);

		// StateListDrawable uses the first state that matches, so the enabled and not-enabled
		// entries never overlap.
		states.addState(new int[] {android.R.attr.state_enabled }, searchDrawable);
		states.addState(new int[] {-android.R.attr.state_enabled }, (searchDrawableDisabled != null) ? searchDrawableDisabled : searchDrawable);

		return states;
	}
	
	public void updateSubmitButtonImage()
	{
		if (submit_button != null)
			submit_button.setImageDrawable(getSubmitButtonImage());
	}

	private StateListDrawable getButtonBackground(Drawable drawable)
	{
		StateListDrawable drawableBackground = new StateListDrawable();

		if (drawable != null)
			drawableBackground.addState(new int[] { android.R.attr.state_pressed }, drawable);

		// The empty state set matches any state, so it must be added last, or it would hide the
		// pressed entry.
		drawableBackground.addState(new int[] {}, getResources().getDrawable(R.drawable.r66_transparent));

		return drawableBackground;
	}

	// handle key event from Search/Enter key
	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener()	
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)	
		{
			boolean actionHandled = false ;
	
			// A key event that is not a key-down is consumed only when it is Enter, so one Enter
			// press acts once on its down event, not again on its up event.
			if ((event != null) && (event.getAction() != KeyEvent.ACTION_DOWN))
			{
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					actionHandled = true;
			}
			else if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event == null) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
			{
				// When getNaturalDeviceOrientation() returns 0, the action only hides the soft
				// keyboard; otherwise it acts like tapping the search button, but only while that
				// button is enabled.
				if (getNaturalDeviceOrientation() == 0)
				{
					// hide soft keyboard
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				else
				{
					// call 'Search' button
					if (data != null && submit_button.isEnabled())
						data.didTapSearchButton();
				}

				actionHandled = true;
			}
	
			return actionHandled;
		}
	};

	private void setAddressFieldImeAction(EditText addressField)
	{
		// Above API level 10 the flags keep the IME from opening its full-screen extract editor,
		// so the field stays visible while typing.
		if (android.os.Build.VERSION.SDK_INT > 10)
			addressField.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
		else
			addressField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		// handle the keyboard action key
		addressField.setOnEditorActionListener(mOnEditorActionListener);
	}

	private void setAddressFieldEnabledState(EditText addressField, int fieldId)
	{
		if (addressField != null)
		{
			// Fields default to enabled without a data object. All four flags change together, so
			// a disabled field cannot gain focus by touch either.
			boolean enabled = true;
						
			if (data != null)
				enabled = data.isEnabled(fieldId);
	
			addressField.setEnabled(enabled);
			addressField.setClickable(enabled);
			addressField.setFocusable(enabled);
			addressField.setFocusableInTouchMode(enabled);
		}
	}
	
	private void setSubmitButtonEnabledState()
	{
		if (submit_button != null && data != null)
			submit_button.setEnabled(data.isSearchButtonEnabled());
	}
	
	private void setAddressFieldPadding(EditText addressField)
	{
		// Only the top padding changes, to 3 units converted by UIUtils.getSizeInPixels; the other
		// sides keep their current values.
		int padd = UIUtils.getSizeInPixels(3);
		
		addressField.setPadding(addressField.getPaddingLeft(), padd, addressField.getPaddingRight(), addressField.getPaddingBottom());
	}

	/**
	 * The list counts as at its top when it is empty or its first item is visible with its top at 0.
	 */
	@Override protected void listScrollChanged(int scrollState)
	{
		// hide shadow over top container only when list is idle at its top, otherwise show it
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
		   listView != null &&
		   (listView.getChildCount() == 0 || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == 0)))
			removeTopContainerShadow();
		else
			addTopContainerShadow();
	}
}
