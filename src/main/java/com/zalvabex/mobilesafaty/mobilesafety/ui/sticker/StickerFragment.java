/*
 * Shows an information screen with the device brand and model, the stored e-sticker text and the
 * text of the current activation state. One button opens a browser on the login page with the
 * stored phone number appended. The other replaces this fragment with SettingsFragment. update
 * fills the text views and runs both from onCreateView and from updateUI, so an external refresh
 * redraws the same data. When the activity is created the screen logs an analytics event and
 * clears the wait-unlock flag. On resume the user is sent to the welcome screen if no unique id is
 * stored.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.sticker;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EGoogleEvent;
import com.zalvabex.mobilesafaty.mobilesafety.ui.settings.SettingsFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.fragments.BaseFragment;
import com.zalvabex.mobilesafaty.mobilesafety.utils.C;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;

public class StickerFragment extends BaseFragment implements View.OnClickListener {
	private Button mBtnCabinet;
	private Button mBtnSettings;
	private TextView mTvSticker;
	private TextView mTvDevice;
	private TextView mTvStatus;

	/**
	 * @param pFragmentManager FragmentManager
	 */
	public static StickerFragment newInstance(FragmentManager pFragmentManager) {
		return getFragmentBy(pFragmentManager, StickerFragment.class);
	}

	public StickerFragment() {
		// Required empty public constructor
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View parent = inflater.inflate(R.layout.fragment_sticker, container, false);
		mBtnCabinet = parent.findViewById(R.id.btn_cabinet);
		mBtnSettings = parent.findViewById(R.id.btn_settings);
		mTvSticker = parent.findViewById(R.id.tv_sticker_id);
		mTvDevice = parent.findViewById(R.id.tv_device);
		mTvStatus = parent.findViewById(R.id.tv_status);
		mBtnCabinet.setOnClickListener(this);
		mBtnSettings.setOnClickListener(this);
		// Fills the text views before the view is returned, so the first frame already shows
		// current values.
		update();
		return parent;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		App.googleAnalyticStatic(EGoogleEvent.GA_INFO_SCREEN,false );
		// Reaching this screen clears the wait-unlock flag in Settings.
		Settings.get().setWaitUnlock(false);
	}

	private void update() {
		// Brand and model go on two separate lines.
		mTvDevice.setText(String.format("%s\n%s", Build.BRAND, Build.MODEL));
		mTvSticker.setText(Settings.get().getESticker());
		// The activation state supplies a string resource id, which is resolved through the
		// activity.
		mTvStatus.setText(getActivity().getString(Settings.get().getActivationState().getResId()));
	}


	@Override
	public void onResume() {
		super.onResume();
		if (!Settings.get().isUniqueId() && getActivity() != null) {
			getMainActivity().goWelcome();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cabinet:
				// The phone number is appended to C.LOGIN_PAGE_URL by plain concatenation and is
				// not encoded.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(C.LOGIN_PAGE_URL + Settings.get().getPhoneNumber()));
				// Without an attached activity the click is ignored.
				if (getActivity() != null) {
					getActivity().startActivity(browserIntent);
				}
				break;
			case R.id.btn_settings:
				replaceFragment(SettingsFragment.newInstance(getFragmentManager()));
				break;
		}
	}

	/**
	 * The arguments are not read; every call just re-reads Settings and redraws.
	 */
	@Override
	protected void updateUI(Bundle pArgs) {
		update();
	}
}
