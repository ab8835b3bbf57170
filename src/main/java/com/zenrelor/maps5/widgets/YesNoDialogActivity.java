/*
 * Shows yes/no questions one at a time and reports each answer to the listener that asked it. The
 * static showDialog makes the first request current and starts this activity from the top
 * activity. Later requests wait in pendingDialogs. onCreate builds an AlertDialog from the current
 * data. A button click or a cancel passes the answer to the listener, and then
 * currentDialogFinished shows the next queued question or finishes the activity. The queue state
 * is static, so every instance shares it.
 */
package com.zenrelor.maps5.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;

import java.io.Serializable;
import java.util.ArrayList;

public class YesNoDialogActivity extends R66Activity implements DialogInterface.OnClickListener {

    private static final String CURRENT_DLG = "CURRENT_DLG";
    private static final String PENDING_DLG = "PENDING_DLG";
    private Dialog dialog;
    /**
     * This is set before the activity starts and cleared once the question is answered. Null means
     * no question is showing, so the next static showDialog call starts the activity.
     */
    private static DialogData currentDialogData;
    private static ArrayList<DialogData> pendingDialogs = new ArrayList<DialogData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the pending queue goes into the bundle, so a recreated activity that has no current
        // data finishes at once.
        if (currentDialogData == null) {
            R66Log.error(this, "No dialog data");
            this.finish();
        } else {
            showDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PENDING_DLG, pendingDialogs);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Replaces the static queue with the copy saved in onSaveInstanceState.
        pendingDialogs = (ArrayList<YesNoDialogActivity.DialogData>) savedInstanceState.getSerializable(PENDING_DLG);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void showDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialog = dialogBuilder.setTitle(currentDialogData.getTitle())
                .setMessage(currentDialogData.getMessage())
                .setPositiveButton(R.string.eStrYes, this)
                .setNegativeButton(R.string.eStrNo, this)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // A back press or other cancel counts as a No answer, so the listener
                        // still gets a reply and the queue moves on.
                        YesNoDialogActivity.this.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
                    }
                })
                .create();
        dialog.show();
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
        final Listener listener = currentDialogData.getListener();
        // Only the positive button gives true; the BUTTON_NEGATIVE sent by the cancel listener
        // gives false.
        listener.onClick(which == DialogInterface.BUTTON_POSITIVE);
        currentDialogFinished();
    }

    private void currentDialogFinished() {
        currentDialogData = null;
        if (pendingDialogs.size() > 0) {
            // Takes the oldest request first, so questions appear in the order they were posted,
            // and reuses this activity instead of starting another.
            currentDialogData = pendingDialogs.remove(0);
            showDialog();
        } else {
            this.finish();
        }
    }

    /**
     * Synchronized so that two callers of this method cannot both see a null current question and
     * start the activity twice.
     */
    public static synchronized void showDialog(String title, String message, Listener listener) {
        if (currentDialogData == null) {
            Intent intent = new Intent(R66Application.getInstance(), YesNoDialogActivity.class);
            currentDialogData = new DialogData(title, message, listener);
            Native.getTopActivity().startActivity(intent);
        } else {
            pendingDialogs.add(new DialogData(title, message, listener));
        }
    }

    public interface Listener extends Serializable {
        void onClick(boolean isYes);
    }

    @Override
    public boolean isThemable() {
        return false;
    }

    private static class DialogData implements Serializable {
        private String title, message;
        private Listener listener;

        private DialogData(String title, String message, Listener listener) {
            this.title = title;
            this.message = message;
            this.listener = listener;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public Listener getListener() {
            return listener;
        }
    }
}
