/*
 * Shows a license purchase screen whose title, icon, texts, price and button label are all read
 * from the engine through a GenericLicensesBuyData. createView builds and displays the launch
 * Intent on the UI thread. onCreate fills the layout only when storage and engine are ready, binds
 * the data to this activity and forwards buy-button presses to the engine. Back, Menu and Search
 * key releases are offered to the engine before default handling, and onDestroy unbinds the data
 * and reports the close.
 */
package com.zenrelor.maps5.mvc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.widgets.PriceBuyButton;

public class GenericLicensesBuyActivity extends R66GenericActivity {
	GenericLicensesBuyData data;
	boolean toogle = true;
	private PriceBuyButton priceBtn;
	private PriceBuyButton buyBtn;

	/**
	 * Runs the launch directly when already on the UI handler's thread and posts it otherwise, so
	 * the Intent is always built and displayed on that thread.
	 */
	private static void createView(final long activityId, final long viewId) {
		Runnable r = new Runnable() {

			public void run() {
				Intent intent = new Intent(Native.getTopActivity(), GenericLicensesBuyActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The serialized data object goes under the same key onCreate reads it back from.
				intent.putExtra("r66" + ".viewId", new GenericLicensesBuyData(viewId));
				intent.putExtra("r66" + ".activityId", activityId);
				GenericViewsManager.getInstance().display(intent);
			}
		};
		Handler uiHandler = R66Application.getInstance().getUIHandler();
		if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
			r.run();
		} else {
			uiHandler.post(r);
		}

	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// If either check fails, no content is set and data stays null, so key handling and
		// onDestroy make no engine calls.
		if (R66Application.isSdCardPresent() && R66Application.getInstance().isEngineInitialized()) {
			setContentView(R.layout.buy_licenses_screen);
			Bundle extras = getIntent().getExtras();
			data = (GenericLicensesBuyData) extras.get("r66" + ".viewId");
			if (data != null) {
				// Stores this activity in the data's static field, letting
				// releaseGenericLicensesBuy finish it later.
				data.setActivity(this);
				long activityId = getIntent().getLongExtra("r66" + ".activityId", -1);
				addActivityToStack(activityId, this);
				setTitle(data.getTitle());
				// One size is used for both width and height, so the icon is requested square.
				int iconResId = UIUtils.IconSizes.headerContentImage.size;
				((ImageView) findViewById(R.id.icon_licenses_type)).setImageBitmap(data.getIcon(iconResId, iconResId));
				((TextView) findViewById(R.id.licenseName)).setText(data.getName());
				((TextView) findViewById(R.id.licenseType)).setText(data.getSummary());
				TextView descriptionText = (TextView) findViewById(R.id.descriptionText);
				// The view's default colour is passed to getParagraph for paragraphs whose engine
				// colour is 0.
				int defaultTextColor = descriptionText.getTextColors().getDefaultColor();
				SpannableStringBuilder sb = new SpannableStringBuilder();
				// Each paragraph comes back as an HTML fragment; all are joined and parsed once by
				// Html.fromHtml.
				for (int i = 0; i < data.getParagraphsCount(); i++) {
					sb.append(data.getParagraph(i, defaultTextColor));
				}
				System.out.println("~~~~START");
				System.out.println(sb);
				System.out.println("~~~~END");
				descriptionText.setText(Html.fromHtml(sb.toString()));
				// proper drawable
				int priceDrawableId = R.drawable.price_button;
				if (ThemeManager.areNightColorsSet()) {
					priceDrawableId = R.drawable.price_button_dark;
				}
				// The price button uses the day or night drawable and wraps its content; the buy
				// button has no drawable and fills the row width.
				priceBtn = new PriceBuyButton(this, getResources().getDrawable(priceDrawableId), data.getPrice(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
				buyBtn = new PriceBuyButton(this, null, data.getSubmitButtonLabel(), LinearLayout.LayoutParams.MATCH_PARENT, false);
				buyBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						data.didPushBuyButton();
					}
				});
				LinearLayout btnContainer = (LinearLayout) findViewById(R.id.buyButtonLayout);
				// Without the container neither button is added to the screen.
				if(btnContainer != null){
					btnContainer.addView(priceBtn);
					btnContainer.addView(buyBtn); 
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (data != null) {
			// The activity is unbound before the engine is told the view closed.
			data.setActivity(null);
			data.notifyCloseView();
		}
		removeActivityFromStack(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Each key code is offered to the engine only for its own button, and the first true
		// result short-circuits the rest.
		return (keyCode == KeyEvent.KEYCODE_BACK && onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal()))
				|| (keyCode == KeyEvent.KEYCODE_MENU && onHardwareButtonPressed(R66Activity.THardwareButton.EHBMenu.ordinal()))
				|| (keyCode == KeyEvent.KEYCODE_SEARCH && onHardwareButtonPressed(R66Activity.THardwareButton.EHBSearch.ordinal()))
				|| super.onKeyUp(keyCode, event);
	}

	/**
	 * Returns false when no data was loaded, so super.onKeyUp handles the key.
	 */
	private boolean onHardwareButtonPressed(int idx) {
		if (data != null) {
			return data.onHardwareButtonPressed(idx);
		}
		return false;
	}

	@Override
	public void buyItem(String itemId, boolean subscription) {
		R66Log.debug("GenericLicensesBuyActivity", String.format("itemId: %s, subscription: %b", itemId, subscription));
		// Progress is shown before the purchase is handed to the application.
		setProgressVisibilityState(true);
		getR66Application().buyItem(itemId, subscription);

	}

	@Override
	protected void setProgressVisibilityState(boolean isVisible) {
		setProgressViewVisibility(isVisible);
	}
}
