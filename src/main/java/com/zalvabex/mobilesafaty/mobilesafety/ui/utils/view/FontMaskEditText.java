/*
 * Masked-input edit text that applies an optional fontType typeface the same way as the other font
 * views. It also makes focus navigation hop over a disabled neighbour.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.santalu.maskedittext.MaskEditText;

public class FontMaskEditText extends MaskEditText {
    public FontMaskEditText(Context context) {
        super(context);
        init(context, null);
    }

    public FontMaskEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FontMaskEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context pContext, AttributeSet pAttributeSet) {
        // This reads the FontEditText styleable rather than one of its own, so fontType values
        // here mean the same fonts as in FontEditText.
        TypedArray ta = getContext().obtainStyledAttributes(pAttributeSet, R.styleable.FontEditText);
        int value = -1;
        if (ta.hasValue(R.styleable.FontEditText_fontType)) {
            value = ta.getInt(R.styleable.FontEditText_fontType, -1);
        }
        ta.recycle();
        // A value outside 0 to 3, including the -1 left when the attribute is absent, keeps the
        // base class typeface.
        if (value >= 0 && value < Fonts.values().length) {
            Typeface custom_font = Typeface.createFromAsset(pContext.getAssets(), Fonts.values()[value].getFont());
            setTypeface(custom_font);
        }
    }

    /**
     * A disabled target triggers one more search from that target in the same direction. A second
     * disabled view is returned as is, and null is returned unchanged.
     */
    @Override
    public View focusSearch(int direction) {
        View v = super.focusSearch(direction);
        if (v != null && !v.isEnabled()) {
            // Skip over disabled views
            v = v.focusSearch(direction);
        }
        return v;
    }

    /**
     * Each constant's position is the fontType value that selects it, so reordering the constants
     * remaps existing layouts.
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
