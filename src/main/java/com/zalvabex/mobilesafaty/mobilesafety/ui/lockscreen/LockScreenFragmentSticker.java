/*
 * Builds the sticker screen shown by LockActivitySticker as a three-page ViewPager. The middle
 * page holds the sticker number and phone labels, and it has an empty transparent page on each
 * side. Swiping to either side page finishes the host activity unless Settings reports the device
 * locked, so a swipe dismisses the sticker only when unlocked. The phone labels work as on the
 * password screen, calling the number in their content description once the call permission is
 * granted.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.lockscreen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EGoogleEvent;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.activities.BaseActivity;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.fragments.BaseFragment;
import com.zalvabex.mobilesafaty.mobilesafety.utils.PermissionHelper;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;

public class LockScreenFragmentSticker extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = LockScreenFragmentSticker.class.getSimpleName();

    private Button mBtnUnlock;
    private EditText mEtPass;
    private ViewPager mPager;
    private PermissionHelper mPermissionHelper;
    private TextView mTvSticker;
    private View parent;

    public static LockScreenFragmentSticker newInstance(FragmentManager pFragmentManager) {
        return getFragmentBy(pFragmentManager, LockScreenFragmentSticker.class);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionHelper = new PermissionHelper();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.fragment_lockscreen_sticker, container, false);
        // Two layouts are inflated: parent holds the sticker content and becomes page 1 through
        // the adapter, while viewMain holds the pager and is what this method returns.
        View viewMain = inflater.inflate(R.layout.fragment_lockscreen_sticker_pager, container, false);
        mPager = viewMain.findViewById(R.id.pager);
        mPager.setAdapter(new LockPagerAdapter());
        // With only three pages, a limit of 3 keeps every page instantiated, so parent is added to
        // the pager once and pages are not rebuilt on swipes.
        mPager.setOffscreenPageLimit(3);
        // Starts on the middle sticker page, so there is a blank page to swipe to on each side.
        mPager.setCurrentItem(1);
        mPager.addOnPageChangeListener(this);
        // This screen has no password field or unlock button, so both references stay null.
        mBtnUnlock = null;
        mEtPass = null;
        mTvSticker = parent.findViewById(R.id.tv_sticker);
        String eSticker = Settings.get().getESticker();
        // Same formatting as the password screen: "ID123" is shown as "N°123", with the
        // two-character prefix at 70% size.
        String stickerText = "N°" + eSticker.toLowerCase().replace("id", "");
        SpannableString ss = new SpannableString(stickerText);
        ss.setSpan(new RelativeSizeSpan(0.7f), 0, 2, 0);
        mTvSticker.setText(ss);
        parent.findViewById(R.id.tv_phone2).setOnClickListener(this);
        parent.findViewById(R.id.tv_phone3).setOnClickListener(this);
        parent.findViewById(R.id.tv_phone4).setOnClickListener(this);
        return viewMain;
    }

    @Override
    protected void updateUI(Bundle pArgs) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        App.googleAnalyticStatic(EGoogleEvent.GA_STICKER_SCREEN, false);
    }

    /**
     * Three pages: the sticker in the middle and transparent pages on both sides
     * that close the screen when swiped to.
     */
    class LockPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Object v;
            switch (position) {
                case 1: {
                    // parent is the view inflated in onCreateView; a view can be added to a
                    // container only while it has no other parent.
                    container.addView(parent);
                    v = parent;
                    break;
                }
                case 0:
                case 2: {
                    RelativeLayout layout = new RelativeLayout(getActivity());
                    v = layout;
                    layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    layout.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.transparent));
                    // Also clears the pager's own background, so the side pages show what lies
                    // beneath the transparent activity.
                    container.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.transparent));
                    container.addView(layout);
                    break;
                }
                default:
                    // No position outside 0..2 is requested, because getCount returns 3.
                    v = super.instantiateItem(container, position);
                    break;
            }
            return v;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the same view it added to the container as the
            // page's key object.
            return view == object;
        }

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example: swiping left from page 1 selects page 0; if not locked the host activity
        // finishes, otherwise a blank page stays on screen. getActivity is null once the fragment
        // is detached, hence the check.
        if (position == 0 || position == 2) {
            if (!Settings.get().isLocked()) {
                if (getActivity() != null)
                    getActivity().finish();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Removes this fragment and puts it back into main_frame in one transaction, records it as the
     * activity's current fragment and adds the change to the back stack; the fragment must be
     * attached to a BaseActivity for the cast and manager lookup to succeed.
     */
    public void update() {
        BaseActivity activity = (BaseActivity) getActivity();
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.remove(this);
        ft.replace(R.id.main_frame, this);
        activity.setFragment(this);
        ft.addToBackStack(null);
        ft.commit();
    }
    /**
     * Same request code value as the password screen uses for the call permission.
     */
    private static final int REQUEST_CALL_PHONE = 3045;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_phone2:
            case R.id.tv_phone3:
            case R.id.tv_phone4:
                // getContext is cast to BaseActivity, so this fragment must be hosted by one for a
                // phone label tap to work.
                if (mPermissionHelper.checkWithGrantPermissionCallPhone((BaseActivity) getContext(), REQUEST_CALL_PHONE)) {
                    U.callPhone(getActivity(), v.getContentDescription().toString());
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
