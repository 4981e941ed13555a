/*
 * Puts a prompt row in front of the items by wrapping every non-null adapter in PromptAdapter, and
 * wraps the listener so it undoes that shift. A pick of the adapter's item 2 arrives from the
 * spinner as position 3 and is passed on as 2. Position 0, the prompt the spinner starts on, is
 * never passed on, so the listener hears nothing until the user picks.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Spinner that shows its prompt until the user picks an item, and reports no selection before.
 * The prompt stands before the adapter's items; the listener gets the adapter's own positions.
 */
public class NoDefaultSpinner extends AppCompatSpinner {

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(SpinnerAdapter pAdapter) {
        // Null stays null, so clearing the adapter still reaches the superclass unwrapped.
        super.setAdapter(pAdapter == null ? null : new PromptAdapter(pAdapter));
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener pListener) {
        super.setOnItemSelectedListener(pListener == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id is passed on unshifted: for positions above 0 it already comes from the
                // wrapped adapter's getItemId(position - 1).
                if (position > 0) {
                    pListener.onItemSelected(parent, view, position - 1, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                pListener.onNothingSelected(parent);
            }
        });
    }

    /**
     * The adapter's items behind the prompt at position 0, which the drop-down list hides.
     */
    private class PromptAdapter extends BaseAdapter {
        private final SpinnerAdapter mAdapter;

        PromptAdapter(SpinnerAdapter pAdapter) {
            mAdapter = pAdapter;
        }

        @Override
        public int getCount() {
            // An empty adapter still gives a count of 1, the prompt alone.
            return mAdapter.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : mAdapter.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : mAdapter.getItemId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position > 0) {
                // convertView is dropped because a recycled view may be the prompt TextView, which
                // the wrapped adapter could not reuse; its rows are always built anew.
                return mAdapter.getView(position - 1, null, parent);
            }
            TextView prompt = new TextView(getContext());
            prompt.setText(getPrompt());
            // Padding is a quarter of the system app icon size on every side, e.g. 12 px for a 48
            // px icon.
            int padding = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size) / 4;
            prompt.setPadding(padding, padding, padding, padding);
            return prompt;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position > 0) {
                return mAdapter.getDropDownView(position - 1, null, parent);
            }
            View hidden = new View(getContext());
            // Zero height keeps the prompt row out of sight in the opened list while positions
            // still line up.
            hidden.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return hidden;
        }
    }
}
