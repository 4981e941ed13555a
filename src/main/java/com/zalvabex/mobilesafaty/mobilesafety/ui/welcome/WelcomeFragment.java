/*
 * Inflates the welcome layout and sets itself as click listener of its two buttons. In onClick it
 * replaces itself through BaseFragment.replaceFragment with the licence fragment or the policy
 * fragment, chosen by the clicked view's id.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.ui.reglicence.RegLicenseFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.reglicence.RegPolicyFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.fragments.BaseFragment;

/**
 * First screen of a new install: leads to the licence (and the registration wizard) and to the
 * privacy policy.
 */
public class WelcomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The instance comes from BaseFragment.getFragmentBy with the given manager and this class.
     */
    public static WelcomeFragment newInstance(FragmentManager pFragmentManager) {
        return getFragmentBy(pFragmentManager, WelcomeFragment.class);
    }

    /**
     * Empty: the screen shows nothing that depends on arguments.
     */
    @Override
    protected void updateUI(Bundle pArgs) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_welcome, container, false);
        parent.findViewById(R.id.btn_next).setOnClickListener(this);
        parent.findViewById(R.id.btn_policy).setOnClickListener(this);
        return parent;
    }

    @Override
    public void onClick(View v) {
        // Any other id does nothing.
        switch (v.getId()) {
            case R.id.btn_next:
                replaceFragment(RegLicenseFragment.newInstance(getFragmentManager()));
                break;
            case R.id.btn_policy:
                replaceFragment(RegPolicyFragment.newInstance(getFragmentManager()));
                break;
        }
    }
}
