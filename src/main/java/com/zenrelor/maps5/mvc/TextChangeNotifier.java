/*
 * Hands a char sequence to a TextChangeNotifiable 100 milliseconds after start() posts this
 * runnable on the application's UI handler.
 */
package com.zenrelor.maps5.mvc;

import com.zenrelor.maps5.app.R66Application;

class TextChangeNotifier implements Runnable {

    private CharSequence charSequence;
    private TextChangeNotifiable notifiable;

    TextChangeNotifier(CharSequence inCharSequence, TextChangeNotifiable notifiable) {
        this.charSequence = inCharSequence;
        this.notifiable = notifiable;
    }

    public void setCharSequence(CharSequence inCharSequence) {
        this.charSequence = inCharSequence;
    }

    @Override
    public void run() {
        // The field is read when the runnable fires, so a sequence passed to setCharSequence
        // before then is the one delivered.
        notifiable.notifyTextChanged(charSequence);
    }

    public void start() {
        R66Application.getInstance().getUIHandler().postDelayed(this, 100L);
    }
}
