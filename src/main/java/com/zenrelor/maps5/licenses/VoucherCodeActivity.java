/*
 * Collects a voucher code typed across four four-character boxes plus an email address, and
 * submits them for activation through LicensesManager. Edits rerun isValid and enable or dim the
 * continue button. Separate listeners move focus between the boxes while the user types or
 * deletes. A click checks the email format, sends the code and shows a progress overlay. The
 * manager's callback then closes the overlay and shows either a success dialog, which finishes the
 * activity, or an error message.
 */
package com.zenrelor.maps5.licenses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.R66Error;

public class VoucherCodeActivity extends R66Activity implements View.OnClickListener, LicensesManager.IVoucherActivationCallback,
                                                                DialogInterface.OnCancelListener {
    /**
     * Intent extra key; onCreate reads it into isSendVoucher and defaults to false when the extra
     * is absent.
     */
    public final static String IS_SEND_VOUCHER = "IS_SEND_VOUCHER";
    /**
     * Characters per box: four boxes of four give the 16 characters that isValid requires.
     */
    private final static int NR_OF_CHARS = 4;

    private EditText voucherCode1;
    private EditText voucherCode2;
    private EditText voucherCode3;
    private EditText voucherCode4;
    private EditText emailAddress;
    private Button btnContinue;

    /**
     * Passed as the country argument to activateVoucherCode.
     */
    private String countryISO = "";
    private boolean isSendVoucher;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.vouchercode_view);

    setTitle(R.string.eStrEnterVoucherCode);
    restoreLastNonConfigurartionInstance();

    voucherCode1=(EditText)findViewById(R.id.voucher_code1);
    voucherCode2=(EditText)findViewById(R.id.voucher_code2);
    voucherCode3=(EditText)findViewById(R.id.voucher_code3);
    voucherCode4=(EditText)findViewById(R.id.voucher_code4);
    emailAddress=(EditText)findViewById(R.id.email_adress);

    btnContinue=(Button)findViewById(R.id.continue_button);
    btnContinue.setOnClickListener(this);
    // The button starts disabled and dimmed (alpha 100 of 255) until the validation watcher sees a
    // valid form.
    btnContinue.setEnabled(false);
    btnContinue.setBackgroundResource(R.drawable.green_button_selector);
    btnContinue.getBackground().setAlpha(100);

    // Shared by the four code boxes and the email box, so every edit in any of them re-evaluates
    // isValid and updates the button.
    TextWatcher watcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        public void afterTextChanged(Editable s) {
            if (isValid()) {
            btnContinue.setEnabled(true);
            btnContinue.getBackground().setAlpha(255);
            }
            else {
            btnContinue.setEnabled(false);
            btnContinue.getBackground().setAlpha(100);
            }
        }
    };

    // One instance serves all four boxes because it keeps only the character count and no per-box
    // state.
    FocusTextWatcher focusWatcher = new FocusTextWatcher(NR_OF_CHARS);
    prepareEditBoxes(voucherCode1, watcher, focusWatcher);
    prepareEditBoxes(voucherCode2, watcher, focusWatcher);
    prepareEditBoxes(voucherCode3, watcher, focusWatcher);
    prepareEditBoxes(voucherCode4, watcher, focusWatcher);

    KeyListener keyListener = new KeyListener();

    voucherCode1.setOnKeyListener(keyListener);
    voucherCode2.setOnKeyListener(keyListener);
    voucherCode3.setOnKeyListener(keyListener);
    voucherCode4.setOnKeyListener(keyListener);
    emailAddress.addTextChangedListener(watcher);
    isSendVoucher = getIntent().getBooleanExtra(VoucherCodeActivity.IS_SEND_VOUCHER,false);
    }

    private void prepareEditBoxes(EditText voucherCode, TextWatcher validationWatcher,
                FocusTextWatcher focusWatcher) {
    voucherCode.addTextChangedListener(validationWatcher);
    voucherCode.addTextChangedListener(focusWatcher);
    }

    private class KeyListener implements View.OnKeyListener {
    public boolean onKey(View v, int keyCode, KeyEvent event) {
    	boolean isHandled = false;
        // Only a DEL key-down on an EditText is handled, and only when that box is already empty;
        // deleting inside a non-empty box is left to the default behaviour.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN) && (v instanceof EditText)) {
            String textInView = ((EditText)v).getText().toString();
            if (textInView.length() == 0) {
            // Example: box 2 is empty and box 1 holds "AB12"; DEL moves focus to box 1, trims it
            // to "AB1" and puts the cursor at position 3.
            View previousView = moveFocusLeft();
            if ((previousView != null) && (previousView instanceof EditText)) {
                String textInPreviousView = ((EditText)previousView).getText().toString();
                if (textInPreviousView != null && textInPreviousView.length() > 0) {
                ((EditText)previousView).setText(textInPreviousView.substring(0, textInPreviousView.length()-1));
                ((EditText)previousView).setSelection(textInPreviousView.length()-1);
                }
            }
            }
        }
        // Always false, so the key event is never consumed here.
        return isHandled;
    }
    }

    private class FocusTextWatcher implements TextWatcher {
    private int nrOfChars;

    private FocusTextWatcher(int nrOfChars) {
        this.nrOfChars = nrOfChars;
    }

    public void afterTextChanged(Editable s) {}

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onTextChanged (CharSequence s, int start, int before, int count) {
        // When a box reaches nrOfChars characters, for example on typing the fourth, focus jumps
        // to the next view to the right.
        if (isTimeToGoLeft(s, start, before, count))
        moveFocusRight();
        else if (isTimeToGoRight(s, start, before, count)) {}
    }

    private boolean isTimeToGoLeft(CharSequence s, int start, int before, int count) {
        return s.length() == nrOfChars;
    }

    private boolean isTimeToGoRight(CharSequence s, int start, int before, int count) {
        return (s.length() == 0) && (count == 0);
    }
    }

    /**
     * Only checks that the email is non-empty; its format is checked later by validate when the
     * button is clicked.
     */
    private final boolean isValid() {
    boolean valid = false;
    if (emailAddress.getText().length() != 0) {
        String voucher = voucherCode1.getText().toString() + voucherCode2.getText().toString() + voucherCode3.getText().toString() + voucherCode4.getText().toString();
        // The joined, trimmed code must be exactly 16 ASCII letters or digits:
        // "ABCD"+"1234"+"EFGH"+"5678" passes, while 15 characters or a hyphen fail.
        if (voucher.trim().matches("[a-zA-Z0-9]{16}"))
        valid = true;
    }
    return valid;
    }

    public void onClick(View v) {
	    if (v == btnContinue) {
	        // Email format is checked only here, so an invalid address shows a message and nothing
	        // is sent.
	        if (validate()) {
	            sendVoucherCode();
	        }
	    }
	}

    private void sendVoucherCode() {
        StringBuffer code = new StringBuffer();
        code.append(voucherCode1.getText()).append(voucherCode2.getText()).append(voucherCode3.getText()).append(voucherCode4.getText());
        String voucherCode = code.toString();
        String email = emailAddress.getText().toString();
        // The manager reports back through onVoucherActivateResult, which closes the progress
        // overlay shown next.
        LicensesManager.getInstance().activateVoucherCode(voucherCode, email, countryISO, this);

		showProgressDialog(R.string.eStrUpdating, true, null);
	}

	private boolean validate() {
        boolean isOk = false;

        // Upper-casing first lets the pattern list only A-Z.
        String email = emailAddress.getText().toString().toUpperCase();

        if (!email.matches("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$")) {
            AppUtils.showMessage(this, R.string.eStrServerErr160NoEmail, -1, false, true);
        } else {
            isOk = true;
        }

        return isOk;
    }

    /**
     * Set by onVoucherActivateResult and read by onCreateDialog to build the result alert.
     */
    private int activationResultCode;
    private String activationResultMessage;

    @Override
    public Dialog onCreateDialog(final int id) {
        // The result alert is built only when the base class returns no dialog for this id.
        Dialog dialog = super.onCreateDialog(id);
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(VoucherCodeActivity.this);
            builder.setMessage(activationResultMessage)
                    .setPositiveButton(R.string.eStrOk, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Removing the cached dialog makes the next showDialog call
                            // onCreateDialog again, so a later result shows its own message.
                            removeDialog(id);

                            // Id 1 is the success dialog: OK closes the activity and clears the
                            // Native extras observer.
                            if (id == 1) {
                                finish();
                                Native.setExtrasObserver(null);
                            }
                        }
                    }).create();
            AlertDialog alert = builder.create();
            alert.setOnDismissListener(new AlertDialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Dismissing by any route also drops the cached dialog, for the same reason as
                    // the OK button.
                    removeDialog(id);
                }
            });
            dialog = alert;
            // The message is already on the builder, so the fields are reset for the next result.
            activationResultCode = R66Error.KNoError.intValue;
            activationResultMessage = null;
        }
        return dialog;
    }

	@Override
	public void onVoucherActivateResult(int errCode, String message) {
		// Message priority: the server's message, then a fixed confirmation on success, then an
		// engine message for the error code.
		activationResultCode = errCode;
		if (message != null) {
			activationResultMessage = message;
		}
		else if (errCode == R66Error.KNoError.intValue) {
            activationResultMessage = getString(R.string.eStrTempVoucherRedeemedConfEmail);
        }
		else {
			activationResultMessage = AppUtils.getEngineMessage(VoucherCodeActivity.this, errCode, null);
		}
		
		closeProgressDialog();
		if (errCode == R66Error.KNoError.intValue) {
			// Static flag shared with LicensesActivity, marking that an activation succeeded.
			LicensesActivity.ACTIVATION_COMPLETED = true;
			showDialog(1);
		}
		else {
			// Failures are shown directly rather than through onCreateDialog.
			if (message != null)
				AppUtils.showMessage(this, message, -1, false);
			else {
				AppUtils.showError(VoucherCodeActivity.this, errCode, false);	
			}
		}
	}
    
    @Override
    public void onCancel(DialogInterface dialog) {
    	// dismiss the cancelled dialog
    	dialog.dismiss();
    }
    
    /**
     * Drives the progress overlay through the base class setters; the text comes from a string
     * resource.
     */
    private final void showProgressDialog(int messageResoceId, boolean indeterminate, DialogInterface.OnCancelListener onCancel) {
		setDlgProgressText(getString(messageResoceId));
		setDlgProgressIndeterminate(indeterminate);
		setDlgProgresOnCancel(onCancel);
		setDlgProgressVisibility(true);
	}

	private final void closeProgressDialog() {
		setDlgProgressVisibility(false);
	}
	
	/**
	 * Builds a listener that dismisses the cancelled dialog and also hides the progress overlay.
	 */
	public DialogInterface.OnCancelListener getCancelListener() {
		return new DialogInterface.OnCancelListener() {
			
            public void onCancel(DialogInterface dialog) { 
            
            	dialog.dismiss();
            	setDlgProgressVisibility(false);
            }
        };
	}

	/**
	 * Searches to the right of the focused view, focuses the found view and returns it, or returns
	 * null when nothing has focus or no view lies that way.
	 */
	private View moveFocusRight() {
    View view = null;
    View currentFocus = getCurrentFocus();
    if (currentFocus != null) {
        view = currentFocus.focusSearch(View.FOCUS_RIGHT);
        if (view != null)
        view.requestFocus();
    }
    return view;
    }

    /**
     * Mirror of moveFocusRight searching to the left; KeyListener uses the returned view to trim
     * its text.
     */
    private View moveFocusLeft() {
    View view = null;
    View currentFocus = getCurrentFocus();
    if (currentFocus != null) {
        view = currentFocus.focusSearch(View.FOCUS_LEFT);
        if (view != null)
        view.requestFocus();
    }
    return view;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * Expects the one-element array built by onRetainNonConfigurationSubClassInstance, holding a
     * Boolean at index 0.
     */
    private void restoreLastNonConfigurartionInstance(){
        Object obj = this.getLastNonConfigurationSubClassInstance();
        if (obj!= null){
        	obj =(Object[])obj;
            if (((Object[])obj)[0] != null)
            {
            	((Boolean)((Object[])obj)[0]).booleanValue();
            }
        }
    }
    
    @Override
    protected Object onRetainNonConfigurationSubClassInstance() {
    	// Records whether this activity is the current Native extras observer at the moment of the
    	// configuration change.
    	boolean eq = this.equals(Native.getExtrasObserver());
        Object[] ars = new Object[]{new Boolean(eq)};
    	return ars;
    }
}
