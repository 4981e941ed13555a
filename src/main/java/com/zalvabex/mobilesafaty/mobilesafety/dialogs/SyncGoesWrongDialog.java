package com.zalvabex.mobilesafaty.mobilesafety.dialogs;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.dialog.BaseDialogFragment;

public class SyncGoesWrongDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Returns null for a null fragment, so callers must check the result before use.
     */
    public static SyncGoesWrongDialog newInstance(Fragment pFragment) {
        if (pFragment == null) return null;
        Fragment fr = pFragment.getFragmentManager().findFragmentByTag(SyncGoesWrongDialog.class.getSimpleName());
        SyncGoesWrongDialog pDialog;
        if (fr != null) {
            pDialog = (SyncGoesWrongDialog) fr;
            pDialog.setTargetFragment(pFragment, R.id.id_sync_wrong_dialog);
            if (!fr.isAdded())
                pDialog.show(pFragment.getFragmentManager(), SyncGoesWrongDialog.class.getSimpleName());
        } else {
            pDialog = new SyncGoesWrongDialog();
            // The target must be set before the buttons can be used, because apply reports to it.
            pDialog.setTargetFragment(pFragment, R.id.id_sync_wrong_dialog);
            if (!pDialog.isAdded()) {
                pDialog.show(pFragment.getFragmentManager(), SyncGoesWrongDialog.class.getSimpleName());
            }

        }
        return pDialog;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View parent = inflater.inflate(R.layout.dialog_goes_wrong, null);
        parent.findViewById(R.id.btn_apply).setOnClickListener(this);
        parent.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return parent;
    }

    /**
     * Apply sends RESULT_OK to the target under id_sync_wrong_dialog and closes. Cancel ends the
     * whole process with no result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply:
                getTargetFragment().onActivityResult(R.id.id_sync_wrong_dialog, Activity.RESULT_OK, null);
                dismiss();
                break;
            case R.id.btn_cancel:
                System.exit(0);
                break;
        }
    }
}
