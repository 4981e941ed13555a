/*
 * Shows a dialog with a single button that reports back to the fragment that opened it.
 * newInstance creates the dialog or reuses an existing one, targets it at the caller and shows it.
 * getView inflates the layout and wires up the button. A click calls the target's onActivityResult
 * with request code R.id.id_enable_admin_dialog and RESULT_OK, then dismisses the dialog.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.reglicence;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.dialog.BaseDialogFragment;

public class EnableAdminDialog extends BaseDialogFragment implements View.OnClickListener {
    public EnableAdminDialog() {
    }

    /**
     * Reuses an instance already registered under the class simple name instead of adding a second
     * one. Either way it is re-targeted to pFragment and, unless still added, shown again under
     * that same tag.
     */
    public static EnableAdminDialog newInstance(Fragment pFragment) {
        Fragment fr = pFragment.getFragmentManager().findFragmentByTag(EnableAdminDialog.class.getSimpleName());
        EnableAdminDialog fragment;
        if (fr == null) {
            fragment = new EnableAdminDialog();
        } else {
            fragment = (EnableAdminDialog) fr;
        }
        fragment.setTargetFragment(pFragment, R.id.id_dialog_fragment);
        if (!fragment.isAdded())
            fragment.show(pFragment.getFragmentManager(), EnableAdminDialog.class.getSimpleName());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // The layout is inflated with a null parent, so its root layout parameters are not
        // resolved against any container; this dialog is the button's click listener.
        View parent = inflater.inflate(R.layout.dialog_set_admin, null);
        parent.findViewById(R.id.btn_set_admin).setOnClickListener(this);
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_admin:
                // The receiver switches on this request code, not on the one given to
                // setTargetFragment, and it gets no intent data; dismiss follows so the dialog
                // closes right after reporting.
                getTargetFragment().onActivityResult(R.id.id_enable_admin_dialog, Activity.RESULT_OK, null);
                dismiss();
                break;
        }
    }

}
