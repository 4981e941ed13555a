/*
 * Phone entry block that, once init is called, shows either a read-only formatted number or a
 * masked edit field where one is typed. The constructors build nothing, so init must run before
 * getPhone or setError, which use the edit field. A number passed to init takes precedence over
 * the field's content. An error shown on the field is cleared by the next text change.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvabex.mobilesafaty.mobilesafety.R;

public class InputSimView  extends LinearLayout {
    private FontTextView mTvPhone;
    private FontMaskedEditText mEtPhone;
    /**
     * Number given to init. When null or empty, getPhone reads the edit field instead.
     */
    private String mPhone;
    /**
     * Records that an error is showing, so the text watcher clears it only once per error.
     */
    private boolean mIsError;
    public InputSimView(Context context) {
        super(context);
    }

    public InputSimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InputSimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getPhone() {
        // Returns the given number unchanged when present, otherwise "38" plus the typed digits,
        // or "" if nothing has been typed.
        return TextUtils.isEmpty(mPhone) ?  mEtPhone.getPhone() : mPhone;
    }

    public FontMaskedEditText getEtPhone() {
        return mEtPhone;
    }

    /**
     * Inflates the layout into this view and decides which child is shown. Call it after
     * construction and before any other method that reaches the child views.
     */
    public void init(String pPhone) {
        mIsError = false;
        mPhone = pPhone;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.view_radio_button_sim_text, this);
        mTvPhone = ll.findViewById(R.id.tv_phone);
        mEtPhone = ll.findViewById(R.id.et_phone);
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence pCharSequence, int pStart, int pCount, int pAfter) {

            }

            @Override
            public void onTextChanged(CharSequence pCharSequence, int pStart, int pBefore, int pCount) {

            }

            @Override
            public void afterTextChanged(Editable pEditable) {
                // The first edit after an error removes it, then resets the flag so later edits do
                // no extra work.
                if (mIsError){
                    mIsError = false;
                    setError(null);
                }
            }
        });
        // Only null shows the edit field. An empty string shows an empty read-only text, yet
        // getPhone still reads the hidden field because it treats empty as unset.
        if (pPhone == null) {
            mTvPhone.setVisibility(View.GONE);
            mEtPhone.setVisibility(View.VISIBLE);

        } else {
            mTvPhone.setVisibility(View.VISIBLE);
            mTvPhone.setText(formatPhone(mPhone));

            mEtPhone.setVisibility(View.GONE);
        }
    }
    /**
     * Only a 12-digit string is spaced out; anything else, including null, is returned unchanged.
     * Example: "380501234567" becomes "+380 50 123 45 67".
     */
    public static String formatPhone(String pSrc) {
         return pSrc != null
                && pSrc.length() == 12
                && TextUtils.isDigitsOnly(pSrc) ?
                String.format("+%s %s %s %s %s",
                        pSrc.substring(0, 3),
                        pSrc.substring(3, 5),
                        pSrc.substring(5, 8),
                        pSrc.substring(8, 10),
                        pSrc.substring(10)) : pSrc;
    }

    public void setError(String pError) {
        // An error is shown only when the user is typing the number (mPhone empty) and pError is
        // non-null. In every other case any error on the field is removed.
        if (pError == null || !TextUtils.isEmpty(mPhone)) {
            mIsError = false;
            mEtPhone.setError(null);
        }else {
            mIsError = true;
            mEtPhone.setError(pError);
        }
    }
}
