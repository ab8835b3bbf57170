package com.zenrelor.maps5.fb.listeners;

/**
 * Error callbacks for Facebook operations. onException carries the cause, while onFail has only a
 * reason string.
 */
public interface OnErrorListener
{
    /**
     * Called when an error prevents the Facebook operation from completing
     * successfully.
     *
     * @param throwable The exception that caused the error.
     */
    public void onException(Throwable throwable);

    /**
     * Called when a no exception error prevents the Facebook operation from
     * completing successfully.
     *
     */
    public void onFail(String reason);
}
