/*
 * Horizontal row that inflates an image child and a text child into itself, then configures them
 * from the ImagesTextView attributes: text, image resource, text size, image width and height, and
 * a left margin. Attributes that are not set read as -1 or null and leave the inflated layout's
 * defaults in place. After construction only the text can be changed, through setText.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;

public class ImagesTextView extends LinearLayout {
    private ImageView mImage;
    private TextView mText;

    public ImagesTextView(Context context) {
        super(context);
        init(context, null);
    }

    public ImagesTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ImagesTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context pContext, AttributeSet pAttributeSet) {
        // The orientation is set before the children are inflated into this row, so they are laid
        // out side by side.
        setOrientation(LinearLayout.HORIZONTAL);
        TypedArray ta = getContext().obtainStyledAttributes(pAttributeSet, R.styleable.ImagesTextView);
        String text = ta.getString(R.styleable.ImagesTextView_text);
        // -1 is the "not set" sentinel for the resource id and for every dimension, and the checks
        // below test against it.
        int resImg = ta.getResourceId(R.styleable.ImagesTextView_resImage, -1);
        int sizeText = ta.getDimensionPixelSize(R.styleable.ImagesTextView_textSize, -1);
        int wSize = ta.getDimensionPixelSize(R.styleable.ImagesTextView_imageWidth, -1);
        int hSize = ta.getDimensionPixelSize(R.styleable.ImagesTextView_imageHeight, -1);
        int marginLeft = ta.getDimensionPixelSize(R.styleable.ImagesTextView_leftMargin, -1);

        // Every needed value is copied into locals first, so the array can be recycled before
        // inflating.
        ta.recycle();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as the root, the layout's children are attached here and the call returns
        // this view, so the lookups below search the new children.
        View parent = inflater.inflate(R.layout.view_images_textview, this);
        mImage = parent.findViewById(R.id.image);
        mText = parent.findViewById(R.id.text);
        // A custom image size is applied only when both dimensions are positive; one dimension
        // alone is ignored. The new params replace the inflated ones, so any other image params
        // from the layout are dropped.
        if (wSize > 0 && hSize > 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wSize, hSize);
            if (marginLeft > 0) {
                lp.setMarginStart(marginLeft);
                // A margin of 8px gives left 8 and right -8. The image moves 8px to the right
                // while the text after it keeps its position.
                lp.setMargins(marginLeft, 0, marginLeft*-1, 0);
            }
            mImage.setLayoutParams(lp);
        }

        // setTextSize(float) takes sp while the attribute was read in pixels. A size of 0 is still
        // applied; only the -1 sentinel is skipped.
        if (sizeText >= 0) mText.setTextSize(U.pxToSp(getContext(), sizeText));
        if (resImg != -1) {
            mImage.setImageDrawable(ContextCompat.getDrawable(getContext(), resImg));
        }
        // Null or empty attribute text keeps whatever text the inflated layout already holds.
        if (!TextUtils.isEmpty(text)) mText.setText(text);
    }

    public void setText(String pFormat) {
        // Does nothing if the inflated layout had no text child.
        if (mText != null) mText.setText(pFormat);
    }
}
