/*
 * Screen that shows app and device information for one engine view, whose id comes from the
 * launching intent's extras. onCreate returns early, with no layout and no data, when the engine
 * is not initialized. Otherwise it registers the screen with the activity stack and with
 * AboutViewData, and fills each text view that exists. Taps on the licenses and email text become
 * engine notifications, and a device id line is appended. onDestroy undoes the registration and
 * may tell the engine that the view closed.
 */
package com.zenrelor.maps5.mvc;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.util.UIUtils;

public class AboutActivity extends R66GenericActivity {
	
	private AboutViewData data;
	
	private LinearLayout infoContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // After this early return data stays null, which is why onDestroy checks it.
        if (!R66Application.getInstance().isEngineInitialized()) {
            return;
        }

		setContentView(R.layout.about_view);
		
		// Both extras are the ones AboutViewData.createView puts on the intent.
		data = new AboutViewData(getIntent().getExtras().getLong("r66.viewId"));
		long activityId = getIntent().getExtras().getLong("r66.activityId");
		addActivityToStack(activityId, this);
		// Put in a static map so AboutViewData's static helpers can find this screen by its view
		// id.
		data.registerAboutActivity(this);
		
		addTitleToActionBar(data.getTitle());

		TextView aboutTextAppName = (TextView) this.findViewById(R.id.about_text_app_name);
		// Each field is null-checked, so a layout without that view is skipped rather than
		// failing.
		if (aboutTextAppName != null) {
			aboutTextAppName.setText(this.data.getAppName());
			aboutTextAppName.setTypeface(null, Typeface.BOLD);
		}
		
		TextView aboutTextAppVersion = (TextView) this.findViewById(R.id.about_text_app_version);
		if (aboutTextAppVersion != null) {
			aboutTextAppVersion.setText(this.data.getAppVersion());
		}
		
		TextView aboutTextMapVersion = (TextView) this.findViewById(R.id.about_text_map_version);
		if (aboutTextMapVersion != null) {
			aboutTextMapVersion.setText(this.data.getMapVersion());
		}

		TextView aboutTextAppCopyright = (TextView) this.findViewById(R.id.about_text_app_copyright);
		if (aboutTextAppCopyright != null) {
			aboutTextAppCopyright.setText(this.data.getCopyrightNotice());
		}
		
		TextView aboutTextContactHint = (TextView) this.findViewById(R.id.about_text_contact_hint);
		if (aboutTextContactHint != null) {
			aboutTextContactHint.setText(this.data.getSupportEmailHint());
		}
		
		TextView thirdPartyLicensesText = (TextView) this.findViewById(R.id.about_text_third_party_licenses);
		if (thirdPartyLicensesText != null) {
			thirdPartyLicensesText.setText(this.data.getThirdPartyLicensesText());
			thirdPartyLicensesText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AboutActivity.this.data != null) {
						AboutActivity.this.data.notifyTapThirdPartyLicenses();
					}
				}
			});
		}
		
		TextView supportEmail = (TextView) this.findViewById(R.id.about_text_contact_email);
		if (supportEmail != null) {
			supportEmail.setText(this.data.getSupportEmail());
			supportEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AboutActivity.this.data != null) {
						AboutActivity.this.data.notifyTapSupportEmail();
					}
				}
			});
		}
		
		infoContainer = (LinearLayout) findViewById(R.id.about_app_info_container);
        // Device id name and value are joined by a single space into one line.
        addInfoField(data.getDeviceIdName() + " " +  data.getDeviceIdValue());
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (data != null) {
            // The screen is removed from the map before the engine may be told the view closed.
            data.unregisterAboutActivity(data.getViewId());
            // The engine is told only when the base class's notifyCloseView() returns true.
            if (notifyCloseView()) {
                data.notifyCloseView();
            }
        }
        // The screen leaves the stack even when onCreate returned early.
        removeActivityFromStack(this);
    }

    private void addInfoField(final String info) {
		TextView infoField = getInfoField();
		infoField.setText(info);
		infoContainer.addView(infoField);
	}

    /**
     * Same as the string overload, but the text comes from a string resource id.
     */
    private void addInfoField(int infoID) {
		TextView infoField = getInfoField();
		infoField.setText(infoID);
		infoContainer.addView(infoField);
	}

    /**
     * Each info line is a new TextView with shared centred params and the TextMedium style.
     */
    private TextView getInfoField() {
		TextView infoField = new TextView(this);
		infoField.setLayoutParams(getInfoLayoutParams());
		infoField.setTextAppearance(this, R.style.TextMedium);
		return infoField;
	}
    
    private LinearLayout.LayoutParams getInfoLayoutParams() {
    	LinearLayout.LayoutParams params = 
    			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	params.gravity = Gravity.CENTER_HORIZONTAL;
        // The bottom margin spaces out stacked info lines by the default padding.
        params.bottomMargin = UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding);
        return params;
    }

}
