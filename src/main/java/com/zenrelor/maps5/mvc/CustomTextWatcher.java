package com.zenrelor.maps5.mvc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * This class is a "TextWatcher" designed to have the following behavior: 1.
 * While text is changing, the latest char sequence is handed to a
 * TextChangeNotifier. 2. When char sequence in this TextWatcher has
 * stabilized, the data set in constructor is updated with char sequence value
 * via data.didChangeFieldValue(field.ordinal(), charSequence.toString());
 * After each text change data.setShouldChangeText(true) is called.
 * 
 */
class CustomTextWatcher implements TextWatcher, TextChangeNotifiable {
	private SearchAddressData data;
	private SearchAddressData.TAddressSearchField field;
	private TextChangeNotifier notifier;

	CustomTextWatcher(SearchAddressData data, SearchAddressData.TAddressSearchField field) {
		this.data = data;
		this.field = field;
	}

	// Interface TextWatcher
	@Override
	public void afterTextChanged(Editable editable) {
		if (data != null) {
			data.setShouldChangeText(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		// While a notifier is pending, later changes only update its sequence instead of starting
		// another one.
		if (data != null && data.shouldChangeText()) {

			if (notifier != null) {
				notifier.setCharSequence(charSequence);
			} else {
				notifier = new TextChangeNotifier(charSequence, this);
				notifier.start();
			}
		}
	}

	// Interface TextChangeNotifiable (used by TextChangeNotifier)
	@Override
	public void notifyTextChanged(CharSequence charSequence) {
		if (data != null) {
			// The field's ordinal tells data which address field the text belongs to.
			data.didChangeFieldValue(field.ordinal(), charSequence.toString());
		}
		// Clearing the notifier lets the next text change start a new TextChangeNotifier.
		notifier = null;
	}
} // end class CustomTextWatcher
