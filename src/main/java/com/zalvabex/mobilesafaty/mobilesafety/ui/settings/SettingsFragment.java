/*
 * Lets the user pick the location-update interval for the unlocked and locked states and a sticker
 * interval on three sliders, then save them to Settings or discard them. onCreateView reads the
 * stored indices, converts the two GPS indices into slider positions by subtracting GPS_CORRECT,
 * and lets the current local subscription enable or hide the controls. OK writes the positions
 * back with GPS_CORRECT added. It restarts ForegroundTimerService only when the unlocked interval
 * changed, then returns to StickerFragment, which Cancel does without saving. The fragment listens
 * on the Events bus from onCreate to onDestroy, so an IdEvent with id 19 refreshes the
 * subscription state.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.application.service.ForegroundTimerService;
import com.zalvabex.mobilesafaty.mobilesafety.entity.SubscriptionEntity;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EGoogleEvent;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.SubscriptionEntityHelper;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.notify.IdEvent;
import com.zalvabex.mobilesafaty.mobilesafety.ui.sticker.StickerFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.fragments.BaseFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view.RangeSlider;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view.RangeSliderSticker;
import com.zalvabex.mobilesafaty.mobilesafety.utils.C;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.squareup.otto.Subscribe;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Offset between a stored GPS interval index and a slider position. For example, with
     * GPS_CORRECT 2, stored index 5 shows as position 3, and position 3 is saved back as 5.
     */
    public static int GPS_CORRECT = Settings.DECREASE_GPS_INDEX - 1;

    private CardView mCardViewUnlocked;
    private CardView mCardViewLocked;
    private RangeSlider mSeekUnLocked;
    private RangeSlider mSeekLocked;
    private RangeSliderSticker mSeekSticker;
    /**
     * Slider positions read from Settings in onCreateView. The two GPS positions are already
     * shifted by GPS_CORRECT; the sticker position is the stored index unchanged.
     */
    private int mUnlockedIndex;
    private int mLockedIndex;
    private int mStickerIndex;

    public static SettingsFragment newInstance(FragmentManager pFragmentManager) {
        return getFragmentBy(pFragmentManager, SettingsFragment.class);
    }

    @Override
    protected void updateUI(Bundle pArgs) {

    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Events.register(this);
    }

    @Override
    public void onDestroy() {
        Events.unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mUnlockedIndex = Settings.get().getLocationIntervalNew() - GPS_CORRECT;
        mLockedIndex = Settings.get().getLocationIntervalLockedNew() - GPS_CORRECT;
        mStickerIndex = Settings.get().getStickerInterval();
        View parent = inflater.inflate(R.layout.fragment_settings, container, false);
        mCardViewUnlocked = parent.findViewById(R.id.cv_unlocked);
        mCardViewLocked = parent.findViewById(R.id.cv_locked);
        parent.findViewById(R.id.btn_ok).setOnClickListener(this);
        parent.findViewById(R.id.btn_cancel).setOnClickListener(this);

        mSeekSticker = parent.findViewById(R.id.seek_selector_sticker);
        mSeekSticker.setMax(C.STICKER_INTERVALL.length - 1);
        mSeekSticker.setProgress(mStickerIndex);

        mSeekUnLocked = parent.findViewById(R.id.seek_selector_unlocked);
        // The maximum is reduced by the same offset so the top position maps back to the last
        // GPS_INTERVALL entry. For example, with a length of 8 and an offset of 2, the maximum is
        // 5, and 5 + 2 = 7 is the last index.
        mSeekUnLocked.setMax(C.GPS_INTERVALL.length - 1 - GPS_CORRECT);
        mSeekUnLocked.setProgress(mUnlockedIndex);
        mSeekLocked = parent.findViewById(R.id.seek_selector_locked);
        mSeekLocked.setMax(C.GPS_INTERVALL.length - 1 - GPS_CORRECT);
        mSeekLocked.setProgress(mLockedIndex);
        // Must run after every slider and card is found, because updateSubscription touches all of
        // them.
        boolean enabledSticker = updateSubscription();
        // The row gets no click listener unless the subscription allows stickers.
        parent.findViewById(R.id.rl_spinner).setOnClickListener(!enabledSticker ? null : this);
        return parent;
    }


    /**
     * With no local subscription both flags stay false, so all three sliders are disabled and both
     * location cards are hidden. Returns only the sticker flag, for the caller that wires the
     * spinner row.
     */
    private boolean updateSubscription() {
        SubscriptionEntity subscription = SubscriptionEntityHelper.getCurrentLocal();
        boolean enabledLocation = false;
        boolean enabledSticker = false;
        if (subscription != null) {
            enabledLocation = subscription.isAllowDeviceLocation();
            enabledSticker = subscription.isAllowEsticker();
        }
        mSeekLocked.setEnabled(enabledLocation);
        mSeekUnLocked.setEnabled(enabledLocation);
        mSeekSticker.setEnabled(enabledSticker);
        mCardViewUnlocked.setVisibility(enabledLocation ? View.VISIBLE : View.GONE);
        mCardViewLocked.setVisibility(enabledLocation ? View.VISIBLE : View.GONE);
        return enabledSticker;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        App.googleAnalyticStatic(EGoogleEvent.GA_SETTINGS,false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a unique id the user is sent to the welcome screen every time this fragment
        // resumes.
        if (!Settings.get().isUniqueId() && getActivity() != null) {
            getMainActivity().goWelcome();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                replaceFragment(StickerFragment.newInstance(getFragmentManager()));
                break;
            case R.id.btn_ok:
                Settings settings = Settings.get();
                // Compared before the setters run, so the old stored value is used. Only the
                // unlocked interval is checked, so changing just the locked slider does not
                // restart the timer.
                boolean intervalChanged =  mSeekUnLocked.getProgress() + GPS_CORRECT != settings.getLocationIntervalNew();
                settings.setLocationIntervalNewIndex(mSeekUnLocked.getProgress() +  GPS_CORRECT);
                settings.setLocationIntervalLockedNewIndex(mSeekLocked.getProgress() + GPS_CORRECT);
                settings.setStickerInterval(mSeekSticker.getProgress());
                settings.setStickerTime();
                SubscriptionEntity entity = SubscriptionEntityHelper.getCurrentLocal();
                // The timer is restarted only when location is allowed by the subscription as it
                // stands at save time.
                if (intervalChanged && entity != null && entity.isAllowDeviceLocation()) {
                    ForegroundTimerService.pushNext(getActivity(),true);
                }
                App.googleAnalyticStatic(EGoogleEvent.GA_USER_CHANGE_SETTINGS, true);
                replaceFragment(StickerFragment.newInstance(getFragmentManager()));
                break;
        }
    }

    /**
     * Otto delivers bus events here while the fragment is registered. Only id 19 re-applies the
     * subscription to the controls.
     */
    @Subscribe
    public void onIdEvent(IdEvent pIdEvent) {
        if (pIdEvent != null && 19 == pIdEvent.id) {
            updateSubscription();
        }
    }
}
