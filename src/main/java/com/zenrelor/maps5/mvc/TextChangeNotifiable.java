/*
 * Callback that receives changed text, which TextChangeNotifier delivers after a delay.
 */
package com.zenrelor.maps5.mvc;

interface TextChangeNotifiable {

    void notifyTextChanged(CharSequence charSequence);

}
