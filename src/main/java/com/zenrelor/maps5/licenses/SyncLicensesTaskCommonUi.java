/*
 * Synchronizes license keys with the engine, once as a blocking start-up task and later as an
 * optional retry. Both paths share a static state object that tracks whether a sync is running,
 * whether one has succeeded and whether the start-up routine began one. The constructor installs
 * that state, so an instance must exist before the static method is used.
 */
package com.zenrelor.maps5.licenses;

import com.zenrelor.maps5.app.StartUpTask;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.R66Error;

public final class SyncLicensesTaskCommonUi extends StartUpTask
{

    public SyncLicensesTaskCommonUi()
    {
        super(false, "Common Ui - Synchronize licenses task");
        state = new SynchLicenseTaskState();
    }

    protected boolean runTask()
    {
        LicensesManager.IKeySynchronizationCallback callback = new LicensesManager.IKeySynchronizationCallback() {

            public void onKeySynchronizationCompleted(int result) {
                syncSuccessfull = result == R66Error.KNoError.intValue;
                if (syncSuccessfull)
                    state.setLicenseSynchronizationFinishedSuccesfully();
                else
                    state.setLicenseSynchronizationFinishedUnsuccesfully();
                // wakes up runTask, which waits on this callback
                synchronized (this) {

                    notify();
                }
            }

        };
        // Holding the callback's monitor while starting the sync means its notify cannot run until
        // wait releases the monitor, so a fast result is not missed.
        synchronized (callback) {
            state.setLicenseSynchronizationStarted(true);
            LicensesManager.getInstance().synchronizeLicenseKeys(callback);

            try {
                // If interrupted, the stack trace is printed and the method returns whatever
                // syncSuccessfull holds, false unless the callback already ran.
                callback.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return syncSuccessfull;
    }

    public static void doLicenseSynchronizationIfNeeded()
    {
        LicensesManager.IKeySynchronizationCallback callback = new LicensesManager.IKeySynchronizationCallback() {

            public void onKeySynchronizationCompleted(int result) {
                if (result == R66Error.KNoError.intValue) {
                    SyncLicensesTaskCommonUi.state.setLicenseSynchronizationFinishedSuccesfully();
                }
                else {
                    SyncLicensesTaskCommonUi.state.setLicenseSynchronizationFinishedUnsuccesfully();
                }
                R66Log.info(this, "Licenses Synchronization finished. Result code is : " + result);
            }

        };
        // Example: the start-up sync fails, leaving inProgress false, runnedInStartupRoutine true
        // and isDone false, so a retry starts. The retry passes false, so later calls do nothing
        // until a new start-up sync runs.
        if (state.shouldSynchLicences())
        {
            state.setLicenseSynchronizationStarted(false);
            LicensesManager.getInstance().synchronizeLicenseKeys(callback);
        }
    }

    /**
     * Written on the callback's thread and read by runTask after it wakes.
     */
    protected volatile boolean syncSuccessfull;
    private static SynchLicenseTaskState state = null;


    class SynchLicenseTaskState
    {

        public synchronized boolean shouldSynchLicences()
        {
            return !inProgress && runnedInStartupRoutine && !isDone;
        }

        public synchronized void setLicenseSynchronizationStarted( boolean runnedInStartupRoutine )
        {
            inProgress = true;
            this.runnedInStartupRoutine = runnedInStartupRoutine;
        }

        public synchronized void setLicenseSynchronizationFinishedSuccesfully()
        {
            isDone = true;
            inProgress = false;
        }

        public synchronized void setLicenseSynchronizationFinishedUnsuccesfully()
        {
            // Leaves isDone false so a retry is still allowed.
            inProgress = false;
        }

        private boolean runnedInStartupRoutine;
        private boolean isDone;
        private boolean inProgress;


    }

}
