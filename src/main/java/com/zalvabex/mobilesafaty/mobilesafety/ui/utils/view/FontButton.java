/*
 * Button that, after IconButton's own setup, reads an optional fontType index from the FontButton
 * styleable attributes and, when the index falls inside the Fonts table, loads that font file from
 * assets and makes it the typeface. Otherwise the inherited typeface is kept.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.zalvabex.mobilesafaty.mobilesafety.R;

public class FontButton extends IconButton {

    public FontButton(Context context) {
        super(context);
        init(context, null);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Each constructor calls this after super. With null attributes (a button built in code)
     * hasValue is false, value stays -1 and no font is loaded.
     */
    private void init(Context pContext, AttributeSet pAttributeSet) {
        TypedArray ta = getContext().obtainStyledAttributes(pAttributeSet, R.styleable.FontButton);
        int value = -1;
        if (ta.hasValue(R.styleable.FontButton_fontType)) {
            value = ta.getInt(R.styleable.FontButton_fontType, -1);
        }
        ta.recycle();
        // The range check keeps an index such as 4 from reading past the four constants, and
        // rejects the -1 "not set" value. An index of 1 picks E_LT.
        if (value >= 0 && value < Fonts.values().length) {
            Typeface custom_font = Typeface.createFromAsset(pContext.getAssets(), Fonts.values()[value].getFont());
            setTypeface(custom_font);
        }
    }

    /**
     * The declaration order is the mapping: the attribute's integer indexes values(), so
     * reordering or inserting constants changes the font every layout gets.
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

    private int mResImg;

}
