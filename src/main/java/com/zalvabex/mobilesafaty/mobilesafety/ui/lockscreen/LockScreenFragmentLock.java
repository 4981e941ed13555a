/*
 * Provides a password lock screen: the user types a password, and when it matches the one stored
 * in Settings a DeviceAdmin is asked to leave the locked state. The unlock button is enabled only
 * while the field holds at least six characters after trimming. Pressing the keyboard's action key
 * hides the keyboard and clicks that button 700 ms later. The screen also shows the sticker number
 * from Settings and three phone labels, which place a call to the number in their content
 * description once the call permission is granted.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.lockscreen;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EGoogleEvent;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.activities.BaseActivity;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.fragments.BaseFragment;
import com.zalvabex.mobilesafaty.mobilesafety.utils.DeviceAdmin;
import com.zalvabex.mobilesafaty.mobilesafety.utils.PermissionHelper;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;

public class LockScreenFragmentLock extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private static final String TAG = LockScreenFragmentLock.class.getSimpleName();

    private Button mBtnUnlock;
    private EditText mEtPass;
    private ViewPager mPager;
    private PermissionHelper mPermissionHelper;
    private View parent;

    public static LockScreenFragmentLock newInstance(FragmentManager pFragmentManager) {
        return getFragmentBy(pFragmentManager, LockScreenFragmentLock.class);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionHelper = new PermissionHelper();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.fragment_lockscreen, container, false);
        mBtnUnlock = parent.findViewById(R.id.btn_unlock);
        mBtnUnlock.setOnClickListener(this);
        mEtPass = parent.findViewById(R.id.et_pass);
        mEtPass.setOnEditorActionListener(this);
        // Every edit re-runs updateButtonUnlock, so the button's enabled state always follows the
        // current text.
        mEtPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonUnlock();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTvSticker = parent.findViewById(R.id.tv_sticker);
        String eSticker = Settings.get().getESticker();
        // Lowercases the stored sticker id and removes every "id" substring, so "ID123" becomes
        // "id123" and then "N°123"; getESticker must not return null here.
        String stickerText = "N°" + eSticker.toLowerCase().replace("id", "");
        SpannableString ss = new SpannableString(stickerText);
        // Shrinks the first two characters, the "N°" prefix, to 70% of the text size; because of
        // the prefix, the range 0..2 is valid even for an empty sticker id.
        ss.setSpan(new RelativeSizeSpan(0.7f), 0, 2, 0);
        mTvSticker.setText(ss);
        parent.findViewById(R.id.tv_phone2).setOnClickListener(this);
        parent.findViewById(R.id.tv_phone3).setOnClickListener(this);
        parent.findViewById(R.id.tv_phone4).setOnClickListener(this);
        return parent;
    }

    private void updateButtonUnlock() {
        if(mBtnUnlock!=null && mEtPass!=null){
            String text = mEtPass.getText().toString();
            // Example: "  abc12  " has nine characters but trims to five, so the button stays
            // disabled, while "abc123" enables it. The trim applies only here, because onClick
            // compares the untrimmed text.
            mBtnUnlock.setEnabled(!TextUtils.isEmpty(text) && text.trim().length()>=6);
        }
    }

    @Override
    protected void updateUI(Bundle pArgs) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        App.googleAnalyticStatic(EGoogleEvent.GA_LOCKSCREEN_SCREEN, false);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.et_pass: {
                U.hideKeyboardFrom(getActivity(), v);
                // The click runs 700 ms after the keyboard is hidden, on a Handler tied to the
                // calling thread's looper; the null check covers a view that is already gone.
                new Handler().postDelayed(() -> {
                    if (mBtnUnlock != null) {
                        mBtnUnlock.performClick();
                    }
                }, 700);
                break;
            }
        }
        // Returning false leaves the editor's default action handling in place after this one.
        return false;
    }
    /**
     * Request code passed along when the call-phone permission has to be requested.
     */
    private static final int REQUEST_CALL_PHONE = 3045;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_unlock: {
                // Uses exact, case-sensitive equality with the stored password; a mismatch does
                // nothing, with no message and no count of attempts.
                if (Settings.get().getPassword().equals(mEtPass.getText().toString())) {
                    new DeviceAdmin(getActivity()).unlockState();
                }
                break;
            }
            case R.id.tv_phone2:
            case R.id.tv_phone3:
            case R.id.tv_phone4:
                // A call is placed only when the helper reports the permission granted.
                if (mPermissionHelper.checkWithGrantPermissionCallPhone((BaseActivity) getContext(), REQUEST_CALL_PHONE)) {
                    // The number dialed is the tapped label's content description, so each of the
                    // three labels needs one set in the layout.
                    U.callPhone(getActivity(), v.getContentDescription().toString());
                }
                break;
        }
    }

    private TextView mTvSticker;


}
