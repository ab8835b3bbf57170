/*
 * Form screen built on the generic activity, whose value-update callbacks are empty hooks. Adding
 * buttons fills a new horizontal LinearLayout with one action bar button per label in the form
 * data, all sharing one click listener, then passes the layout to addTopButtonsToActionBar.
 */
package com.zenrelor.maps5.mvc;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class R66GenericFormActivity extends R66GenericActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void didUpdateValue(int id, int rowIndex) {
	}

	public void didUpdateAllValues() {
	}
	
	  protected void addButtonsToActionBar(GenericFormData pData, View.OnClickListener onButtonClickListener) {
		  LinearLayout ll = new LinearLayout(this);
		  addButtonsToActionBar(pData, onButtonClickListener, ll);
		  addTopButtonsToActionBar(ll);
	  }
	  
	  private void addButtonsToActionBar(GenericFormData pData, View.OnClickListener onButtonClickListener, LinearLayout ll) {
		  // With null data, nothing is added, yet the caller still passes the empty layout on.
		  if (pData == null || ll == null)
			  return;
		  
			  int buttonsCount = pData.getButtonsCount();
			  RelativeLayout buttonLayout;
			  for (int i = 0; i < buttonsCount; ++i) {
				  // Buttons that come back null are skipped, so the layout can hold fewer than
				  // buttonsCount views.
				  buttonLayout = getActionBarButton(pData.getButtonLabel(i), i);
				  if (buttonLayout != null) {
					  buttonLayout.setOnClickListener(onButtonClickListener);
					  ll.addView(buttonLayout);
				  }
			  }
		  }
}
