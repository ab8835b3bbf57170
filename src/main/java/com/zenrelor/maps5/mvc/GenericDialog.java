/*
 * Presents engine-driven dialogs: a busy spinner, or an alert with one, two or three buttons,
 * optionally with a check box and linked text. createDialog wraps a GenericDialogData for a view
 * id, records it in the static genericDialogs map and asks GenericViewsManager to display it on
 * the UI thread. closeDialog removes the entry, tells the data the dialog closed and dismisses it.
 * getDialog builds the actual Dialog from the data and keeps it in the dialog field, which dismiss
 * later clears. Button presses, check-box changes and back-key releases are reported to the data
 * by index or state.
 */
package com.zenrelor.maps5.mvc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.app.R66DialogIds;
import com.zenrelor.maps5.engine.CommonUIDialogRequest;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.util.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class GenericDialog extends CommonUIDialogRequest {

    /**
     * Open dialogs keyed by view id. createDialog adds an entry and closeDialog removes it;
     * creating a second dialog for the same id replaces the earlier entry, so only the latest one
     * can be closed by id.
     */
    private static Map<Long, GenericDialog> genericDialogs = new HashMap<Long, GenericDialog>();
    private GenericDialogData data;
    /**
     * The Dialog last built by getDialog; null before the first build and after dismiss.
     */
    private Dialog dialog;

    /**
     * Attached to the three alert variants only; the spinner never gets it, so Back there follows
     * ProgressDialog's own cancelable setting.
     */
    DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

            if (data == null) return false;

            // back key release is forwarded to the data model

            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                // The data's answer is returned as is: true consumes the release, and false leaves
                // Back to the dialog, which is non-cancelable in every variant that uses this
                // listener.
                return data.onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal());
            }

            return false;
        }
    };

    public GenericDialog(GenericDialogData data) {
        // Each instance takes a fresh id from R66DialogIds and passes it to CommonUIDialogRequest.
        super(R66DialogIds.generateId());
        this.data = data;
    }

    private static void createDialog(final long viewId) {
        
        final GenericDialog dialog = new GenericDialog(new GenericDialogData(viewId));
        // The entry is stored before display is requested, so a closeDialog that runs before the
        // posted display still finds and removes it.
        genericDialogs.put(viewId, dialog);

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                GenericViewsManager.getInstance().display(dialog);
            }
        };

        // run directly on the UI thread, otherwise post to it
        Handler handler = (R66Application.getInstance()).getUIHandler();
        if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
    
    private static void closeDialog(long viewId) {
        
        // Removing first makes a repeated close for the same id do nothing; an unknown id also
        // does nothing and sends no notification.
        final GenericDialog dialog = genericDialogs.remove(viewId);
        if (dialog != null){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    
                    // The data hears of the close before the dialog is dismissed.
                    if (dialog.data != null) dialog.data.jniNotifyClosedDialog();
                    dialog.dismiss();
                }    
            };
            Handler handler = (R66Application.getInstance()).getUIHandler();
            if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }    

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected Dialog getDialog(Activity activity) {
        if (data == null){
            return null;
        }
        // Night colors select the dark theme for the alert builders; the spinner dialog is built
        // from the plain activity and does not use this wrapper.
        boolean isNightTheme = ThemeManager.areNightColorsSet();
        int themeResId = isNightTheme ? R.style.Theme_R66_Dark : R.style.Theme_R66_Light;
        ContextThemeWrapper ctw = new ContextThemeWrapper(activity, themeResId);
        // The variant is chosen in this order: a busy indicator wins over any button count; then
        // exactly 3, 2 or 1 buttons pick a layout. Any other count returns null and leaves the
        // dialog field unchanged.
        if (data.hasBusyIndicator()){
            ProgressDialog busyDialog = new ProgressDialog(activity);
            busyDialog.setMessage(UIUtils.getLargeResizedText(data.getMessage()));
            busyDialog.setTitle(UIUtils.getLargeResizedText(data.getTitle()));
            busyDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            busyDialog.setIndeterminate(true);
            busyDialog.setCancelable(true);
            // Cancelable, so Back can close the spinner; nothing here reports that close to the
            // data.
            dialog = busyDialog; 
        } else if (data.getButtonsCount() == 3){
            final AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
            String title = data.getTitle();
            String message = data.getMessage();
            if (title.length() > 0){
                builder.setTitle(UIUtils.getLargeResizedText(title));
            }
            
            // Three buttons use a custom layout so each label gets its own view; labels 0, 1 and 2
            // go to the first confirm, second confirm and cancel buttons.
            View layout = activity.getLayoutInflater().inflate(R.layout.custom_dialog_view, null);
            if (message.length() > 0){
                // White message text is forced only above API 13 and only with night colors, to
                // match the dark theme.
                if (Build.VERSION.SDK_INT > 13 && isNightTheme){
                    TextView message_view = (TextView)layout.findViewById(R.id.custom_dialog_message);
                    message_view.setTextColor(Color.WHITE);
                }
                ((TextView)layout.findViewById(R.id.custom_dialog_message)).setText(message);
            } else {
                ((TextView)layout.findViewById(R.id.custom_dialog_message)).setVisibility(View.GONE);
            }
            
            final Button btnConfirm1 = (Button)layout.findViewById(R.id.custom_dialog_btnConfirmation1);
            final Button btnconfirm2 = (Button)layout.findViewById(R.id.custom_dialog_btnConfirmation2);
            final Button btnCancel = (Button)layout.findViewById(R.id.custom_dialog_btnCancelation);
            btnConfirm1.setText(data.getButtonLabel(0));
            btnconfirm2.setText(data.getButtonLabel(1));
            btnCancel.setText(data.getButtonLabel(2));
            builder.setView(layout);
            
            // Listeners are attached after create because each click must dismiss this specific
            // AlertDialog instance.
            final AlertDialog alertDialog = builder.create();
            setGenericDialogButtonClickListener(btnConfirm1, 0, alertDialog);
            setGenericDialogButtonClickListener(btnconfirm2, 1, alertDialog);
            setGenericDialogButtonClickListener(btnCancel, 2, alertDialog);
            
            alertDialog.setCancelable(false);
            dialog = alertDialog;
            dialog.setOnKeyListener(dialogKeyListener);
        } else if (data.getButtonsCount() == 2){
            
            
            AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
            
            String title = data.getTitle();
            String message = data.getMessage();
            if (title.length() > 0){
                builder.setTitle(UIUtils.getLargeResizedText(title));
            }
            
            // With a check box, the message and the box label are rendered from HTML. A null
            // activity aborts the whole dialog. If the layout or any of its three views is
            // missing, the dialog keeps only its title and buttons and shows no message.
            if (data.hasCheckBox()){
                if (activity == null){
                    return null;
                }
                
                View layout = activity.getLayoutInflater().inflate(R.layout.custom_dialog_checkbox_view, null);
                if (layout != null) {
                    TextView tosMessage = (TextView)layout.findViewById(R.id.tosMessage);
                    TextView tosCheckBoxText = (TextView)layout.findViewById(R.id.tosCheckBoxText);
                    CheckBox tosCheckBox = (CheckBox)layout.findViewById(R.id.tosCheckBox);                
                    
                    if (tosMessage != null && tosCheckBoxText != null && tosCheckBox != null) {
                        setGenericDialogCheckBoxStateListener(tosCheckBox);
                        
                        // The change listener is set before setChecked, so seeding the initial
                        // state reports it to the data whenever it differs from the box's default.
                        tosCheckBox.setChecked(data.isCheckBoxChecked());
                        tosCheckBoxText.setText(Html.fromHtml(UIUtils.getLargeResizedText(data.getCheckBoxText()).toString()));
                        // The label gets no activity, so touching a link there returns false,
                        // while any other touch toggles the box.
                        setOnTouchListener(tosCheckBoxText, tosCheckBox, null);
                        
                        if (message.length() > 0){
                            if (Build.VERSION.SDK_INT > 13 && isNightTheme){
                                tosMessage.setTextColor(Color.WHITE);
                            }
                            tosMessage.setText(Html.fromHtml(UIUtils.getLargeResizedText(message).toString()));
                            tosMessage.setMovementMethod(LinkMovementMethod.getInstance());
                            // The message gets an activity so its links open a browser, and no
                            // check box, so other touches on it are consumed without effect.
                            setOnTouchListener(tosMessage, null, activity);
                        } else {
                            tosMessage.setVisibility(View.GONE);
                        }
                        builder.setView(layout);
                    }
                }
            } else if (message.length() > 0){
                builder.setMessage(UIUtils.getLargeResizedText(message));
            }
            // Index 0 goes to the positive button and index 1 to the negative one; each reports
            // its index to the data before dismissing.
            builder.setPositiveButton(UIUtils.getXLargeResizedText(data.getButtonLabel(0)), new DialogInterface.OnClickListener() {
            
                public void onClick(DialogInterface dialog, int id) {
                    data.notifyButtonPressed(0);
                    dialog.dismiss();
                }
            })
            .setNegativeButton(UIUtils.getXLargeResizedText(data.getButtonLabel(1)), new DialogInterface.OnClickListener() {
            
                public void onClick(DialogInterface dialog, int id) {
                    data.notifyButtonPressed(1);
                    dialog.dismiss();
                }
            })
            .setCancelable(false);
            AlertDialog alertDialog = builder.create();
            dialog = alertDialog;
            dialog.setOnKeyListener(dialogKeyListener);
        } else if (data.getButtonsCount() == 1){
            
            AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
            String title = data.getTitle();
            String message = data.getMessage();
            if (title.length() > 0){
                builder.setTitle(UIUtils.getLargeResizedText(title));
            }
            if (message.length() > 0){
                builder.setMessage(UIUtils.getLargeResizedText(message));
            }
            // The single button sits in the negative slot but still reports index 0.
            builder.setNegativeButton(UIUtils.getXLargeResizedText(data.getButtonLabel(0)), new DialogInterface.OnClickListener() {
            
                public void onClick(DialogInterface dialog, int id) {
                    data.notifyButtonPressed(0);
                    dialog.dismiss();
                }
            })
            .setCancelable(false);
            AlertDialog alertDialog = builder.create();
            dialog = alertDialog;
            dialog.setOnKeyListener(dialogKeyListener);
        } else {
            return null;
        }
        return dialog;
    }
    
    /**
     * Used by the three-button layout: a press reaches the data, when still set, before the alert
     * is dismissed.
     */
    private void setGenericDialogButtonClickListener(Button button, final int buttonIndex, final AlertDialog alertDialog)
    {
        button.setOnClickListener(new View.OnClickListener()
        {
          
            @Override
            public void onClick(View v)
            {
                if (data != null) data.notifyButtonPressed(buttonIndex);
                alertDialog.dismiss();
            }
        });
    }
    
    private void setGenericDialogCheckBoxStateListener(CheckBox checkbox)
    {
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (data != null) data.notifyCheckBoxStateChanged(isChecked);
            }
        });
    }
    
 
    /**
     * Handles touches on HTML text. It finds the character under the finger, and a URLSpan at that
     * spot decides between opening a link and toggling checkBox.
     */
    private void setOnTouchListener(final TextView textView, final CheckBox checkBox, final Activity activity)
    {
        textView.setOnTouchListener(new View.OnTouchListener() {
     
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on a link is consumed here when an activity is given, and the browser
                // opens on release only. Without an activity it returns false.
                boolean result = false;
                
                CharSequence text = textView.getText();
                int offsetForPosition;
                // TextView.getOffsetForPosition exists only from API 14; older versions use the
                // local helpers below, which compute the offset from the text layout.
                if(android.os.Build.VERSION.SDK_INT >= 14){
                    offsetForPosition = textView.getOffsetForPosition(event.getX(), event.getY());
                } else {
                    offsetForPosition = getOffsetForPosition(textView, event.getX(), event.getY());
                }
                Spanned spannedString = (Spanned)text;
                URLSpan[] spans = spannedString.getSpans(offsetForPosition, offsetForPosition, URLSpan.class);
                if(spans.length > 0){
                    String url = spans[0].getURL();
                    if (activity != null){
                        result = true;
                        if (event.getAction() == MotionEvent.ACTION_UP){
                            if (!url.startsWith("http://") && !url.startsWith("https://")){
                                url = "http://" + url;
                            }
                            Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(openBrowser);
                        }
                    }
                } else {
                    // touching the label toggles the check box
                    if (checkBox != null) {
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            textView.setPressed(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            checkBox.setChecked(!checkBox.isChecked());
                            textView.setPressed(false);
                            break;
                        default:
                            textView.setPressed(false);
                            break;
                        }
                    }
                    // Touches off a link are always consumed, even with no check box, so they go
                    // no further in the view.
                    result = true;
                }
         
                return result;
            }
        });
    }
    
    /**
     * Returns -1 while the view has no layout yet; otherwise returns the offset on the line under
     * y at the column under x.
     */
    public int getOffsetForPosition(TextView textView, float x, float y) {
        int offset = -1;
        if (textView != null && textView.getLayout() != null) {
            
            final int line = getLineAtCoordinate(textView, y);
            offset = getOffsetAtCoordinate(textView, line, x);
        }
        return offset;
    }
    
    
    private int getOffsetAtCoordinate(TextView textView, int line, float x) {
        if (textView == null) {
            return 0;
        }
        x = convertToLocalHorizontalCoordinate(textView, x);
        return textView.getLayout().getOffsetForHorizontal(line, x);
    }
    
    /**
     * Maps a touch x into layout coordinates. With left padding 8, right padding 8, width 200 and
     * scrollX 0, an x of 250 becomes 242, is clamped to 191 (200 - 8 - 1), and stays 191 after the
     * scroll is added.
     */
    private float convertToLocalHorizontalCoordinate(TextView textView, float x) {
        if (textView != null) {
            x -= textView.getTotalPaddingLeft();
            // Clamp the position to inside of the view.
            x = Math.max(0.0f, x);
            x = Math.min(textView.getWidth() - textView.getTotalPaddingRight() - 1, x);
            x += textView.getScrollX();
            return x;
        }
        return 0.0f;
    }
    
    /**
     * Applies the same mapping vertically. With top padding 10, a y of 5 becomes -5 and is clamped
     * to 0, then scrollY is added before the line is looked up.
     */
    private int getLineAtCoordinate(TextView textView, float y) {
        if (textView == null) {
            return 0;
        }
        y -= textView.getTotalPaddingTop();
        // Clamp the position to inside of the view.
        y = Math.max(0.0f, y);
        y = Math.min(textView.getHeight() - textView.getTotalPaddingBottom() - 1, y);
        y += textView.getScrollY();
        
        return textView.getLayout().getLineForVertical((int) y);
    }
    
}
