package com.zalvabex.mobilesafaty.mobilesafety.dialogs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.dialog.BaseDialogFragment;

/**
 * Non-cancelable notice whose single button ends the app.
 */
public class NoSimOperatorDialog extends BaseDialogFragment implements View.OnClickListener {
    public static NoSimOperatorDialog show(FragmentManager pFragmentManager) {
        Fragment fr = pFragmentManager.findFragmentByTag(NoSimOperatorDialog.class.getSimpleName());
        NoSimOperatorDialog pDialog;
        if (fr != null) {
            pDialog = (NoSimOperatorDialog) fr;
            pDialog.setCancelable(false);
            // A found dialog is shown again only when it is not currently added, which avoids
            // adding it twice.
            if (!fr.isAdded())
                pDialog.show(pFragmentManager, NoSimOperatorDialog.class.getSimpleName());
        } else {
            pDialog = new NoSimOperatorDialog();
            pDialog.setCancelable(false);
            if (!pDialog.isAdded()) {
                pDialog.show(pFragmentManager, NoSimOperatorDialog.class.getSimpleName());
            }

        }
        return pDialog;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View parent = inflater.inflate(R.layout.dialog_no_operaotor, null);
        parent.findViewById(R.id.btn_apply).setOnClickListener(this);
        return parent;
    }

    @Override
    public void onClick(View v) {
        // Ends the whole process. Nothing is reported to a caller, and no later lifecycle
        // callbacks run.
        System.exit(0);
    }
}
