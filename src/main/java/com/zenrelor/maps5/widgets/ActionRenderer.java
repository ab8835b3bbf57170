/*
 * Builds and fills list row views for ActionListOption and LicenseOption. Action rows reuse a
 * passed view when there is one and otherwise inflate list_item_icon. Their label color comes from
 * theme attributes resolved into a shared TypedValue, and disabled rows get a hint color and a
 * grayscale icon. License rows inflate a fresh licenses_catalog_item view on each call.
 */
package com.zenrelor.maps5.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.licenses.LicenseOption;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.util.UIUtils;

public class ActionRenderer {

	private Context context;
	private LayoutInflater inflater;
	TypedValue value = new TypedValue();
	Resources.Theme theme;
	private final boolean isForDialog;

	public ActionRenderer(Context context) {
        this(context, false);
    }
	
	public ActionRenderer(Context context, boolean isForDialog) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		theme = context.getTheme();
		this.isForDialog=isForDialog;
	}

	public View render(ActionListOption option, View packedView) {
		View v = packedView;
		if (v == null) {
			v = inflater.inflate(R.layout.list_item_icon, null);
			// Extra left padding is added only on fresh inflation, so a recycled view is not
			// padded again each time it is reused.
			v.setPadding(v.getPaddingLeft() + 4, 0, 0, 0);
		} 
		TextView optionName = (TextView) v.findViewById(R.id.bb_option_name);
		optionName.setText(option.getLabel());
		setTextColor(option.isEnabled(), optionName);

		ImageView optionImg = (ImageView) v.findViewById(R.id.bb_option_img);
		Bitmap bb = option.getIcon().createBitmap();
		// Grayscale conversion is skipped when the icon yields no bitmap; setImageBitmap then
		// receives null.
		if (!option.isEnabled() && bb != null) {
			bb = UIUtils.convertToGrayscaleBitmap(bb);
		}
		optionImg.setImageBitmap(bb);
		return v;
	}

	public View render(LicenseOption option, View packedView) {
		View v = inflater.inflate(R.layout.licenses_catalog_item, null);
		ImageView licensesIcon=(ImageView) v.findViewById(R.id.license_option_img);
		licensesIcon.setImageBitmap(option.getIcon().createBitmap());
		licensesIcon.setPadding(4, 0, 0,0);
		TextView extraName = (TextView) v.findViewById(R.id.license_option_name);
		extraName.setText(option.getLabel());
		ImageView warning = (ImageView) v.findViewById(R.id.license_warning_image);
		warning.setImageBitmap(option.getExpiringIcon());
		return v;
	}

	private final void setTextColor(boolean isEnabled, TextView optionName) {
		int colorID;
		if (isEnabled) {
			// Enabled rows in a dialog under night colors use textColorPrimaryInverse, other
			// enabled rows use textColorPrimary, and disabled rows use textColorHint.
			if(isForDialog && ThemeManager.areNightColorsSet()) colorID=android.R.attr.textColorPrimaryInverse;
            else colorID=android.R.attr.textColorPrimary;
		}
		else colorID = android.R.attr.textColorHint;
		// value is a field overwritten on each call. A missing color resource is logged, and the
		// TextView keeps its previous color.
		theme.resolveAttribute(colorID, value, true);
		try {
			optionName.setTextColor(context.getResources().getColor(
					value.resourceId));
		} catch (Resources.NotFoundException ex) {
			R66Log.error(this, "Text color not found", ex);
		}
	}

}
