// Stand-in for the sapereaude MaskedEditText library: an EditText whose characters are laid into
// a mask set with setMask(). The char representation (default '#') marks a slot; every other
// mask character is a literal. Slots take digits only. Before a mask is set it is a plain
// EditText.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class MaskedEditText extends AppCompatEditText {

    private String mMask;
    private char mCharRepresentation = '#';
    private boolean mIsFormatting;

    public MaskedEditText(Context pContext) {
        super(pContext);
        init();
    }

    public MaskedEditText(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        init();
    }

    public MaskedEditText(Context pContext, AttributeSet pAttrs, int pDefStyleAttr) {
        super(pContext, pAttrs, pDefStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence pS, int pStart, int pCount, int pAfter) {
            }

            @Override
            public void onTextChanged(CharSequence pS, int pStart, int pBefore, int pCount) {
            }

            @Override
            public void afterTextChanged(Editable pEditable) {
                format(pEditable);
            }
        });
    }

    public void setMask(String pMask) {
        mMask = pMask;
        format(getText());
    }

    public String getMask() {
        return mMask;
    }

    public void setCharRepresentation(char pCharRepresentation) {
        mCharRepresentation = pCharRepresentation;
        format(getText());
    }

    /** The characters standing in the slots, "" when there are none. */
    public String getRawText() {
        Editable text = getText();
        String s = text == null ? "" : text.toString();
        return hasMask() ? raw(s) : s;
    }

    private boolean hasMask() {
        return mMask != null && mMask.length() > 0;
    }

    private void format(Editable pEditable) {
        if (mIsFormatting || pEditable == null || !hasMask()) {
            return;
        }
        String formatted = apply(raw(pEditable.toString()));
        mIsFormatting = true;
        try {
            if (!formatted.equals(pEditable.toString())) {
                pEditable.replace(0, pEditable.length(), formatted);
            }
            setSelection(pEditable.length());
        } finally {
            mIsFormatting = false;
        }
    }

    /**
     * Drops the mask's literal prefix (the part before the first slot) when the text starts with
     * it, then keeps the digits, capped at the slot count.
     */
    private String raw(String pText) {
        int firstSlot = mMask.indexOf(mCharRepresentation);
        String prefix = firstSlot < 0 ? mMask : mMask.substring(0, firstSlot);
        String s = prefix.length() > 0 && pText.startsWith(prefix) ? pText.substring(prefix.length()) : pText;
        int slots = 0;
        for (int i = 0; i < mMask.length(); i++) {
            if (mMask.charAt(i) == mCharRepresentation) {
                slots++;
            }
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length() && out.length() < slots; i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Lays the raw characters into the mask, stopping after the last filled slot. */
    private String apply(String pRaw) {
        StringBuilder out = new StringBuilder();
        int used = 0;
        for (int i = 0; i < mMask.length() && used < pRaw.length(); i++) {
            char m = mMask.charAt(i);
            out.append(m == mCharRepresentation ? pRaw.charAt(used++) : m);
        }
        return out.toString();
    }
}
