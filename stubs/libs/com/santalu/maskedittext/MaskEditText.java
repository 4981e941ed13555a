// Stand-in for the santalu MaskEditText library: an EditText that lays typed or set digits into
// the mask given by the layout attribute "mask" (e.g. app:mask="+### ## ### ## ##"). '#' is a
// digit slot, every other character is a literal. Without a mask it is a plain EditText.
package com.santalu.maskedittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class MaskEditText extends AppCompatEditText {

    private static final char SLOT = '#';

    private String mMask;
    private boolean mIsFormatting;

    public MaskEditText(Context pContext) {
        super(pContext);
        init(null);
    }

    public MaskEditText(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        init(pAttrs);
    }

    public MaskEditText(Context pContext, AttributeSet pAttrs, int pDefStyleAttr) {
        super(pContext, pAttrs, pDefStyleAttr);
        init(pAttrs);
    }

    private void init(AttributeSet pAttrs) {
        if (pAttrs != null) {
            for (int i = 0; i < pAttrs.getAttributeCount(); i++) {
                if ("mask".equals(pAttrs.getAttributeName(i))) {
                    mMask = pAttrs.getAttributeValue(i);
                }
            }
        }
        if (mMask == null || mMask.length() == 0) {
            mMask = null;
            return;
        }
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
        // Text set by the layout before the watcher existed.
        format(getText());
    }

    private void format(Editable pEditable) {
        if (mIsFormatting || pEditable == null) {
            return;
        }
        String formatted = apply(pEditable.toString());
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
     * Drops mask literals standing at their own positions, keeps the remaining digits (up to the
     * slot count) and lays them into the mask, stopping after the last filled slot.
     */
    private String apply(String pText) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < pText.length(); i++) {
            char c = pText.charAt(i);
            boolean isLiteral = i < mMask.length() && mMask.charAt(i) != SLOT && mMask.charAt(i) == c;
            if (!isLiteral && c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        StringBuilder out = new StringBuilder();
        int used = 0;
        for (int i = 0; i < mMask.length() && used < digits.length(); i++) {
            char m = mMask.charAt(i);
            out.append(m == SLOT ? digits.charAt(used++) : m);
        }
        return out.toString();
    }
}
