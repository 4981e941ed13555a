package com.zalvabex.mobilesafaty.mobilesafety.dialogs;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.entity.SimData;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.SimDataHelper;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.activities.BaseActivity;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.dialog.BaseDialogFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view.FontTextView;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view.InputSimView;
import com.zalvabex.mobilesafaty.mobilesafety.utils.C;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that asks which SIM number to store. It cannot be cancelled, so the user leaves only
 * through apply once a 12-character number is chosen.
 */
public class InputSimDialog extends BaseDialogFragment implements View.OnClickListener {

    private List<SimData> mSimList;
    private Integer mAllCount;
    private ArrayList<RelativeLayout> mRadioList;
    private boolean mIsEdit;
    private RadioButton mEditRadio;

    /**
     * A dialog already registered under the class tag is reused, so repeated calls never stack
     * copies. Either way the caller becomes the target that gets the result.
     */
    public static InputSimDialog show(Fragment pFragment) {
        FragmentManager pFragmentManager = pFragment.getFragmentManager();
        Fragment fr = pFragmentManager.findFragmentByTag(InputSimDialog.class.getSimpleName());
        InputSimDialog pDialog;
        if (fr != null) {
            pDialog = (InputSimDialog) fr;
            pDialog.setCancelable(false);
            fr.setTargetFragment(pFragment, R.id.id_input_msisdn);
            if (!fr.isAdded())
                pDialog.show(pFragmentManager, InputSimDialog.class.getSimpleName());
        } else {
            pDialog = new InputSimDialog();
            // A fresh instance is never added yet, so this branch always shows it.
            if (!pDialog.isAdded()) {
                pDialog.setCancelable(false);
                pDialog.setTargetFragment(pFragment, R.id.id_input_msisdn);
                pDialog.show(pFragmentManager, InputSimDialog.class.getSimpleName());
            }

        }
        return pDialog;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        Realm realm = ((BaseActivity) getActivity()).getRealm();
        SimDataHelper simDataHelper =  new SimDataHelper(realm);
        boolean twoSim = simDataHelper.getOperatorSims().size() > 1;
        Pair<Integer, List<SimData>> pair = simDataHelper.getAllSimsLocalFilterMSISDN();

        mSimList = pair.second;
        mAllCount = pair.first;
        // Fewer numbered SIMs than SIMs in total means at least one SIM has no number, so an extra
        // row with an editable field is offered.
        mIsEdit = mSimList.size() < mAllCount;


        View parent = inflater.inflate(R.layout.dialog_input_msisdn, null);
        parent.findViewById(R.id.btn_apply).setOnClickListener(this);
        ((FontTextView) parent.findViewById(R.id.tv_main_text)).setText(
                ((twoSim) ? (mIsEdit) ? R.string.select_msisdn_two : R.string.select_msisdn_two_but_edit : R.string.select_msisdn_one));
        mRadioList = new ArrayList<>();
        RadioGroup rbg = parent.findViewById(R.id.rbg_reg_sims);
        rbg.removeAllViews();
        boolean checked = true;
        // one row per known SIM, plus an editable row when some SIM has no number
        for (int i = 0; i < mSimList.size() + ((mIsEdit)?1:0); i++) {
            RelativeLayout rb;
            rb = (RelativeLayout) inflater.inflate(R.layout.view_radio_button_selector, null);
            RadioButton radio = rb.findViewById(R.id.radio);
            InputSimView selSim = rb.findViewById(R.id.sel_sim);
            // The editable row is always the last one, at index mSimList.size().
            boolean isEdit = mIsEdit && i==mSimList.size();
            if (isEdit) {
                mEditRadio = radio;
            }
            selSim.init((isEdit)?null:mSimList.get(i).getMsisdn());
            // The isEdit test must stay first. For the editable row get(i) would be out of range,
            // and the short-circuit keeps it from running.
            boolean enabled = isEdit || isEnableSim(mSimList.get(i));
            rb.setEnabled(enabled);
            radio.setEnabled(enabled);
            // Only the first enabled row starts checked. If no row is enabled and there is no
            // editable row, nothing is checked and apply saves nothing.
            if (checked && enabled) {
                radio.setChecked(true);
                checked = false;
            }
            selSim.setAlpha((enabled) ? 1f : .8f);
            rb.setOnClickListener(this::updateCheck);
            if (isEdit) {
                // Tapping the number field selects its row. The three getParent calls assume the
                // field sits three levels below the row, so changing that nesting breaks this.
                selSim.getEtPhone().setOnClickListener((pView)->{
                    if (mEditRadio!=null && !mEditRadio.isChecked()) {
                        updateCheck((View) pView.getParent().getParent().getParent());
                    }
                });
            }
            rb.setTag(i);
            mRadioList.add(rb);
            rbg.addView(rb);
        }
        return parent;
    }

    /**
     * The radios sit inside row layouts rather than directly in the RadioGroup, so the group
     * cannot keep them exclusive. This checks the tapped row and clears every other child whose id
     * is rl_rb_wrapper.
     */
    private void updateCheck(View pV) {
        ViewGroup vg = (ViewGroup) pV.getParent();
        int ind = vg.indexOfChild(pV);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View childAt = vg.getChildAt(i);
            if (childAt.getId() == R.id.rl_rb_wrapper) {
                RadioButton button = childAt.findViewById(R.id.radio);
                button.setChecked(i == ind);
            }
        }
    }

    public boolean isEnableSim(SimData pSimData) {
        for (int i = 0; i < C.OPERATOR_CODE.length; i++) {
            String s = C.OPERATOR_CODE[i];
            if (pSimData.getSimOperator().equals(s))
                return true;
        }
        return pSimData.getSimOperatorName().contains("vodafone");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply:
                String phone = "";
                for (int j = 0; j < mRadioList.size(); j++) {
                    RadioButton radioButton = mRadioList.get(j).findViewById(R.id.radio);
                    if (radioButton.isChecked()) {
                        InputSimView isv = mRadioList.get(j).findViewById(R.id.sel_sim);
                        String ph = isv.getPhone();
                        // Only a 12-character number is accepted. Any other length marks the field
                        // with an error and leaves phone empty, so the dialog stays open.
                        if (ph.length() == 12) {
                            phone = ph;
                        }
                        else {
                            isv.setError(getActivity().getString(R.string.mergeRegister10min));
                        }
                    }
                }
                if (phone.length()==12) {
                    Settings.get().setPhoneNumber(phone);
                    // Relies on the target fragment set in show(); a dialog without one would fail
                    // here.
                    getTargetFragment().onActivityResult(R.id.id_input_msisdn, Activity.RESULT_OK, null);
                    dismiss();

                }
                break;
        }
    }
}
