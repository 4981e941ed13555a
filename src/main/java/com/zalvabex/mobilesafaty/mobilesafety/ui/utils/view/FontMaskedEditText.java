/*
 * Phone-number edit text on a masked base class. It fixes the mask to a "+38" prefix followed by
 * ten '*' slots, applies an optional fontType typeface and converts numbers to and from the field.
 * setPhone reduces a full number to the ten local digits before setting text, and getPhone reads
 * the raw slot characters back and puts "38" in front. Focus navigation skips one disabled
 * neighbour, as in the other edit texts.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.zalvabex.mobilesafaty.mobilesafety.R;

public class FontMaskedEditText extends MaskedEditText {
    public FontMaskedEditText(Context context) {
        super(context);
        init(context, null);
    }

    public FontMaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FontMaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context pContext, AttributeSet pAttributeSet) {
        // '*' marks the input slots in the mask below. There are ten of them (3+3+2+2), matching
        // the ten digits setPhone accepts.
        setCharRepresentation('*');
        setMask("+38 *** *** ** **");
        TypedArray ta = getContext().obtainStyledAttributes(pAttributeSet, R.styleable.FontMaskedEditText);
        int value = -1;
        if (ta.hasValue(R.styleable.FontMaskedEditText_fontType)) {
            value = ta.getInt(R.styleable.FontMaskedEditText_fontType, -1);
        }
        ta.recycle();
        if (value >= 0 && value < Fonts.values().length) {
            Typeface custom_font = Typeface.createFromAsset(pContext.getAssets(), Fonts.values()[value].getFont());
            setTypeface(custom_font);
        }
    }

    @Override
    public View focusSearch(int direction) {
        View v = super.focusSearch(direction);
        // When the found view is disabled, the search runs once more from that view. A null result
        // is returned unchanged.
        if (v != null && !v.isEnabled()) {
            // Skip over disabled views
            v = v.focusSearch(direction);
        }
        return v;
    }

    /**
     * Keeps only digits, then removes the first "38" found anywhere, not only at the start.
     * Example: "+38 050 123 45 67" becomes "380501234567", then "0501234567", which is ten digits
     * and is set. Any other length clears the field.
     */
    public void setPhone(String pTextFormatted) {
        String s = pTextFormatted
                .replaceAll("[^0-9]", "")
                .replaceFirst("38", "");
        // 12 minus the two prefix digits gives exactly 10 local digits.
        if (s.length() == 12 - "38".length()) {
            setText(s);
        } else setText("");
    }

    /**
     * Counts the '*' slots in the mask (10 here) and returns "" unless phone has exactly that many
     * characters. Otherwise the characters fill the slots left to right, for example "0501234567"
     * becomes "+38 050 123 45 67".
     */
    private String formatText(String phone) {
        int charsCount = getMask().length() - getMask().replaceAll("\\*", "").length();
        String s = "";
        if (charsCount != phone.length()) {
            return s;
        }
        int pos = 0;
        StringBuilder maskCopy = new StringBuilder(getMask());
        for (int i = 0; i < maskCopy.length(); i++) {
            if (maskCopy.charAt(i) == '*') {
                maskCopy.setCharAt(i, phone.charAt(pos));
                pos++;
            }
        }
        return maskCopy.toString();
    }


    /**
     * Raw text from the masked base class is stripped to digits and prefixed with "38", so a
     * complete entry yields 12 digits. Null or empty raw text yields "".
     */
    public String getPhone() {
        String phone = getRawText();
        return phone != null && phone.length() != 0 ? "38" + phone.replaceAll("[^0-9]", "") : "";
    }

    /**
     * The fontType integer indexes these constants in declaration order.
     */
    private enum Fonts {
        E_EXB("fonts/Vodafone_ExB.ttf"),
        E_LT("fonts/Vodafone_Lt.ttf"),
        E_RG("fonts/Vodafone_Rg.ttf"),
        E_RG_BOLD("fonts/Vodafone_Rg_Bold.ttf");

        private String mFont;

        private Fonts(String pFont) {
            mFont = pFont;
        }

        public String getFont() {
            return mFont;
        }
    }

}
