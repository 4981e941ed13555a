package com.zalvabex.mobilesafaty.mobilesafety.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands each change of a field's text to the listener together with the field's id.
 */
public class EditTextWatcher implements TextWatcher
{
	private final int mId;
	private final OnTextChanged mListener;

	public EditTextWatcher(final int pId, final OnTextChanged pListener)
	{
		mId = pId;
		mListener = pListener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		mListener.onTextChanged(mId, s.toString());
	}

	public interface OnTextChanged
	{
		void onTextChanged(int pId, String pText);
	}
}
