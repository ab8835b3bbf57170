package com.zenrelor.maps5.update2.model;

import com.zenrelor.maps5.util.IProgressListener;

public interface IUpdateJob {

    /**
     * Synchronous download job responsible to produce {@link java.io.File} with the desired content and to send progress
     * notifications.
     *
     * @param progressListener listener for the download progress.
     */
    void execute(IProgressListener progressListener);

    /**
     * Cancel the job. If execution was not started method has no effect.
     */
    void cancel();

    /**
     * @return the progress in percentages.
     */
    int getProgress();

}
