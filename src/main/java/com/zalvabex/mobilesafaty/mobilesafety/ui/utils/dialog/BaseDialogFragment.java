/*
 * Full-screen dialog base built on the blur dialog library. onCreateDialog wraps the view returned
 * by getView in a plain Dialog with the BaseDialog style and a transparent background. onStart
 * sets the window to MATCH_PARENT in both directions after the dialog is shown. dismiss closes it
 * with state loss allowed and logs any failure.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.utils.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import fr.tvbarthel.lib.blurdialogfragment.SupportBlurDialogFragment;

public class BaseDialogFragment extends SupportBlurDialogFragment {

    private static final String TAG = BaseDialogFragment.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View root = getView(inflater);
        root.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity(), R.style.BaseDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(R.color.transparent)));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setContentView(root);
        return dialog;
    }

    /**
     * Subclasses supply the dialog content here. onCreateDialog calls setLayoutParams on the
     * result, so a subclass that is shown has to return a view.
     */
    protected View getView(LayoutInflater pInflater) {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // растягиваем диалог на весь экран
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Applied after super.onStart has shown the dialog, so the window is sized to the full
            // screen once it is visible.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void dismiss() {
        // Does nothing when no dialog exists; otherwise any exception from dismissing is logged
        // and swallowed.
        if (getDialog() != null) {
            try {
                // The state-loss variant allows dismissing after onSaveInstanceState without the
                // IllegalStateException that a plain dismiss would raise.
                super.dismissAllowingStateLoss();
            } catch (Exception pE) {
                log.et(TAG, pE);
            }

        }
    }


}
