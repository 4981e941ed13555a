package com.zalvabex.mobilesafaty.mobilesafety.dialogs;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.dialog.BaseDialogFragment;

public class NetworkDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * A dialog found by tag is only retargeted and made non-cancelable, not shown again. Only a
     * new instance is shown here.
     */
    public static NetworkDialog newInstance(Fragment pFragment) {
        Fragment fr = pFragment.getFragmentManager().findFragmentByTag(NetworkDialog.class.getSimpleName());
        NetworkDialog pDialog;
        if (fr != null) {
            pDialog = (NetworkDialog) fr;
            pDialog.setTargetFragment(pFragment, R.id.id_dialog_network);
            pDialog.setCancelable(false);
        } else {
            pDialog = new NetworkDialog();
            pDialog.setTargetFragment(pFragment, R.id.id_dialog_network);
            if (!pDialog.isAdded()) {
                pDialog.show(pFragment.getFragmentManager(), NetworkDialog.class.getSimpleName());
            }
        }
        return pDialog;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View parent = inflater.inflate(R.layout.dialog_network_state, null);
        parent.findViewById(R.id.btn_cancel).setOnClickListener(this);
        parent.findViewById(R.id.btn_apply).setOnClickListener(this);
        return parent;
    }

    /**
     * Cancel and apply both land here and both report RESULT_OK, so the target cannot tell which
     * one was pressed.
     */
    @Override
    public void onClick(View v) {
        getTargetFragment().onActivityResult(R.id.id_dialog_network, Activity.RESULT_OK, null);
        dismiss();
    }
}
