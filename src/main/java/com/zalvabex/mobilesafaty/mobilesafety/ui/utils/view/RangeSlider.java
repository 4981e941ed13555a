/*
 * A seek bar that shows a tick ruler along its bottom and fixed start and end captions. Above the
 * thumb it draws a two-word label, a large first word and a smaller second one, naming the GPS
 * interval the current progress selects. init reads the styleable attributes once, grows the top
 * and bottom padding to make room, and builds three paints. onDraw draws the ticks and captions,
 * then lets the superclass draw the track and thumb, then rebuilds the label from getPlurals on
 * every frame so it follows the progress. The view registers itself as its own change listener,
 * and its callbacks have empty bodies.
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
import com.zalvabex.mobilesafaty.mobilesafety.ui.settings.SettingsFragment;
import com.zalvabex.mobilesafaty.mobilesafety.utils.C;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;

public class RangeSlider extends AppCompatSeekBar implements
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Size of the label's second word; the first word is drawn at 1.7 times this. It is also added
	 * to both the top and bottom padding.
	 */
	private int mTextSize;

	/**
	 * Holds the two words from getPlurals, the second with a leading space.
	 */
	private String[] mText;

	private int mTextColor;

	private int mTextAddSize;

	private int mTextAddSizeBottom;

	private int mTextAddColor;

	private int mWRuleSize;

	private int mHRuleSize;

	/**
	 * Horizontal inset of the ruler: ticks start half of this from the left edge, and the ruler
	 * spans the width minus this.
	 */
	private int mTRuleSize;

	private Paint mTextPaint;

	private Paint mRulePaint;

	private Paint mTextPaintAdd;

	private int mAdditionalSpace;

	private String mTextStart;

	private String mTextEnd;

	private Typeface mTypeFace;

	public RangeSlider(Context context) {
		super(context);
		init(null);
	}

	public RangeSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public RangeSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * Builds the paints used by onDraw. Each styleable attribute has a default for when it is
	 * absent.
	 */
	private void init(AttributeSet pAttrs) {
		// Computed here before any progress is set, and recomputed in every onDraw.
		mText = getPlurals();
		TypedArray ta = getContext().obtainStyledAttributes(pAttrs,
				R.styleable.RangeSlider);

		mTextSize = ta.getDimensionPixelSize(R.styleable.RangeSlider_textSize, U
				.dpToPxInt(16));

		mAdditionalSpace = ta.getDimensionPixelSize(
				R.styleable.RangeSlider_additionalSpace, U.dpToPxInt(3));

		mTextColor = ta.getColor(R.styleable.RangeSlider_textColor,
				ContextCompat.getColor(getContext(),R.color.header_color));

		mTextStart = ta.hasValue(R.styleable.RangeSlider_textStart) ? ta.getString(R.styleable.RangeSlider_textStart) : "";

		mTextEnd = ta.hasValue(R.styleable.RangeSlider_textEnd) ? ta.getString(R.styleable.RangeSlider_textEnd) : "";

		mTextAddSize = ta.getDimensionPixelSize(
				R.styleable.RangeSlider_textAddSize, U.dpToPxInt(16));

		mTextAddSizeBottom = ta.getDimensionPixelSize(
				R.styleable.RangeSlider_textAddSizeBottom, U.dpToPxInt(16));

		mTextAddColor = ta.getColor(R.styleable.RangeSlider_textAddColor,
				ContextCompat.getColor(getContext(),R.color.switch_color_gray));

		mWRuleSize = ta.getDimensionPixelSize(R.styleable.RangeSlider_wRuleSize,
				U.dpToPxInt(1));

		mHRuleSize = ta.getDimensionPixelSize(R.styleable.RangeSlider_hRuleSize,
				U.dpToPxInt(7));
		mTRuleSize = ta.getDimensionPixelSize(R.styleable.RangeSlider_tRuleSize,
				U.dpToPxInt(40));

		// -1 means no font; an index outside Fonts leaves the default typeface.
		int fontIndex = -1;

		if (ta.hasValue(R.styleable.RangeSlider_fontType)) {
			fontIndex = ta.getInt(R.styleable.RangeSlider_fontType, -1);
		}
		// Recycled only after the last attribute read, because the TypedArray must not be used
		// after this.
		ta.recycle();
		if (fontIndex >= 0 && fontIndex < Fonts.values().length) {
			mTypeFace = Typeface.createFromAsset(getContext().getAssets(),
					Fonts.values()[fontIndex].getFont());
		}

		// Padding grows by text size plus two gaps on each side: 16dp text and 3dp space add 22dp
		// above and 22dp below. Since this adds to the existing padding, init runs only once, from
		// a constructor.
		setPadding(getPaddingLeft(), getPaddingTop() + mTextSize
				+ (mAdditionalSpace * 2), getPaddingRight(), getPaddingBottom()
				+ mTextSize + (mAdditionalSpace * 2));
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		// Replaced by mTextColor in onDraw before the label is drawn.
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(mTextSize);

		mRulePaint = new Paint();
		mRulePaint.setAntiAlias(true);
		mRulePaint.setColor(mTextAddColor);

		mTextPaintAdd = new Paint();
		mTextPaintAdd.setAntiAlias(true);
		mTextPaintAdd.setColor(mTextAddColor);
		mTextPaintAdd.setTextSize(mTextAddSize);
		this.setOnSeekBarChangeListener(this);
	}

	@NonNull
	private String[] getPlurals() {
		int progress = getProgress();
		// Clamps progress to 0..(length-1-GPS_CORRECT) so that GPS_CORRECT+progress stays inside
		// C.GPS_INTERVALL. With length 8 and GPS_CORRECT 2, progress 9 becomes 5 and reads index
		// 7.
		progress = Math.max(
				Math.min(progress,
						C.GPS_INTERVALL.length - 1 - SettingsFragment.GPS_CORRECT),
				0);
		long gpsIntervall = C.GPS_INTERVALL[SettingsFragment.GPS_CORRECT
				+ progress];

		// Values of 60 or more are shown in hours: 120 gives "2" with the hours plural, and 45
		// stays 45 with the minutes plural.
		boolean isHour = gpsIntervall >= 60;
		int val = 0;

		if (isHour) {
			val = (int) (gpsIntervall / 60);
		} else {
			val = (int) (gpsIntervall);
		}

		String[] parts = getContext().getResources().getQuantityString(
				isHour ? R.plurals.hours_plurals : R.plurals.minute_plurals,
				val, val).split(" ");
		// The leading space is drawn too, so it adds to the gap after the first word.
		parts[1] = " " + parts[1];
		return parts;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float w2 = mWRuleSize / 2;
		float thW = mTRuleSize;
		int width = getWidth();
		// Spacing between ticks over the ruler's length: width 540 and inset 120 with 8 entries
		// give 60px. The loop then draws the inner ticks i=1..6 at 120..420 and skips both ends.
		float rule = (width - thW) / (float) (C.GPS_INTERVALL.length - 1);
		float height = getHeight();
		// Captions sit on this baseline; ticks span from 1.5 to 0.5 tick heights above it.
		float yStart = height - mTextAddSizeBottom - mTextAddSize;
		for (int i = 1; i < C.GPS_INTERVALL.length - 1; i++) {
			float posX = (thW / 2) + rule * i;
			canvas.drawRect(posX - w2, yStart - (1.5f * mHRuleSize), posX + w2,
					yStart - (0.5f * mHRuleSize), mRulePaint);
		}
		Rect boundsAdd2 = new Rect();

		mTextPaintAdd.getTextBounds(mTextEnd, 0, mTextEnd.length(), boundsAdd2);

		canvas.drawText(mTextStart, 10, height - mTextAddSize
				- mTextAddSizeBottom, mTextPaintAdd);

		// The end caption is right-aligned 10px from the edge using its measured width.
		canvas.drawText(mTextEnd, width - 10 - boundsAdd2.width(), height
				- mTextAddSize - mTextAddSizeBottom, mTextPaintAdd);

		// The superclass draws after the ticks, so the track and thumb cover them.
		super.onDraw(canvas);

		// Thumb position as a fraction of the full view width: progress 3 of max 6 on 540px gives
		// 270.
		int thumb_x = (int) ((((double) getProgress()) / ((double) getMax()))
				* ((double) getWidth()));
		mText = getPlurals();
		Rect bounds1 = new Rect();
		Rect bounds2 = new Rect();

		// Each word is measured at the size it is drawn with, so allWidth and offset2 match what
		// appears.
		mTextPaint.setTextSize(mTextSize * 1.7f);
		mTextPaint.getTextBounds(mText[0], 0, mText[0].length(), bounds1);
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.getTextBounds(mText[1], 0, mText[1].length(), bounds2);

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
		// If thumb 530 and label 100 wide put the right end past width minus 3dp, x moves left by
		// that overrun plus 5px.
		if (right_x_clip > 0) {
			x -= (right_x_clip + 5);
		}

		mTextPaint.setTextSize(mTextSize * 1.7f);
		// Subtracting bounds1.centerY(), which is negative above the baseline, lowers the baseline
		// by half the first word's height. This centres that word about mTextSize+3dp, and both
		// words share this baseline.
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
	 * Ordinals match the integer fontType attribute, so reordering constants changes which asset
	 * an attribute value loads.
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
