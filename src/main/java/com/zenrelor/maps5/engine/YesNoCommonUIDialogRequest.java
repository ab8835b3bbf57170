/*
 * Builds a non-cancelable alert showing the given message with Yes and No buttons. Each button
 * sends its confirmation type through sendUIResponse and then removes the dialog from the activity
 * by its dialog ID.
 */
package com.zenrelor.maps5.engine;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.util.CommonUIConstants;

public class YesNoCommonUIDialogRequest extends CommonUIDialogRequest {

  private String message;

  public YesNoCommonUIDialogRequest(
      int listenerID,
      int dialogID,
      String message) {
    super(listenerID, dialogID);
    this.message = message;
  }

  @Override
  protected Dialog getDialog(final Activity currentActivity) {

    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentActivity);
    // The title is left blank, so the message alone carries the question.
    dialogBuilder.setTitle("");

    dialogBuilder.setMessage(message)
        .setPositiveButton(R.string.eStrYes, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The response is sent before the dialog is removed.
            sendUIResponse(CommonUIConstants.TConfirmationType.ECTPositive);
            getActivity().removeDialog(getDialogID());
          }
        }).setNegativeButton(R.string.eStrNo, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            sendUIResponse(CommonUIConstants.TConfirmationType.ECTNegative);
            getActivity().removeDialog(getDialogID());
          }
        }).setCancelable(false);
    final AlertDialog dialog = dialogBuilder.create();

    return dialog;
  }
}
