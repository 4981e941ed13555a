/*
 * Text view that reads an optional fontType index from its styleable attributes and, when the
 * index is within the Fonts table, replaces its typeface with the matching font file loaded from
 * assets.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zalvabex.mobilesafaty.mobilesafety.R;

public class FontTextView extends AppCompatTextView {
    public FontTextView(Context context) {
        super(context);
        init(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Each constructor calls this after super. Null or missing attributes leave value at -1, so
     * the AppCompat default typeface remains.
     */
    private void init(Context pContext, AttributeSet pAttributeSet) {
        TypedArray ta = getContext().obtainStyledAttributes(pAttributeSet, R.styleable.FontTextView);
        int value = -1;
        if (ta.hasValue(R.styleable.FontTextView_fontType)) {
            value = ta.getInt(R.styleable.FontTextView_fontType, -1);
        }
        ta.recycle();
        // Only 0 to 3 are valid indexes. For example 3 selects E_RG_BOLD, while -1 or 4 leave the
        // typeface alone.
        if (value >= 0 && value < Fonts.values().length) {
            Typeface custom_font = Typeface.createFromAsset(pContext.getAssets(), Fonts.values()[value].getFont());
            setTypeface(custom_font);
        }
    }

    /**
     * Declaration order is the attribute mapping, so keep it aligned with the integers used in
     * layouts.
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
