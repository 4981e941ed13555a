package com.zalvabex.mobilesafaty.mobilesafety.dialogs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.dialog.BaseDialogFragment;

/**
 * Non-cancelable notice whose only button closes it. No target fragment is set.
 */
public class PhonePermissionDialog extends BaseDialogFragment implements View.OnClickListener {
    public static PhonePermissionDialog show(FragmentManager pFragmentManager) {
        Fragment fr = pFragmentManager.findFragmentByTag(PhonePermissionDialog.class.getSimpleName());
        PhonePermissionDialog pDialog;
        if (fr != null) {
            pDialog = (PhonePermissionDialog) fr;
            pDialog.setCancelable(false);
            if (!fr.isAdded())
                pDialog.show(pFragmentManager, PhonePermissionDialog.class.getSimpleName());
        } else {
            pDialog = new PhonePermissionDialog();
            pDialog.setCancelable(false);
            if (!pDialog.isAdded()) {
                pDialog.show(pFragmentManager, PhonePermissionDialog.class.getSimpleName());
            }

        }
        return pDialog;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View parent = inflater.inflate(R.layout.dialog_phone_permission, null);
        parent.findViewById(R.id.btn_apply).setOnClickListener(this);
        return parent;
    }

    @Override
    public void onClick(View v) {
        // Only dismisses. No result is delivered, so the caller learns nothing of the click.
        dismiss();
    }
}
