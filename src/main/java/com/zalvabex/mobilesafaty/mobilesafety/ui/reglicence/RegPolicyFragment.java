/*
 * Shows the privacy policy text with a back button; both that button and the back key replace this
 * screen with WelcomeFragment. The policy HTML is turned into styled text, falling back to a plain
 * join of two strings, and an analytics event is sent once the activity is created.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.reglicence;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EGoogleEvent;
import com.zalvabex.mobilesafaty.mobilesafety.ui.MainActivity;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.fragments.BaseFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.welcome.WelcomeFragment;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;

public class RegPolicyFragment extends BaseFragment implements MainActivity.OnBackPressed, View.OnClickListener {

    public static RegPolicyFragment newInstance(FragmentManager pFragmentManager) {
        return getFragmentBy(pFragmentManager, RegPolicyFragment.class);
    }

    @Override
    protected void updateUI(Bundle pArgs) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent;
        parent = inflater.inflate(R.layout.fragment_policy, container, false);

        parent.findViewById(R.id.btn_back).setOnClickListener(this);
        // Both catch blocks do the same thing: a NullPointerException or any other exception while
        // building the HTML text leaves policy1 followed by policy2 as plain text.
        try {
            String policyText = getActivity().getString(R.string.policyText);
            Spanned spanned = U.getSpannedFromHtml(policyText);
            ((TextView) parent.findViewById(R.id.tv_license)).setText(spanned);

        } catch (NullPointerException npe) {
            String text = getActivity().getString(R.string.policy1) + getActivity().getString(R.string.policy2);
            ((TextView) parent.findViewById(R.id.tv_license)).setText(text);
        } catch (Exception e) {
            String text = getActivity().getString(R.string.policy1) + getActivity().getString(R.string.policy2);
            ((TextView) parent.findViewById(R.id.tv_license)).setText(text);
        }


        return parent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sends the same analytics event as the licence screen.
        App.googleAnalyticStatic(EGoogleEvent.GA_LICENSE_SCREEN, false);
    }

    @Override
    public boolean onBackPressed() {
        // Navigates to a new WelcomeFragment through replaceFragment rather than popping the back
        // stack; the false return goes back to MainActivity's callback.
        replaceFragment(WelcomeFragment.newInstance(getFragmentManager()));
        return false;
    }

    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.btn_back:
                // Same replacement as onBackPressed, so the on-screen button and the system back
                // key lead to the same screen.
                replaceFragment(WelcomeFragment.newInstance(getFragmentManager()));
                break;
        }
    }
}
