package com.zalvabex.mobilesafaty.mobilesafety.dialogs;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.dialog.BaseDialogFragment;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;

public class PermissionOverlayDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * A dialog found by tag is retargeted to the caller and shown again unless it is still added.
     * A new one is made non-cancelable first, so the apply button is its only way out.
     */
    public static PermissionOverlayDialog newInstance(Fragment pFragment) {
        Fragment fr = pFragment.getFragmentManager().findFragmentByTag(PermissionOverlayDialog.class.getSimpleName());
        PermissionOverlayDialog pDialog;
        if (fr != null) {
            pDialog = (PermissionOverlayDialog) fr;
            pDialog.setTargetFragment(pFragment, R.id.id_permission_overlay);
            if (!fr.isAdded())
                pDialog.show(pFragment.getFragmentManager(), PermissionOverlayDialog.class.getSimpleName());
        } else {
            pDialog = new PermissionOverlayDialog();
            pDialog.setCancelable(false);
            pDialog.setTargetFragment(pFragment, R.id.id_permission_overlay);
            pDialog.show(pFragment.getFragmentManager(), PermissionOverlayDialog.class.getSimpleName());

        }
        return pDialog;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View parent = inflater.inflate(R.layout.dialog_permission_overlay, null);

        TextView tv = parent.findViewById(R.id.tv_main_text);
        // The main text is set in code from a string resource rather than taken from the layout.
        tv.setText(U.getSpannedFromHtml(getActivity().getString(R.string.dialogPermissionOverlay)));

        parent.findViewById(R.id.btn_apply).setOnClickListener(this);
        return parent;
    }

    @Override
    public void onClick(View v) {
        // The request code is id_permission_overlay, which the target must match in
        // onActivityResult. RESULT_OK is sent whichever view was clicked.
        getTargetFragment().onActivityResult(R.id.id_permission_overlay, Activity.RESULT_OK, null);
        dismiss();
    }
}
