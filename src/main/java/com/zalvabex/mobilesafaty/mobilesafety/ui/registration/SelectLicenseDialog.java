/*
 * Dialog that shows one radio button per locally stored subscription and returns the picked key to
 * the fragment that opened it. newInstance reuses a dialog already registered under the class-name
 * tag, gives it the preselected key and makes the caller the target. On confirm, the key in the
 * checked button's tag is sent through the target's onActivityResult with request code
 * R.id.id_dialog_fragment.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.SubscriptionEntityHelper;
import com.zalvabex.mobilesafaty.mobilesafety.ui.MainActivity;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.dialog.BaseDialogFragment;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import java.util.ArrayList;
import java.util.TreeMap;

public class SelectLicenseDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = SelectLicenseDialog.class.getSimpleName();
    public static String B_LICENSE_ID = "B_LICENSE_ID";
    /**
     * Key sent back when no radio button is checked.
     */
    private static final long INCOGNITA = -1L;
    private RadioGroup mRbgRegLicense;
    private Button mBtnRegLicense;
    /**
     * Subscription key mapped to a pair of label and cost strings, iterated in ascending key
     * order.
     */
    private TreeMap<Long, Pair<String, String>> mMapLicance;
    private long mChecked;
    private ArrayList<RadioButton> mRadioList;

    public static void newInstance(final Fragment pFragment, long pLicense) {
        final Bundle args = new Bundle();
        args.putLong(B_LICENSE_ID, pLicense);
        Fragment fr = pFragment.getFragmentManager().findFragmentByTag(SelectLicenseDialog.class.getSimpleName());
        SelectLicenseDialog fragment = (fr == null) ? new SelectLicenseDialog()
                : (SelectLicenseDialog) fr;
        fragment.setArguments(args);
        fragment.setTargetFragment(pFragment, R.id.id_dialog_fragment);
        // show() runs only for a dialog not yet added, so calling newInstance while it is open
        // just replaces its arguments.
        if (!fragment.isAdded())
            fragment.show(pFragment.getFragmentManager(), SelectLicenseDialog.class.getSimpleName());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preselected key from the arguments; a value that matches no key leaves every button
        // unchecked.
        mChecked = getArguments().getLong(B_LICENSE_ID);
        mMapLicance = new SubscriptionEntityHelper(((MainActivity) getActivity()).getRealm()).getSubscriptionLocal();
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View parent = inflater.inflate(R.layout.dialog_registration, null);
        mRbgRegLicense = parent.findViewById(R.id.rbg_reg_license);
        mBtnRegLicense = parent.findViewById(R.id.btn_reg_license);
        mBtnRegLicense.setOnClickListener(this);
        mRadioList = new ArrayList<>();
        // Confirm starts enabled when there are no subscriptions, or when the preselected key
        // matches an entry.
        boolean checked = mMapLicance.size() == 0;
        for (Long key :
                mMapLicance.keySet()) {

            String value = mMapLicance.get(key).first;
            String cost = mMapLicance.get(key).second;
            String val = String.format("%s (%s)", value, cost);
            log.dt(TAG, String.format("longExtra >>>> %d <> %s", key, val));
            RadioButton rb = (RadioButton) inflater.inflate(R.layout.view_radio_button, null);
            // The key is kept in the tag so onClick can read it back without the map.
            rb.setTag(key);
            rb.setText(val);
            // The Long key is unboxed, so this compares values, not references.
            rb.setChecked(mChecked == key);
            checked |= mChecked == key;
            mRadioList.add(rb);
            // A unique id lets the RadioGroup keep only one button checked.
            rb.setId(View.generateViewId());
            rb.setOnClickListener(this);
            mRbgRegLicense.addView(rb);
        }

        mBtnRegLicense.setEnabled(checked);

        return parent;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reg_license:
                long value = INCOGNITA;
                // Scans every button; the last checked one wins, though the group normally allows
                // one.
                for (int i = 0; i < mRadioList.size(); i++) {
                    if (mRadioList.get(i).isChecked()) {
                        value = (Long) mRadioList.get(i).getTag();
                    }
                }
                Intent result = new Intent();
                result.putExtra(B_LICENSE_ID, value);
                getTargetFragment().onActivityResult(R.id.id_dialog_fragment, Activity.RESULT_OK, result);
                dismiss();

                break;

            default:
                // Any radio button click lands here and enables confirm, since an item is now
                // chosen.
                mBtnRegLicense.setEnabled(true);
                break;
        }
    }
}
