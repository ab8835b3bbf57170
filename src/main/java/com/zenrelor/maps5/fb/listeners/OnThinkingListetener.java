/*
 * Adds a progress callback to the error callbacks it extends.
 */
package com.zenrelor.maps5.fb.listeners;

public interface OnThinkingListetener extends OnErrorListener
{
    public void onThinking();
}
