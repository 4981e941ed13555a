/*
 * A seek bar like RangeSlider, but its label names the sticker interval stored in
 * C.STICKER_INTERVALL at the current progress, in seconds, minutes or hours, or a "never" text.
 * init reads the RangeSliderSticker styleable and pads the view. onDraw draws the ruler and
 * captions, calls the superclass for the track and thumb, and then rebuilds and positions the
 * label from getPluralsSticker on every frame. Unlike RangeSlider, ticks that would collide with
 * the start caption are left out. The view listens to itself with empty callbacks.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.utils.C;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;

public class RangeSliderSticker extends AppCompatSeekBar implements
        SeekBar.OnSeekBarChangeListener {

    /**
     * Size of the label's second word; the first word uses 1.7 times this, and the value is also
     * added to the top and bottom padding.
     */
    private int mTextSize;

    /**
     * First and second whitespace-separated words of the interval text; the second is empty for
     * the "never" case.
     */
    private String[] mText;

    private int mTextColor;

    private int mTextAddSize;

    private int mTextAddSizeBottom;

    private int mTextAddColor;

    private int mWRuleSize;

    private int mHRuleSize;

    /**
     * Ruler inset: ticks begin half of this from the left and span the width minus this.
     */
    private int mTRuleSize;

    private Paint mTextPaint;

    private Paint mRulePaint;

    private Paint mTextPaintAdd;

    /**
     * Extra gap, added twice on top and twice on bottom together with mTextSize.
     */
    private int mAdditionalSpace;

    private String mTextStart;

    private String mTextEnd;

    private Typeface mTypeFace;

    public RangeSliderSticker(Context context) {
        super(context);
        init(null);
    }

    public RangeSliderSticker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RangeSliderSticker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Builds the paints used by onDraw. Attributes and defaults match RangeSlider, but are read
     * from the RangeSliderSticker styleable.
     */
    private void init(AttributeSet pAttrs) {
        // Evaluated before progress is set and recomputed in each onDraw.
        mText = getPluralsSticker();
        TypedArray ta = getContext().obtainStyledAttributes(pAttrs,
                R.styleable.RangeSliderSticker);

        mTextSize = ta.getDimensionPixelSize(R.styleable.RangeSliderSticker_textSize, U
                .dpToPxInt(16));

        mAdditionalSpace = ta.getDimensionPixelSize(
                R.styleable.RangeSliderSticker_additionalSpace, U.dpToPxInt(3));

        mTextColor = ta.getColor(R.styleable.RangeSliderSticker_textColor,
                ContextCompat.getColor(getContext(), R.color.header_color));

        mTextStart = ta.hasValue(R.styleable.RangeSliderSticker_textStart) ? ta.getString(R.styleable.RangeSliderSticker_textStart) : "";

        mTextEnd = ta.hasValue(R.styleable.RangeSliderSticker_textEnd) ? ta.getString(R.styleable.RangeSliderSticker_textEnd) : "";

        mTextAddSize = ta.getDimensionPixelSize(
                R.styleable.RangeSliderSticker_textAddSize, U.dpToPxInt(16));

        mTextAddSizeBottom = ta.getDimensionPixelSize(
                R.styleable.RangeSliderSticker_textAddSizeBottom, U.dpToPxInt(16));

        mTextAddColor = ta.getColor(R.styleable.RangeSliderSticker_textAddColor,
                ContextCompat.getColor(getContext(), R.color.switch_color_gray));

        mWRuleSize = ta.getDimensionPixelSize(R.styleable.RangeSliderSticker_wRuleSize,
                U.dpToPxInt(1));

        mHRuleSize = ta.getDimensionPixelSize(R.styleable.RangeSliderSticker_hRuleSize,
                U.dpToPxInt(7));
        mTRuleSize = ta.getDimensionPixelSize(R.styleable.RangeSliderSticker_tRuleSize,
                U.dpToPxInt(40));

        // Stays -1 when fontType is absent; an out-of-range index keeps the default typeface.
        int fontIndex = -1;

        if (ta.hasValue(R.styleable.RangeSliderSticker_fontType)) {
            fontIndex = ta.getInt(R.styleable.RangeSliderSticker_fontType, -1);
        }
        ta.recycle();
        if (fontIndex >= 0 && fontIndex < Fonts.values().length) {
            mTypeFace = Typeface.createFromAsset(getContext().getAssets(),
                    Fonts.values()[fontIndex].getFont());
        }

        // Adds mTextSize+2*mAdditionalSpace to the top and bottom padding (16dp and 3dp give 22dp
        // each). This is cumulative, so it relies on init running once.
        setPadding(getPaddingLeft(), getPaddingTop() + mTextSize
                + (mAdditionalSpace * 2), getPaddingRight(), getPaddingBottom()
                + mTextSize + (mAdditionalSpace * 2));
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        // Overwritten with mTextColor in onDraw before drawing.
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(mTextSize);

        mRulePaint = new Paint();
        mRulePaint.setAntiAlias(true);
        // Ticks share the captions' color.
        mRulePaint.setColor(mTextAddColor);

        mTextPaintAdd = new Paint();
        mTextPaintAdd.setAntiAlias(true);
        mTextPaintAdd.setColor(mTextAddColor);
        mTextPaintAdd.setTextSize(mTextAddSize);
        this.setOnSeekBarChangeListener(this);
    }

    @NonNull
    private String[] getPluralsSticker() {
        int progress = getProgress();
        // Progress is used as the index as is, without the clamping RangeSlider does, so it has to
        // lie within C.STICKER_INTERVALL.
        long stickerInterval = C.STICKER_INTERVALL[progress];
        // A zero or negative interval yields the "never" text plus an empty second word, which
        // measures to zero width in onDraw.
        if (stickerInterval <= 0) {
            return new String[] {
                    App.getContext().getString(R.string.never_sticker),
                    ""
            };
        }

        // Hours are checked first, so the minutes branch is reached only for 60..3599. For
        // example, 7200 gives 2 hours, 90 gives 1 minute after integer division, and 30 gives 30
        // seconds.
        boolean isHour = stickerInterval >= 3600;
        boolean isMinutes = stickerInterval >= 60 && stickerInterval < 60*60*10;
        int val;

        if (isHour) {
            val = (int) (stickerInterval / 3600);
        } else if (isMinutes) {
            val = (int) (stickerInterval / 60);
        } else {
            val = (int) (stickerInterval);
        }

        // The count serves as both the plural quantity and the format argument. Splitting on runs
        // of whitespace adds no leading space to the unit, so the gap comes only from mTextSize/3.
        return App.getContext().getResources().getQuantityString(
                isHour ? R.plurals.hours_plurals
                        : isMinutes ? R.plurals.minute_plurals : R.plurals.seconds_plurals,
                val, val).split("\\s+");
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float w2 = mWRuleSize / 2;
        float thW = mTRuleSize;
        int width = getWidth();
        // Tick count and spacing come from C.GPS_INTERVALL's length, as in RangeSlider: width 540,
        // inset 120 and 8 entries give 60px steps.
        float rule = (width - thW) / (float) (C.GPS_INTERVALL.length - 1);
        float height = getHeight();
        float yStart = height - mTextAddSizeBottom - mTextAddSize;
        Rect boundsAdd1 = new Rect();
        Rect boundsAdd2 = new Rect();

        // The start caption is measured so that ticks overlapping it can be skipped below.
        mTextPaintAdd.getTextBounds(mTextStart, 0, mTextStart.length(),
                boundsAdd1);

        mTextPaintAdd.getTextBounds(mTextEnd, 0, mTextEnd.length(), boundsAdd2);

        for (int i = 1; i < C.GPS_INTERVALL.length - 1; i++) {
            float posX = (thW / 2) + rule * i;
            // Draws a tick only if its left edge lies beyond the start caption's width plus 10px.
            // With a 50px caption, a tick whose left edge is at 55 is dropped and one at 65 is
            // drawn.
            if (posX - w2 > boundsAdd1.width() + 10) {
                canvas.drawRect(posX - w2, yStart - (1.5f * mHRuleSize), posX + w2,
                        yStart - (0.5f * mHRuleSize), mRulePaint);
            }
        }
        canvas.drawText(mTextStart, 10, height - mTextAddSize
                - mTextAddSizeBottom, mTextPaintAdd);

        // Right-aligned 10px from the edge using the measured end-caption width.
        canvas.drawText(mTextEnd, width - 10 - boundsAdd2.width(), height
                - mTextAddSize - mTextAddSizeBottom, mTextPaintAdd);

        // Drawn after the ticks so the thumb and track cover them.
        super.onDraw(canvas);

        // Fraction of the full width, not of the padded track: progress 2 of max 4 on 540px gives
        // 270.
        int thumb_x = (int) ((((double) getProgress()) / ((double) getMax()))
                * ((double) getWidth()));
        mText = getPluralsSticker();
        Rect bounds1 = new Rect();
        Rect bounds2 = new Rect();

        // The first word is measured at 1.7 times size and the second at base size, matching how
        // each is drawn.
        mTextPaint.setTextSize(mTextSize * 1.7f);
        mTextPaint.getTextBounds(mText[0], 0, mText[0].length(), bounds1);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.getTextBounds(mText[1], 0, mText[1].length(), bounds2);

        // The label's total width is both words plus a gap of mTextSize/3 and 2px, which is used
        // to centre the label on the thumb.
        int allWidth = bounds1.width() + bounds2.width() + mTextSize / 3 + 2;

        int offset2 = bounds1.width() + mTextSize / 3;

        mTextPaint.setColor(mTextColor);
        if (mTypeFace != null) {
            mTextPaint.setTypeface(mTypeFace);
        }
        //keep the label from starting left of the view.
        int x = (int) Math.max(U.dpToPx(getContext(), 3), thumb_x - allWidth / 2);
        //shift the label left if it would run past the right edge.
        int right_x_clip = (int) ((thumb_x + allWidth / 2) - (width - U.dpToPx(App.getContext(), 3)));
        if (right_x_clip > 0) {
            x -= (right_x_clip + 5);
        }

        mTextPaint.setTextSize(mTextSize * 1.7f);
        // The baseline is mTextSize - bounds1.centerY() + 3dp, which centres the first word
        // vertically around mTextSize+3dp inside the top padding. The second word reuses this
        // baseline.
        canvas.drawText(mText[0], x, mTextSize - bounds1.centerY()
                        + U.dpToPx(getContext(), 3)
                , mTextPaint);
        mTextPaint.setTextSize(mTextSize);
        canvas.drawText(mText[1], x + offset2, mTextSize - bounds1.centerY()
                        + U.dpToPx(getContext(), 3)
                , mTextPaint);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Called when the user stops dragging the seekbar.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Ordinals correspond to fontType attribute values, so the order of the constants is part of
     * the attribute contract.
     */
    private enum Fonts {
        E_EXB("fonts/Vodafone_ExB.ttf"), E_LT("fonts/Vodafone_Lt.ttf"), E_RG(
                "fonts/Vodafone_Rg.ttf"), E_RG_BOLD(
                "fonts/Vodafone_Rg_Bold.ttf");

        private String mFont;

        Fonts(String pFont) {
            mFont = pFont;
        }

        public String getFont() {
            return mFont;
        }
    }
}
