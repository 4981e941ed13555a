package com.zalvabex.mobilesafaty.mobilesafety.dialogs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.dialog.BaseDialogFragment;

/**
 * Non-cancelable notice whose only button terminates the app.
 */
public class SyncFailedDialog extends BaseDialogFragment implements View.OnClickListener {
    public static SyncFailedDialog show(FragmentManager pFragmentManager) {
        Fragment fr = pFragmentManager.findFragmentByTag(SyncFailedDialog.class.getSimpleName());
        SyncFailedDialog pDialog;
        if (fr != null) {
            pDialog = (SyncFailedDialog) fr;
            pDialog.setCancelable(false);
            // A found dialog is shown again only if it is not already added.
            if (!fr.isAdded())
                pDialog.show(pFragmentManager, SyncFailedDialog.class.getSimpleName());
        } else {
            pDialog = new SyncFailedDialog();
            pDialog.setCancelable(false);
            if (!pDialog.isAdded()) {
                pDialog.show(pFragmentManager, SyncFailedDialog.class.getSimpleName());
            }

        }
        return pDialog;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View parent = inflater.inflate(R.layout.dialog_sync_failed, null);
        parent.findViewById(R.id.btn_apply).setOnClickListener(this);
        return parent;
    }

    @Override
    public void onClick(View v) {
        // Ends the whole process without reporting anything to a caller.
        System.exit(0);
    }
}
