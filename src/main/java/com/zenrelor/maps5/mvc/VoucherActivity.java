/*
 * Shows a voucher code as four input fields of four characters each, backed by a VoucherViewData
 * that talks to the engine. onCreate builds the data object from the intent's view id, registers
 * the activity for engine-triggered closing and fills the fields from a preset code if there is
 * one. A shared text watcher and key listener move focus between the fields as characters are
 * typed or deleted, and they follow reading direction. Submitting joins the four fields into one
 * string and sends it to the engine. onDestroy unregisters the activity and tells the engine the
 * view closed.
 */
package com.zenrelor.maps5.mvc;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.UIUtils;

public class VoucherActivity extends R66GenericActivity implements OnClickListener {

  /**
   * Length of each field's chunk; NR_OF_FIELDS * NR_OF_CHARS = 16, the only preset length
   * accepted.
   */
  private static final int NR_OF_CHARS = 4;
  private static final int NR_OF_FIELDS = 4;
  /**
   * Preset code split into four chunks; it stays null when no valid 16-character preset exists.
   */
  private String iVoucherCode[];
  private VoucherViewData data;
  private EditText voucherCode1;
  private EditText voucherCode2;
  private EditText voucherCode3;
  private EditText voucherCode4;
  private Button btnContinue;

  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // If the engine is not ready, nothing is set up and data stays null; onDestroy checks for that
    // case.
    if(R66Application.getInstance().isEngineInitialized()) {
      
      initData(getIntent().getExtras());
      super.setContentView(R.layout.vouchercode_view);

      setTitle(data.getTitle());
      
      // assign views
      voucherCode1 = (EditText) findViewById(R.id.voucher_code1);
      voucherCode2 = (EditText) findViewById(R.id.voucher_code2);
      voucherCode3 = (EditText) findViewById(R.id.voucher_code3);
      voucherCode4 = (EditText) findViewById(R.id.voucher_code4);
      btnContinue = (Button) findViewById(R.id.continue_button);
    
      // layout for accounts other than email
      if (R66Application.getInstance().getIntPreferenceValue("route66.userAccount.type") != AppUtils.SocialNetworkType.ESNTEmail.ordinal()) {
        TextView voucherTextView = (TextView) findViewById(R.id.voucher_text2);
        if (voucherTextView != null) {
          voucherTextView.setVisibility(View.GONE);
        }
      }
  
      // Must run before prepareViews, which reads iVoucherCode to decide the initial text and
      // focus.
      getPresetVoucherCode();
      prepareViews();
    }
  }
  
  @Override
  public void onResume() {
    super.onResume();
    setKeyboardVisibilityState(getCurrentFocus());
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregistering comes first so the engine cannot find and finish this activity after it is
    // already destroyed. The engine is told about the close only when the inherited
    // notifyCloseView() check returns true.
    if (data != null) {
      data.unregisterVoucherActivity(data.getViewId());
      if (notifyCloseView()) {
        data.notifyCloseView();
      }
    }
    removeActivityFromStack(this);
  }
  
  @Override
  public void onConfigurationChanged( Configuration newConfig ) {
    super.onConfigurationChanged( newConfig );
    setKeyboardVisibilityState(getCurrentFocus(), newConfig);
  }

  
  private void initData(Bundle intentExtras) {
    // The view id must be present in the extras; it is the id that VoucherViewData.createView put
    // there.
    data = new VoucherViewData(intentExtras.getLong("r66.viewId"));
    data.registerVoucherActivity(this);
    addActivityToStack(intentExtras.getLong("r66.activityId"), this);
  }
  
  private void getPresetVoucherCode() {
    String presetVoucherCode = data.getVoucherCode();
    // A code of any other length, or null, is ignored and the fields start empty. Example:
    // "ABCDEFGHIJKLMNOP" gives substring(8, 12) = "IJKL" for i = 2.
    if (presetVoucherCode != null && presetVoucherCode.length() == 16) {
      iVoucherCode = new String[NR_OF_FIELDS];
      for (int i = 0; i < NR_OF_FIELDS; i++) {
        int start = i * NR_OF_CHARS;
        int stop = (i + 1) * NR_OF_CHARS;
        iVoucherCode[i] = presetVoucherCode.substring(start, stop);
      }
    }
  }

  
  private void prepareViews() {
    prepareButton();
    FocusTextWatcher focusWatcher = new FocusTextWatcher(NR_OF_CHARS);
    KeyListener keyListener = new KeyListener();
    
    // Listeners are attached before the preset text is set, so setText below fires the focus
    // watcher. The final requestFocus then decides which field ends up focused.
    prepareEditTextField(voucherCode1, focusWatcher, keyListener);
    prepareEditTextField(voucherCode2, focusWatcher, keyListener);
    prepareEditTextField(voucherCode3, focusWatcher, keyListener);
    prepareEditTextField(voucherCode4, focusWatcher, keyListener);
    
    if (iVoucherCode != null && iVoucherCode.length == NR_OF_FIELDS) {
      voucherCode1.setText(iVoucherCode[0]);
      voucherCode2.setText(iVoucherCode[1]);
      voucherCode3.setText(iVoucherCode[2]);
      voucherCode4.setText(iVoucherCode[3]);
      voucherCode4.requestFocus();
    }
    else { voucherCode1.requestFocus(); }
  }
  
  private void prepareButton() {
    
    btnContinue.setOnClickListener(this);
    btnContinue.setEnabled(true);
    btnContinue.setBackgroundResource(R.drawable.green_button_drawable);
    btnContinue.setText(data.getButtonLabel());
    btnContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.bigSimpleTextSize));
  }
  
  private void prepareEditTextField(EditText field, FocusTextWatcher focusWatcher, KeyListener keyListener) {
    field.addTextChangedListener(focusWatcher);
    setFieldImeOptions(field);
    field.setOnKeyListener(keyListener);
    field.setOnEditorActionListener(EAListener);
  }

  @Override  
  public void setFieldImeOptions(EditText field) {
    // Only the last field gets DONE, which submits through EAListener; the other three get NEXT.
    field.setImeOptions( (field.getId() != R.id.voucher_code4) ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE );
    super.setFieldImeOptions(field);
  }
  
  private TextView.OnEditorActionListener EAListener = new TextView.OnEditorActionListener() {
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
     boolean result = false;
     
     if (actionId == EditorInfo.IME_ACTION_DONE) {
       didPushSubmitButton();
       result = true;
     }
     // clicking in next field going backward
     else if (actionId == EditorInfo.IME_ACTION_NEXT && !UIUtils.IS_LTR_SCRIPT) {
       View nextView = v.focusSearch(View.FOCUS_LEFT);
       if (nextView != null) {
         nextView.requestFocus();
       }
       result = true;
     }
     return result;
    }
  };


  @Override
  public void onClick(View view) {
    didPushSubmitButton();
  }
  
  private void didPushSubmitButton() {
    String voucherCode = getInputVoucherCode();
    data.didPushButton(voucherCode);
  }
  
  /**
   * The fields are joined without separators and without checking them, so partly filled fields
   * give a code shorter than 16 characters.
   */
  private String getInputVoucherCode() {
    StringBuilder vCode = new StringBuilder();
    vCode.append(voucherCode1.getText().toString())
      .append(voucherCode2.getText().toString())
      .append(voucherCode3.getText().toString())
      .append(voucherCode4.getText().toString());
    return vCode.toString();
  }
  
  /**
   * Searches from the currently focused view, not from the field that changed. Right means forward
   * in left-to-right scripts and left means forward otherwise. Returns null when nothing is
   * focused or no view exists in that direction.
   */
  private View moveFocusNext() {
    View fv = getCurrentFocus();
    View nextView = null;
    if (fv != null) {
      if (UIUtils.IS_LTR_SCRIPT) {
        nextView = fv.focusSearch(View.FOCUS_RIGHT);
      }
      else {
        nextView = fv.focusSearch(View.FOCUS_LEFT);
      }
      if (nextView != null) {
        nextView.requestFocus();
      }
    }
    return nextView;
  }
  
  /**
   * Mirror of moveFocusNext: forward and back directions are swapped for right-to-left scripts.
   */
  private View moveFocusBack() {
    View fv = getCurrentFocus();
    View previousView = null;
    if (fv != null) {
      if (UIUtils.IS_LTR_SCRIPT) {
        previousView = fv.focusSearch(View.FOCUS_LEFT);
      }
      else {
        previousView = fv.focusSearch(View.FOCUS_RIGHT);
      }
      if (previousView != null) {
        previousView.requestFocus();
      }
    }
    return previousView;
  }
  

  /**
   * Listens for the field input and automatically moves the focus to the next field.
   */
  private class FocusTextWatcher implements TextWatcher {
      
      private int nrOfChars;
      private FocusTextWatcher(int i) {
          nrOfChars = i;
      }

      /**
       * Advances whenever the field's whole text is exactly nrOfChars long after a change,
       * including text set from code. With nrOfChars = 4, typing the fourth character moves on,
       * but the first three do not.
       */
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isTimeToGoNext(s, start, before, count)) { moveFocusNext(); }
      }
      
      @Override public void afterTextChanged(Editable editable) { /* unused */ }
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* unused */ }
      
      
      private boolean isTimeToGoNext(CharSequence s, int start, int before, int count) {
        return (s.length() == nrOfChars);
      }

      private boolean isTimeToGoBack(CharSequence s, int start, int before, int count) {
        return (s.length() == 0 && count == 0);
      }
  }
  
  
  /**
   * A single instance serves all four fields. It always returns false, so the delete key still
   * gets its normal handling after this code runs.
   */
  private class KeyListener implements OnKeyListener {
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (
            keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL && 
            keyEvent.getAction() == KeyEvent.ACTION_DOWN && 
            view instanceof EditText) {
          String text = ((EditText) view).getText().toString();
          // on an empty field, move back and delete the last character of the previous field
          if (text.length() == 0) {
            View prevView = moveFocusBack();
            if (prevView != null && prevView instanceof EditText) {
              String textInPreviousView = ((EditText) prevView).getText().toString();
              if (textInPreviousView != null && textInPreviousView.length() > 0) {
                ((EditText)prevView).setText(textInPreviousView.substring(0, textInPreviousView.length() - 1));
                ((EditText)prevView).setSelection(textInPreviousView.length() - 1);
              }
            }
          }
          
        }
        return false;
    }
  }
  
}
