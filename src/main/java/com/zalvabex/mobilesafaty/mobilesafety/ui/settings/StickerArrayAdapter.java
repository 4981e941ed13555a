/*
 * Feeds a spinner with labels from the esticker_intervals_array resource. The closed view inflates
 * a small row and enlarges the first word of every label except the last. The dropdown shows each
 * label as plain text. Both views inflate a new row on every call instead of reusing convertView.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.R;

public class StickerArrayAdapter extends BaseAdapter {
    private final LayoutInflater mInflator;
    private final String[] mStickerArray;

    public StickerArrayAdapter(@NonNull Context context) {
        mInflator = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mStickerArray = context.getResources().getStringArray(R.array.esticker_intervals_array);
    }

    @Override
    public int getCount() {
        return mStickerArray.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns no item, so callers have to work from the position or the id, which equals the
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View parentV = mInflator.inflate(R.layout.item_sticker_view_small, parent, false);
        String text = mStickerArray[position];
        SpannableString spannable = new SpannableString(text);
        ((TextView) parentV.findViewById(android.R.id.text1)).setText(text);
        // The last label is skipped and keeps its normal size.
        if(position < mStickerArray.length - 1) {
            // Length of the first whitespace-separated word. For example, "15 minutes" gives 2, so
            // only "15" is scaled by 1.7.
            int len = text.split("\\s+")[0].length();
            spannable.setSpan(new RelativeSizeSpan(1.7f), 0, len, 0);
        }
        ((TextView) parentV.findViewById(android.R.id.text1)).setText(spannable);
        return parentV;
    }


    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View parentV = mInflator.inflate(R.layout.item_sticker_view, parent, false);
        ((TextView)parentV.findViewById(R.id.tv_spinner_text)).setText(mStickerArray[position]);
        return parentV;
    }
}
