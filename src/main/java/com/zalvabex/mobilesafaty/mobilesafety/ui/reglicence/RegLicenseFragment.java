/*
 * Drives the licence-acceptance screen of registration and passes outcomes to a StepWizard. The
 * checkbox state is stored in Settings and gates the Next button. Next either shows
 * NoSimOperatorDialog or runs the wizard's current step. Results come back through several entry
 * points: Otto bus subscriptions for errors, profile data and id events, dialog results through
 * onActivityResult, system activity results through onActivityResultOriginal, and granted
 * permissions. Each maps its input to a wizard step result; a permission result that arrives after
 * state is saved is parked in mStepSaved and replayed in onResume.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.reglicence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.EErrorMessage;
import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.dialogs.NoSimOperatorDialog;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EGoogleEvent;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.SimDataHelper;
import com.zalvabex.mobilesafaty.mobilesafety.notify.ErrorEvent;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.notify.IdEvent;
import com.zalvabex.mobilesafaty.mobilesafety.notify.ProfileDataEvent;
import com.zalvabex.mobilesafaty.mobilesafety.ui.MainActivity;
import com.zalvabex.mobilesafaty.mobilesafety.ui.reglicence.StepWizard.StepWizard;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.fragments.BaseFragment;
import com.zalvabex.mobilesafaty.mobilesafety.utils.DeviceAdmin;
import com.zalvabex.mobilesafaty.mobilesafety.utils.PermissionHelper;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;
import com.squareup.otto.Subscribe;

public class RegLicenseFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, MainActivity.OnActivityResult {

    private Button mButton;
    private CheckBox mCheckLicense;
    private StepWizard mStepWizard;
    private StepWizard.EStep mStepSaved; // сохраненный шаг, чтобы продолжить его в onResume, если состояние уже было сохранено

    public static RegLicenseFragment newInstance(FragmentManager pFragmentManager) {
        return getFragmentBy(pFragmentManager, RegLicenseFragment.class);
    }

    @Override
    protected void updateUI(Bundle pArgs) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so subscriptions span the whole
        // fragment lifetime, including periods when it has no view or is not resumed.
        Events.register(this);
        this.mStepWizard = new StepWizard(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The wizard is re-bound to this instance on every resume, just as onActivityResult does
        // before dispatching.
        this.mStepWizard.setFragment(this);
        // если был установлен шаг, но изза сохраненного состояния, мы просто не успели продолжить
        if (mStepSaved != null) {
            // Always replays GrandPermissions with a fresh checkPermissions() result rather than a
            // stored value, so permission state is read at resume time.
            mStepWizard.onResultStep(StepWizard.EStep.GrandPermissions, checkPermissions());
            mStepSaved = null;
        }

        // если после шага отправки смс синхронизация не удалась, переходим к шагу ошибки синхронизации
        if (mStepWizard!=null&&mStepWizard.getLastStep() == StepWizard.EStep.SendSms && Settings.get().isSyncFailed()) {
            mStepWizard.runStep(StepWizard.EStep.SyncFailed);
        }


    }

    @Override
    public void onDestroy() {
        Events.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onPostError(ErrorEvent pErrorEvent) {
        // Either of the two status codes leads to SyncFailed; any other non-null error leads to
        // SyncGoesWrong. Both branches record the same analytics failure event, and a null event
        // or null wizard does nothing.
        if (pErrorEvent != null && mStepWizard != null && (pErrorEvent.getStatusCode() == EErrorMessage.PREVIUS_DEVICE_LOCKED2.getCode()||pErrorEvent.getStatusCode() == EErrorMessage.BLACKLIST.getCode())) {
            mStepWizard.runStep(StepWizard.EStep.SyncFailed);
            //запишем в гаполитику что пользователь не зарагестрировался
            App.googleAnalyticStatic(EGoogleEvent.GA_USER_START_FAILED,false);

        } else if (pErrorEvent != null && mStepWizard != null) {
            mStepWizard.runStep(StepWizard.EStep.SyncGoesWrong);

            App.googleAnalyticStatic(EGoogleEvent.GA_USER_START_FAILED,false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent;

        boolean regLicanseAccept = Settings.get().isRegLicanseAccept();

        parent = inflater.inflate(R.layout.fragment_license, container, false);
        String text = null;
        // If building the HTML-formatted licence throws anything, the view falls back to lic1
        // followed by lic2 as plain text.
        try {
            Spanned spanned = U.getSpannedFromHtml(getActivity().getString(R.string.licenseText));
            ((TextView) parent.findViewById(R.id.tv_license)).setText(spanned);

        } catch (Exception e) {
            text = getActivity().getString(R.string.lic1) + getActivity().getString(R.string.lic2);
            ((TextView) parent.findViewById(R.id.tv_license)).setText(text);
        }


        // The button is looked up before the checkbox listener is attached, because setChecked
        // below may fire onCheckedChanged, which uses mButton.
        mButton = parent.findViewById(R.id.btn_next);
        mCheckLicense = parent.findViewById(R.id.cb_license);
        mCheckLicense.setOnCheckedChangeListener(this);
        // Restores the saved acceptance; when it is true this fires onCheckedChanged, which writes
        // the same value back and enables the button.
        mCheckLicense.setChecked(regLicanseAccept);

        mButton.setEnabled(regLicanseAccept);
        // Without acceptance the button is both disabled and has no listener, so this fragment
        // does not handle its clicks.
        mButton.setOnClickListener(regLicanseAccept ? this : null);


        return parent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        App.googleAnalyticStatic(EGoogleEvent.GA_LICENSE_SCREEN, false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_license:
                // Acceptance is stored on every toggle, so unchecking also clears it; the button's
                // enabled state and listener follow the checkbox.
                Settings.get().setRegLicanseAccept(isChecked);
                mButton.setEnabled(isChecked);
                mButton.setOnClickListener(isChecked ? this : null);
                mButton.setEnabled(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Checked again on click, independently of the button's enabled state.
                if (mCheckLicense.isChecked()) {


                    // NoSimOperatorDialog is shown only when the helper's count is zero and
                    // Settings reports a SIM; otherwise the wizard runs its current step.
                    if (new SimDataHelper(getRealm()).getOperatorSimCountUnknown() == 0 && Settings.get().isHaveSim()) {// нет ни одной симки с оператором
                        NoSimOperatorDialog.show(getFragmentManager());
                    } else {
                        mStepWizard.runCurrentStep();
                    }
                }
                break;
        }
    }

    @Subscribe
    public void onProfileDataEvent(ProfileDataEvent pProfileDataEvent) {
        if (mStepWizard != null) {
            // The profile data event itself is passed as the result of the SendSms step.
            mStepWizard.onResultStep(StepWizard.EStep.SendSms, pProfileDataEvent);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mStepWizard != null)
            this.mStepWizard.setFragment(this);

        // These codes come from dialog fragments calling their target, such as EnableAdminDialog.
        // resultCode is ignored, and the two dialog confirmations always report true. The last two
        // cases pass no result value, and unknown codes just reach super.
        switch (requestCode) { // Фрагменты диалоговых окон
            case R.id.id_enable_admin_dialog:
                this.mStepWizard.onResultStep(StepWizard.EStep.EnableAdminDialog, true);
                break;
            case R.id.id_permission_overlay:
                this.mStepWizard.onResultStep(StepWizard.EStep.CameraOverlayDialog, true);
                break;
            case R.id.id_sync_wrong_dialog:
                if (mStepWizard != null) {
                    mStepWizard.onResultStep(StepWizard.EStep.SyncGoesWrong);
                }
                break;
            case R.id.id_input_msisdn:
                if (mStepWizard != null) {
                    mStepWizard.onResultStep(StepWizard.EStep.InputMSISDN);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResultOriginal(int requestCode, int resultCode, Intent intent) {
        // Results delivered through MainActivity are ignored when this fragment is not added. The
        // overlay and device admin requests report success only for RESULT_OK, and other request
        // codes are ignored.
        if (isAdded()) {
            // результат запроса разрешения на наложение поверх окон
            if (requestCode == PermissionHelper.REQUEST_DRAW_OVER) {
                mStepWizard.onResultStep(StepWizard.EStep.CameraOverlay, resultCode == Activity.RESULT_OK);
            }

            // результат запроса прав администратора устройства
            if (requestCode == DeviceAdmin.REQUEST_ADMIN) {
                mStepWizard.onResultStep(StepWizard.EStep.EnableAdmin, resultCode == Activity.RESULT_OK);
            }
        }

    }

    @Subscribe
    public void OnIdEvent(IdEvent pIdEvent) {
        // Id 3 completes SendSms unconditionally, id 18 completes SyncFailed only while resumed,
        // and other ids and null are ignored.
        if (pIdEvent != null && pIdEvent.id == 3)
            mStepWizard.onResultStep(StepWizard.EStep.SendSms, true);
        else if (pIdEvent != null && pIdEvent.id == 18 && isResumed())
            mStepWizard.onResultStep(StepWizard.EStep.SyncFailed, true);
    }


    @Override
    protected void onGrantedPermissions() {
        if (getFragmentManager().isStateSaved()) { // состояние уже сохранено: запомним шаг и продолжим в onResume
            mStepSaved = StepWizard.EStep.GrandPermissions;
        } else {
            // Passes checkPermissions() rather than a plain true, so the step sees the current
            // permission check.
            mStepWizard.onResultStep(StepWizard.EStep.GrandPermissions, checkPermissions());
        }
    }
}
