/*
 * Edit text that takes its typeface from an optional fontType attribute, read as an index into the
 * Fonts table. It also alters focus navigation so that a disabled neighbour is passed over when
 * moving focus in a direction.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;

import com.zalvabex.mobilesafaty.mobilesafety.R;

public class FontEditText extends AppCompatEditText {
    public FontEditText(Context context) {
        super(context);
        init(context, null);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Each constructor calls this after super. A missing attribute or null attribute set leaves
     * value at -1, so the AppCompat default typeface stays.
     */
    private void init(Context pContext, AttributeSet pAttributeSet) {
        TypedArray ta = getContext().obtainStyledAttributes(pAttributeSet, R.styleable.FontEditText);
        int value = -1;
        if (ta.hasValue(R.styleable.FontEditText_fontType)) {
            value = ta.getInt(R.styleable.FontEditText_fontType, -1);
        }
        // The array is recycled as soon as the index is copied out, and it is not touched
        // afterwards.
        ta.recycle();
        // Only indexes 0 to 3 load a font. For example 2 loads E_RG's file, while -1 or anything
        // above 3 changes nothing.
        if (value >= 0 && value < Fonts.values().length) {
            Typeface custom_font = Typeface.createFromAsset(pContext.getAssets(), Fonts.values()[value].getFont());
            setTypeface(custom_font);
        }
    }
    /**
     * When the view found in this direction is disabled, the search is repeated once, starting
     * from that view. If the next view is also disabled it is still returned, and a null result
     * passes straight through.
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
     * Constants are matched by position to the fontType integer, so their order must stay in step
     * with the values layouts use.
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
