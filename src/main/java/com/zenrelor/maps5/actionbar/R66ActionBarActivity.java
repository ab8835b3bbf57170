package com.zenrelor.maps5.actionbar;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.actionbar.data.ActionBarItem;
import com.zenrelor.maps5.actionbar.data.R66ActionBarData;
import com.zenrelor.maps5.actionbar.data.R66ActionBarListener;
import com.zenrelor.maps5.app.IDlgProgressControl;
import com.zenrelor.maps5.app.ISocialNetworkListener;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.mvc.CachedViewData;
import com.zenrelor.maps5.mvc.UIGenericViewData.EButtonsPosition;
import com.zenrelor.maps5.search2.contacts.ContactDataField;
import com.zenrelor.maps5.search2.contacts.ContactsUtil;
import com.zenrelor.maps5.twitter.TwitterManager;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.util.UIUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Base activity of every screen. It owns the support action bar (title, engine top buttons, the
 * filter box and, on the map, the engine's search bar and toolbar held by R66ActionBarData), the
 * progress view, the soft keyboard, screen size, full screen and brightness helpers, the font
 * scale, the car-mode state, runtime permissions and the social-network entry points.
 */
public class R66ActionBarActivity extends AppCompatActivity {

	public enum EApplicationState {
		EASNormal, EASCarMode
	}

	/**
	 * Runtime-permission types. The engine names a permission by this number and the same number
	 * is the request code, so the Java callers (0 storage, 3 contacts, 6 accounts) and the engine
	 * share one handler. Other numbers are unknown here and are refused.
	 */
	private static final int PERMISSION_TYPE_STORAGE = 0;
	private static final int PERMISSION_TYPE_CONTACTS = 3;
	private static final int PERMISSION_TYPE_ACCOUNTS = 6;

	/**
	 * The application's Twitter keys are not part of this tree, so a sign-in is refused by
	 * Twitter and the engine is told so.
	 */
	private static final String TWITTER_CONSUMER_KEY = "";
	private static final String TWITTER_CONSUMER_SECRET = "";

	private static final String TOP_BUTTON_TAG = "r66.top.button.";
	private static final String TOP_SWITCH_TAG = "r66.top.switch";

	/**
	 * Set by the directions bar of GenericActivity / SearchAddressActivity: true when the narrow
	 * (portrait) route layout is in use.
	 */
	protected boolean layoutTypePortrait = false;

	/**
	 * In multi-window landscape, a window narrower than screen width times this scale uses the
	 * portrait route layout.
	 */
	protected float multiWindowMinWidthScale = 0.5f;

	private static EApplicationState applicationState = EApplicationState.EASNormal;
	private static float currentFontScale = 1.0f;
	private static boolean forceShowWhenLocked = false;
	private static boolean socialNetworkRequestInProgress = false;

	private int themeResourceId = 0;
	private boolean hideActionBarAtStartup = false;
	private boolean defaultActionBar = true;
	private boolean useActionBarData = false;
	private ProgressBar progressView;
	private Intent pendingPickContactIntent;
	private ContactDataField pendingContactDataField;
	private int pendingContactViewType;
	private final Set<Integer> enginePermissionRequests = new HashSet<Integer>();
	private TwitterManager twitterManager;
	private boolean settingSearchText = false;

	/**
	 * Redraws the engine's search bar / toolbar whenever R66ActionBarData changes.
	 */
	private final R66ActionBarData.OnUpdateActionBarListener actionBarDataListener = new R66ActionBarData.OnUpdateActionBarListener() {
		public void onActionBarUpdated() { actionBarDataChanged(); }
		public void onActionBarEnableStateChanged(boolean enable) { actionBarDataChanged(); }
		public void onActionBarResetDisplayOptions() { actionBarDataChanged(); }
		public void onActionBarActionUpdated(ActionBarItem actionBarItem, int id) { updateActionBarItemView(actionBarItem); }
		public void onActionBarActionStateUpdated(ActionBarItem actionBarItem, int id) { updateActionBarItemView(actionBarItem); }
		public void onActionBarProgressUpdated(ActionBarItem actionBarItem) { updateActionBarItemView(actionBarItem); }
		public void onActionBarNavigationItemsChanged(boolean bPush) { actionBarDataChanged(); }
		public void onActionBarNavigationTypeChanged() { actionBarDataChanged(); }
		public void onFilterIconUpdated(int id) { actionBarDataChanged(); }
	};

	//*******************************************************************************************************************************
	// ************************************************          Life cycle            *********************************************
	//*******************************************************************************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme needs the engine (map colour setting), so it is applied only once the engine runs.
		if (isThemable() && R66Application.getInstance().isEngineInitialized()) {
			themeResourceId = ThemeManager.applyTheme(this, themeResourceId);
		}
		// Read now: callers switch the static flag only around this call.
		defaultActionBar = R66ActionBarData.defaultActionBar;
		useActionBarData = !defaultActionBar && canUseTransparentToolbar();
		hideActionBarAtStartup = !isActionBarVisibleAtActivityStartup()
				|| (savedInstanceState != null && savedInstanceState.getBoolean("r66.hide.action.bar", false));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The action bar is touched only here, after the subclass has set its content and window features.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (defaultActionBar) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			if (hideActionBarAtStartup) {
				actionBar.hide();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (useActionBarData) {
			R66ActionBarData.registerOnUpdateActionBarListener(actionBarDataListener);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (useActionBarData) {
			R66ActionBarData.unregisterOnUpdateActionBarListener(actionBarDataListener);
		}
	}

	public boolean isThemable() {
		return true;
	}

	public int getThemeResourceId() {
		return themeResourceId;
	}

	/**
	 * Relaunches this screen with its own intent (used after a theme or locale change).
	 */
	public void restart() {
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		overridePendingTransition(0, 0);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	/**
	 * Whether the engine must be told that this screen's view closed. Not when the screen is only
	 * being recreated for a configuration change.
	 */
	protected boolean notifyCloseView() {
		return !isChangingConfigurations();
	}

	//*******************************************************************************************************************************
	// ************************************************          Action bar            *********************************************
	//*******************************************************************************************************************************

	protected boolean canUseTransparentToolbar() {
		return true;
	}

	public boolean isActionBarVisibleAtActivityStartup() {
		return true;
	}

	/**
	 * The support (AppCompat) action bar is the action bar of every screen.
	 */
	protected boolean nativeActionBar() {
		return true;
	}

	public void setActionBarVisibility(boolean visible) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			return;
		}
		if (visible) {
			if (useActionBarData) {
				buildActionBarFromData(actionBar);
			}
			actionBar.show();
		} else {
			actionBar.hide();
		}
	}

	public void hideActionBar() {
		setActionBarVisibility(false);
	}

	public void setActionBarDisplayOption() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
		}
	}

	public void addTitleToActionBar(String title) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
		}
	}

	/**
	 * Puts a filter box into the action bar and returns it (null without an action bar). The
	 * caller attaches the listeners that hand the typed text to its view data. The custom view is
	 * a LinearLayout, so callers can add the right-hand buttons beside the box.
	 */
	public EditText addFitleringToActionBar(String filter, boolean asHint, int iconId, String hint) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			return null;
		}
		LinearLayout bar = newActionBarLayout(actionBar);
		EditText searchBox = new EditText(actionBar.getThemedContext());
		searchBox.setId(R.id.r66_edit_text_search);
		searchBox.setSingleLine(true);
		searchBox.setInputType(InputType.TYPE_CLASS_TEXT);
		searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setFieldImeOptions(searchBox);
		if (asHint) {
			searchBox.setHint(filter);
		} else {
			searchBox.setHint(hint);
			searchBox.setText(filter);
		}
		int searchIcon = R.drawable.r66_search;
		if (iconId == 0) {
			searchIcon = R.drawable.r66_search_offline;
		} else if (iconId == 1) {
			searchIcon = R.drawable.r66_search_online;
		}
		int clearIcon = (!asHint && !TextUtils.isEmpty(filter)) ? R.drawable.r66_clear : 0;
		if (UIUtils.IS_LTR_SCRIPT) {
			searchBox.setCompoundDrawablesWithIntrinsicBounds(searchIcon, 0, clearIcon, 0);
		} else {
			searchBox.setCompoundDrawablesWithIntrinsicBounds(clearIcon, 0, searchIcon, 0);
		}
		bar.addView(searchBox, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		actionBar.setCustomView(bar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
		return searchBox;
	}

	/**
	 * A text button for the action bar (see getActionBarButton users); its id is the button index.
	 */
	public RelativeLayout getActionBarButton(String label, int id) {
		Context context = getSupportActionBar() != null ? getSupportActionBar().getThemedContext() : this;
		RelativeLayout button = new RelativeLayout(context);
		button.setId(id);
		button.setClickable(true);
		int padding = dp(8);
		button.setPadding(padding, 0, padding, 0);
		TextView text = new TextView(context);
		text.setText(label);
		text.setSingleLine(true);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		button.addView(text, lp);
		return button;
	}

	public void addTopButtonsToActionBar(LinearLayout buttons) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && buttons != null) {
			actionBar.setCustomView(buttons, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
			setActionBarDisplayOption();
		}
	}

	/**
	 * Title, the engine's top and right buttons and its switch button, all in the action bar. With
	 * a directions bar below it, there is no title and the buttons share the bar's width.
	 */
	public void addTopButtonsToActionBar(CachedViewData data, boolean hasDirectionsBar) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null || data == null) {
			return;
		}
		LinearLayout bar = newActionBarLayout(actionBar);
		if (!hasDirectionsBar) {
			TextView title = new TextView(actionBar.getThemedContext());
			title.setText(data.getTitle());
			title.setSingleLine(true);
			title.setEllipsize(TextUtils.TruncateAt.END);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		final int[] positions = { EButtonsPosition.EBPTop.ordinal(), EButtonsPosition.EBPRight.ordinal() };
		for (int position : positions) {
			if (Boolean.TRUE.equals(data.hasButtons(position))) {
				Integer count = data.getButtonsCount(position);
				addTopButtonsToView(bar, data, position, count != null ? count.intValue() : 0);
			}
		}
		if (Boolean.TRUE.equals(data.hasSwitchButton())) {
			final CachedViewData switchData = data;
			TextView switchButton = newBarButton(actionBar.getThemedContext());
			switchButton.setTag(TOP_SWITCH_TAG);
			switchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchData.onPushSwitchButton();
				}
			});
			bar.addView(switchButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		actionBar.setCustomView(bar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
		updateActionSwitch(data);
		updateTopButtonsAlignment(data, hasDirectionsBar);
	}

	/**
	 * Adds count engine buttons of the given position (EButtonsPosition ordinal) to view. A tap
	 * goes to the view data as onPushButton(position, index).
	 */
	public void addTopButtonsToView(LinearLayout view, final CachedViewData data, final int position, int count) {
		if (view == null || data == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			final int index = i;
			TextView button = newBarButton(view.getContext());
			button.setTag(TOP_BUTTON_TAG + position + "." + index);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					data.onPushButton(position, index);
				}
			});
			view.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			showOnBarButton(button, data.getButtonLabel(position, index), data.getButtonIcon(position, index),
					!Boolean.FALSE.equals(data.isButtonEnabled(position, index)));
			button.setSelected(Boolean.TRUE.equals(data.isButtonSelected(position, index)));
		}
	}

	public void updateTopButton(CachedViewData data, int position, int buttonIndex) {
		View customView = getActionBarCustomView();
		if (customView == null || data == null) {
			return;
		}
		View view = customView.findViewWithTag(TOP_BUTTON_TAG + position + "." + buttonIndex);
		if (view instanceof TextView) {
			showOnBarButton((TextView) view, data.getButtonLabel(position, buttonIndex), data.getButtonIcon(position, buttonIndex),
					!Boolean.FALSE.equals(data.isButtonEnabled(position, buttonIndex)));
			view.setSelected(Boolean.TRUE.equals(data.isButtonSelected(position, buttonIndex)));
		}
	}

	public void updateAllTopButtons(CachedViewData data, int position) {
		if (data == null) {
			return;
		}
		Integer count = data.getButtonsCount(position);
		for (int i = 0; count != null && i < count.intValue(); i++) {
			updateTopButton(data, position, i);
		}
	}

	public void updateActionSwitch(CachedViewData data) {
		View customView = getActionBarCustomView();
		if (customView == null || data == null) {
			return;
		}
		View view = customView.findViewWithTag(TOP_SWITCH_TAG);
		if (view instanceof TextView) {
			boolean state = Boolean.TRUE.equals(data.getSwitchButtonState());
			showOnBarButton((TextView) view, null, data.getSwitchButtonIconForState(state), true);
			view.setSelected(state);
		}
	}

	/**
	 * Justified: the top buttons share the bar's width. Otherwise they take their own width.
	 */
	public void updateTopButtonsAlignment(CachedViewData data, boolean justify) {
		View customView = getActionBarCustomView();
		if (!(customView instanceof ViewGroup)) {
			return;
		}
		ViewGroup bar = (ViewGroup) customView;
		for (int i = 0; i < bar.getChildCount(); i++) {
			View child = bar.getChildAt(i);
			if (child.getTag() instanceof String && ((String) child.getTag()).startsWith(TOP_BUTTON_TAG)) {
				child.setLayoutParams(justify
						? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1)
						: new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private View getActionBarCustomView() {
		return getSupportActionBar() != null ? getSupportActionBar().getCustomView() : null;
	}

	private LinearLayout newActionBarLayout(ActionBar actionBar) {
		LinearLayout bar = new LinearLayout(actionBar.getThemedContext());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		return bar;
	}

	private TextView newBarButton(Context context) {
		TextView button = new TextView(context);
		button.setGravity(Gravity.CENTER);
		button.setSingleLine(true);
		button.setClickable(true);
		button.setMinWidth(getResources().getDimensionPixelSize(R.dimen.r66_actionItemDirectionWidth));
		int padding = dp(8);
		button.setPadding(padding, 0, padding, 0);
		return button;
	}

	/**
	 * An icon is shown alone (the label becomes its description); without an icon the label is shown.
	 */
	private void showOnBarButton(TextView button, String label, Bitmap icon, boolean enabled) {
		if (icon != null) {
			button.setText(null);
			button.setContentDescription(label);
			button.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), icon), null, null);
		} else {
			button.setText(label);
			button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		button.setEnabled(enabled);
		button.setAlpha(enabled ? 1.0f : 0.4f);
	}

	private void actionBarDataChanged() {
		if (getApplicationState() == EApplicationState.EASNormal) {
			setActionBarVisibility(R66ActionBarData.getInstance().isActionBarEnabled());
		}
	}

	/**
	 * Shows the engine's search bar or toolbar (R66ActionBarData items): left buttons, the search
	 * field, then the other buttons. Taps, a tap on the field and typed text go to the data's
	 * listener, which hands them to SearchBarData / ToolBarData.
	 */
	private void buildActionBarFromData(ActionBar actionBar) {
		final R66ActionBarData data = R66ActionBarData.getInstance();
		final R66ActionBarListener listener = data.getR66ActionBarListener();
		LinearLayout bar = newActionBarLayout(actionBar);
		int leftItems = 0;
		for (int i = 0; i < data.getActionBarItemsCount(); i++) {
			final ActionBarItem item = data.getActionBarItem(i);
			if (item == null || item.getActionBarItemType() == ActionBarItem.ActionBarItemType.NAVIGATION) {
				continue;
			}
			if (item.getActionBarItemType() == ActionBarItem.ActionBarItemType.SEARCH) {
				final EditText search = new EditText(actionBar.getThemedContext());
				search.setTag(item);
				search.setSingleLine(true);
				search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				showSearchItemLabel(search, item);
				Bitmap filterIcon = data.getSearchBarFilterIcon();
				if (filterIcon != null) {
					search.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), filterIcon), null, null, null);
				}
				search.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							listener.onActionBarSearchClicked();
						}
						return false;
					}
				});
				search.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void afterTextChanged(Editable s) {
						if (!settingSearchText) {
							listener.onActionItemValueChanged(s.toString());
						}
					}
				});
				bar.addView(search, leftItems, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			} else {
				TextView button = newBarButton(actionBar.getThemedContext());
				button.setTag(item);
				showOnBarButton(button, item.getActionBarItemLabel(), item.getActionBarItemIcon(), item.isActionBarItemEnabled());
				button.setSelected(item.isActionBarItemHighlighted());
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onActionBarItemClicked(item.getActionBarItemId(), item.getActionBarItemBarType(), item.getViewId());
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				if (item.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP_LEFT) {
					bar.addView(button, leftItems++, lp);
				} else {
					bar.addView(button, lp);
				}
			}
		}
		actionBar.setCustomView(bar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * Refreshes the view of one changed item in place, so that the search field being typed in is
	 * kept (the engine echoes each typed value back as an update).
	 */
	private void updateActionBarItemView(ActionBarItem item) {
		View customView = getActionBarCustomView();
		View view = (customView != null && item != null) ? customView.findViewWithTag(item) : null;
		if (view instanceof EditText) {
			if (!view.hasFocus()) {
				showSearchItemLabel((EditText) view, item);
			}
		} else if (view instanceof TextView) {
			showOnBarButton((TextView) view, item.getActionBarItemLabel(), item.getActionBarItemIcon(), item.isActionBarItemEnabled());
			view.setSelected(item.isActionBarItemHighlighted());
		} else {
			actionBarDataChanged();
		}
	}

	private void showSearchItemLabel(EditText search, ActionBarItem item) {
		settingSearchText = true;
		if (item.isActionBarItemLabelAsHint()) {
			search.setText(null);
			search.setHint(item.getActionBarItemLabel());
		} else {
			search.setText(item.getActionBarItemLabel());
		}
		settingSearchText = false;
	}

	//*******************************************************************************************************************************
	// *********************************************          Progress and dialogs            *************************************
	//*******************************************************************************************************************************

	/**
	 * An indeterminate progress bar centred over the content.
	 */
	public void setProgressViewVisibility(boolean visible) {
		if (visible) {
			if (progressView == null) {
				progressView = new ProgressBar(this);
				progressView.setIndeterminate(true);
			}
			// setContentView empties the content frame, so the view is added again when needed.
			if (progressView.getParent() == null) {
				ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
				if (content == null) {
					return;
				}
				content.addView(progressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}
			progressView.setVisibility(View.VISIBLE);
			progressView.bringToFront();
		} else if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
	}

	public boolean isProgressViewVisible() {
		return progressView != null && progressView.getParent() != null && progressView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows the screen's progress dialog (R66Activity's dialog control) with the given text; a
	 * cancel listener makes it cancelable.
	 */
	public void showIndeterminateProgress(int messageResId, DialogInterface.OnCancelListener onCancelListener) {
		if (this instanceof IDlgProgressControl) {
			IDlgProgressControl control = (IDlgProgressControl) this;
			control.setDlgProgresOnCancel(onCancelListener);
			control.setDlgProgressText(getString(messageResId));
			control.setDlgProgressIndeterminate(true);
			control.setDlgProgressVisibility(true);
		}
	}

	public View getSimpleDialogView(int messageResId) {
		TextView text = new TextView(this);
		text.setText(messageResId);
		int padding = dp(16);
		text.setPadding(padding, padding, padding, padding);
		return text;
	}

	//*******************************************************************************************************************************
	// *************************************************          Keyboard            ***********************************************
	//*******************************************************************************************************************************

	public void forceSoftKeyboard(View view) {
		setSoftInputState(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		if (view != null) {
			view.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			}
		}
	}

	public void hideKeyboard(View view) {
		setSoftInputState(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	public void setKeyboardVisibilityState(View view) {
		setKeyboardVisibilityState(view, getResources().getConfiguration());
	}

	/**
	 * Where the keyboard would cover the screen (landscape on a small screen) it is hidden;
	 * elsewhere it is left as the user had it.
	 */
	public void setKeyboardVisibilityState(View view, Configuration configuration) {
		if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !desiredScreenSize()) {
			hideKeyboard(view);
		} else {
			setSoftInputState(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		}
	}

	public void setFieldImeOptions(EditText field) {
		if (field != null) {
			field.setImeOptions(field.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
		}
	}

	private void setSoftInputState(int state) {
		int mode = getWindow().getAttributes().softInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
		getWindow().setSoftInputMode(mode | state);
	}

	//*******************************************************************************************************************************
	// **********************************************          Screen and window            ****************************************
	//*******************************************************************************************************************************

	/**
	 * A large (tablet-size) screen, where the keyboard leaves room for the content.
	 */
	public boolean desiredScreenSize() {
		int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean desiredScreenOrientationAndSize() {
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE || desiredScreenSize();
	}

	public int getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public int getScreenHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * The device's natural orientation (Configuration.ORIENTATION_*) as stored by the map at start up.
	 */
	public int getNaturalDeviceOrientation() {
		return R66Application.getInstance().getNaturalDeviceOrientation();
	}

	public void executeFullScreenMode(boolean fullScreen) {
		if (fullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public boolean getFullScreenMode() {
		return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/**
	 * { brightness mode (Settings.System.SCREEN_BRIGHTNESS_MODE), brightness level 0..255 }.
	 */
	public int[] getScreenBrightnessStatus() {
		return new int[] {
				Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL),
				Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) };
	}

	/**
	 * Sets this window's brightness to level (0..255, a negative level returns to the system
	 * brightness), moving there over animationTime seconds.
	 */
	public void setScreenBrightness(int level, float animationTime) {
		final float target = level < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.min(level, 255) / 255.0f;
		float current = getWindow().getAttributes().screenBrightness;
		if (current < 0) {
			current = getScreenBrightnessStatus()[1] / 255.0f;
		}
		if (animationTime <= 0 || target < 0) {
			applyScreenBrightness(target);
			return;
		}
		ValueAnimator animator = ValueAnimator.ofFloat(current, target);
		animator.setDuration((long) (animationTime * 1000));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyScreenBrightness((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void applyScreenBrightness(float brightness) {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.screenBrightness = brightness;
		getWindow().setAttributes(attrs);
	}

	public static float getCurrentFontScale() {
		return currentFontScale;
	}

	protected void setCurrentFontScale(float fontScale) {
		currentFontScale = fontScale;
	}

	public static boolean getForceShowWhenLocked() {
		return forceShowWhenLocked;
	}

	protected void setForceShowWhenLocked(boolean force) {
		forceShowWhenLocked = force;
	}

	public EApplicationState getApplicationState() {
		return applicationState;
	}

	protected void setApplicationState(EApplicationState state) {
		applicationState = state;
	}

	//*******************************************************************************************************************************
	// *********************************************          Runtime permissions            ****************************************
	//*******************************************************************************************************************************

	public boolean checkPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public void requestPermission(String permission, int requestCode) {
		ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
	}

	/**
	 * Request from the engine. The answer goes back through Native.sendPermissionRequestConfirmation.
	 */
	public void requestPermission(int permissionType) {
		String permission = getPermissionForType(permissionType);
		if (permission == null || checkPermission(permission)) {
			Native.sendPermissionRequestConfirmation(permission != null, permissionType);
			return;
		}
		enginePermissionRequests.add(permissionType);
		requestPermission(permission, permissionType);
	}

	/**
	 * 1 when granted, 0 otherwise (also for a type unknown here).
	 */
	public int GetPermissionStatus(int permissionType) {
		String permission = getPermissionForType(permissionType);
		return (permission != null && checkPermission(permission)) ? 1 : 0;
	}

	private static String getPermissionForType(int permissionType) {
		switch (permissionType) {
		case PERMISSION_TYPE_STORAGE:
			return Manifest.permission.WRITE_EXTERNAL_STORAGE;
		case PERMISSION_TYPE_CONTACTS:
			return Manifest.permission.READ_CONTACTS;
		case PERMISSION_TYPE_ACCOUNTS:
			return Manifest.permission.GET_ACCOUNTS;
		default:
			return null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean granted = grantResults != null && grantResults.length > 0;
		for (int i = 0; granted && i < grantResults.length; i++) {
			granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
		}
		R66Log.debug(this, "R66ActionBarActivity.onRequestPermissionsResult(): requestCode = " + requestCode + ", granted = " + granted);

		if (enginePermissionRequests.remove(requestCode)) {
			Native.sendPermissionRequestConfirmation(granted, requestCode);
			return;
		}

		switch (requestCode) {
		case PERMISSION_TYPE_STORAGE:
			// Application.onCreate skipped this without the permission.
			if (granted) {
				AppUtils.init();
			}
			break;
		case PERMISSION_TYPE_CONTACTS:
			if (pendingPickContactIntent != null) {
				// The picked contact is handled again, now that it can be read.
				final Intent data = pendingPickContactIntent;
				pendingPickContactIntent = null;
				if (granted) {
					onActivityResult(R66Activity.PICK_CONTACT, RESULT_OK, data);
				} else {
					Native.createUnmanagedViewFailed(Native.UnmanagedViewType.EUVTContacts.ordinal());
				}
			}
			if (pendingContactDataField != null) {
				final ContactDataField contact = pendingContactDataField;
				pendingContactDataField = null;
				if (!granted || !ContactsUtil.startInsertContactActivity(this, 1, contact)) {
					Native.createUnmanagedViewFailed(pendingContactViewType);
				}
			}
			break;
		case PERMISSION_TYPE_ACCOUNTS:
			R66Activity.readGooglePlusAccountDetails(granted);
			break;
		default:
			break;
		}
	}

	public void setPendingPickContactIntent(Intent intent) {
		pendingPickContactIntent = intent;
	}

	public void setPendingContactDataField(int viewType, ContactDataField contact) {
		pendingContactViewType = viewType;
		pendingContactDataField = contact;
	}

	public void openApplicationSettingsPage() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
		startActivity(intent);
	}

	public void openDeviceSettingsPage() {
		startActivity(new Intent(Settings.ACTION_SETTINGS));
	}

	//*******************************************************************************************************************************
	// *********************************************          Social networks            ********************************************
	//*******************************************************************************************************************************

	public static boolean isSocialNetworkRequestInProgress() {
		return socialNetworkRequestInProgress;
	}

	/**
	 * Sign-in for the engine; every path ends in Native.sendSocialNetworkConfirmation. Facebook has
	 * no SDK in this build and e-mail has no sign-in here, so both are answered "no" at once.
	 */
	public void requestSocialNetworkConfirmation(AppUtils.SocialNetworkType type, boolean forceSignIn) {
		R66Log.debug(this, "R66ActionBarActivity.requestSocialNetworkConfirmation(): type = " + type + ", forceSignIn = " + forceSignIn);
		if (type == AppUtils.SocialNetworkType.ESNTTwitter) {
			startSocialNetworkRequest(type);
			twitterLogIn(forceSignIn);
		} else if (type == AppUtils.SocialNetworkType.ESNTGooglePlus) {
			// Without Google+ support GooglePlus.isFeatureSupported, checked there, answers "no" itself.
			startSocialNetworkRequest(type);
			R66Activity.requestGooglePlusAuthorization(forceSignIn);
		} else {
			Native.sendSocialNetworkConfirmation(false, type, "", "", "", "");
		}
	}

	/**
	 * The request counts as in progress until the network's confirmation reaches Native.
	 */
	private static void startSocialNetworkRequest(final AppUtils.SocialNetworkType type) {
		socialNetworkRequestInProgress = true;
		Native.addSocialNetworkListener(new ISocialNetworkListener() {
			public AppUtils.SocialNetworkType getType() {
				return type;
			}

			public void onSocialNetworkConfirmation(boolean isAuthorized, String statusID) {
				socialNetworkRequestInProgress = false;
			}
		});
	}

	public void twitterLogIn(boolean forceLogIn) {
		TwitterManager manager = getTwitterManager();
		if (forceLogIn) {
			manager.resetAccessToken();
		}
		if (manager.hasAccessToken()) {
			// On success the manager confirms to the engine; on failure it comes back here to sign in.
			manager.verifyTwitterCredentials();
		} else {
			manager.authorize();
		}
	}

	private TwitterManager getTwitterManager() {
		if (twitterManager == null) {
			final TwitterManager manager = new TwitterManager(this, TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
			manager.setListener(new TwitterManager.TwDialogListener() {
				public void onComplete(String value) {
					Native.sendSocialNetworkConfirmation(true, AppUtils.SocialNetworkType.ESNTTwitter,
							manager.getUserName(), manager.getUserNickName(), manager.getUserId(), manager.getEmail());
					if (manager.statusUpdatePostponed()) {
						manager.updatePostponedStatus();
					}
				}

				public void onError(String value) {
					R66Log.debug(R66ActionBarActivity.class, "R66ActionBarActivity: Twitter sign-in failed: " + value);
					Native.sendSocialNetworkConfirmation(false, AppUtils.SocialNetworkType.ESNTTwitter, "", "", "", "");
				}
			});
			twitterManager = manager;
		}
		return twitterManager;
	}

	public void postSocialNetworkMessage(AppUtils.SocialNetworkType type, String message) {
		if (type == AppUtils.SocialNetworkType.ESNTTwitter) {
			// Without valid credentials the message is kept, the user signs in and it is posted then.
			getTwitterManager().verifyAndUpdateStatus(message);
		} else if (type == AppUtils.SocialNetworkType.ESNTFacebook) {
			postOnFacebook(null, message, null, null);
		} else {
			R66Log.warn(this, "R66ActionBarActivity.postSocialNetworkMessage(): nothing posts to " + type);
		}
	}

	/**
	 * Without a Facebook SDK the text (and the link) is handed to the Facebook app, when installed.
	 */
	public void postOnFacebook(String subject, String message, String imgURL, String appURL) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage("com.facebook.katana");
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		intent.putExtra(Intent.EXTRA_TEXT, appURL != null ? message + " " + appURL : message);
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			R66Log.warn(this, "R66ActionBarActivity.postOnFacebook(): the Facebook app is not installed");
		}
	}

	/**
	 * E-mail and Google+ read the account's address with GET_ACCOUNTS; Twitter gives it with the
	 * signed-in user; Facebook has no SDK here.
	 */
	public boolean isEmailPermissionGranted(AppUtils.SocialNetworkType type) {
		if (type == AppUtils.SocialNetworkType.ESNTEmail || type == AppUtils.SocialNetworkType.ESNTGooglePlus) {
			return checkPermission(Manifest.permission.GET_ACCOUNTS);
		}
		if (type == AppUtils.SocialNetworkType.ESNTTwitter) {
			return twitterManager != null && !TextUtils.isEmpty(twitterManager.getEmail());
		}
		return false;
	}

	public void promptForEmailPermission(AppUtils.SocialNetworkType type) {
		if (type == AppUtils.SocialNetworkType.ESNTEmail || type == AppUtils.SocialNetworkType.ESNTGooglePlus) {
			requestPermission(PERMISSION_TYPE_ACCOUNTS);
		} else if (type == AppUtils.SocialNetworkType.ESNTTwitter) {
			twitterLogIn(true);
		} else {
			R66Log.warn(this, "R66ActionBarActivity.promptForEmailPermission(): no e-mail permission for " + type);
		}
	}
}
