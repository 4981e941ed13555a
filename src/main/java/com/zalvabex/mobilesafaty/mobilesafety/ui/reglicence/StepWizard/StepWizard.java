package com.zalvabex.mobilesafaty.mobilesafety.ui.reglicence.StepWizard;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zalvabex.mobilesafaty.mobilesafety.dialogs.InputSimDialog;
import com.zalvabex.mobilesafaty.mobilesafety.dialogs.NetworkDialog;
import com.zalvabex.mobilesafaty.mobilesafety.dialogs.PermissionOverlayDialog;
import com.zalvabex.mobilesafaty.mobilesafety.dialogs.PhonePermissionDialog;
import com.zalvabex.mobilesafaty.mobilesafety.dialogs.SyncFailedDialog;
import com.zalvabex.mobilesafaty.mobilesafety.dialogs.SyncGoesWrongDialog;
import com.zalvabex.mobilesafaty.mobilesafety.entity.ProfileData;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.ERegistrationState;
import com.zalvabex.mobilesafaty.mobilesafety.notify.ProfileDataEvent;
import com.zalvabex.mobilesafaty.mobilesafety.request.sync.StartBaseRequest;
import com.zalvabex.mobilesafaty.mobilesafety.ui.registration.RegistartionFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.reglicence.EnableAdminDialog;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.fragments.BaseFragment;
import com.zalvabex.mobilesafaty.mobilesafety.utils.C;
import com.zalvabex.mobilesafaty.mobilesafety.utils.DeviceAdmin;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;

/**
 * Registration steps run from the licence screen, in the order of EStep; a step already
 * satisfied is skipped. A step that waits for the user (a dialog, a system screen, a permission
 * request, the server) goes on through onResultStep. Next runs the step the wizard stands at.
 */
public class StepWizard {

    public enum EStep {
        GrandPermissions,
        CameraOverlayDialog,
        CameraOverlay,
        EnableAdminDialog,
        EnableAdmin,
        InputMSISDN,
        SendSms,
        SyncGoesWrong,
        SyncFailed
    }

    private BaseFragment mFragment;
    private EStep mCurrentStep = EStep.GrandPermissions; // шаг, который повторит кнопка "Далее"
    private EStep mLastStep;

    public StepWizard(Fragment pFragment) {
        setFragment(pFragment);
    }

    public void setFragment(Fragment pFragment) {
        mFragment = (BaseFragment) pFragment;
    }

    public EStep getLastStep() {
        return mLastStep;
    }

    public void runCurrentStep() {
        runStep(mCurrentStep);
    }

    public void runStep(EStep pStep) {
        mLastStep = pStep;
        // ошибки синхронизации не меняют шаг: "Далее" снова отправит запрос
        if (pStep != EStep.SyncGoesWrong && pStep != EStep.SyncFailed) {
            mCurrentStep = pStep;
        }
        switch (pStep) {
            case GrandPermissions:
                // the answer to a request comes back through onResultStep
                if (mFragment.grandPermissions()) {
                    runStep(EStep.CameraOverlayDialog);
                }
                break;
            case CameraOverlayDialog:
                if (mFragment.checkOverlay()) {
                    runStep(EStep.EnableAdminDialog);
                } else {
                    PermissionOverlayDialog.newInstance(mFragment);
                }
                break;
            case CameraOverlay:
                // the system screen answers with request code 169
                if (mFragment.grandOverlay()) {
                    runStep(EStep.EnableAdminDialog);
                }
                break;
            case EnableAdminDialog:
                if (isAdmin()) {
                    runStep(EStep.InputMSISDN);
                } else {
                    EnableAdminDialog.newInstance(mFragment);
                }
                break;
            case EnableAdmin:
                if (isAdmin()) {
                    runStep(EStep.InputMSISDN);
                } else {
                    mFragment.getActivity().startActivityForResult(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                            .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getAdminComponent()), DeviceAdmin.REQUEST_ADMIN);
                }
                break;
            case InputMSISDN:
                if (C.PatternValid.PHONE.matcher(Settings.get().getPhoneNumber()).matches()) {
                    runStep(EStep.SendSms);
                } else {
                    InputSimDialog.show(mFragment);
                }
                break;
            case SendSms:
                if (U.isINet(mFragment.getActivity())) {
                    StartBaseRequest.send();
                } else {
                    NetworkDialog.newInstance(mFragment);
                }
                break;
            case SyncGoesWrong:
                SyncGoesWrongDialog.newInstance(mFragment);
                break;
            case SyncFailed:
                SyncFailedDialog.show(mFragment.getFragmentManager());
                break;
        }
    }

    public void onResultStep(EStep pStep) {
        onResultStep(pStep, true);
    }

    /**
     * @param pResult true when the step succeeded; for SendSms also the ProfileDataEvent of the SMS
     *                sign-in
     */
    public void onResultStep(EStep pStep, Object pResult) {
        boolean success = Boolean.TRUE.equals(pResult);
        switch (pStep) {
            case GrandPermissions:
                if (success) {
                    runStep(EStep.CameraOverlayDialog);
                } else {
                    PhonePermissionDialog.show(mFragment.getFragmentManager());
                }
                break;
            case CameraOverlayDialog:
                runStep(EStep.CameraOverlay);
                break;
            case CameraOverlay:
                if (success) {
                    runStep(EStep.EnableAdminDialog);
                }
                break;
            case EnableAdminDialog:
                runStep(EStep.EnableAdmin);
                break;
            case EnableAdmin:
                if (success) {
                    runStep(EStep.InputMSISDN);
                }
                break;
            case InputMSISDN:
            case SyncGoesWrong:
                runStep(EStep.SendSms);
                break;
            case SendSms:
                if (pResult instanceof ProfileDataEvent) {
                    ProfileDataEvent event = (ProfileDataEvent) pResult;
                    openRegistration(event.getProfileData(),
                            event.isExists() ? ERegistrationState.REGISTRED : Settings.get().getAccountDetected());
                } else if (success) {
                    openRegistration(null, Settings.get().getAccountDetected());
                }
                break;
            case SyncFailed:
                runStep(EStep.SyncFailed);
                break;
        }
    }

    private void openRegistration(ProfileData pProfileData, ERegistrationState pState) {
        mFragment.replaceFragment(RegistartionFragment.newInstance(mFragment.getFragmentManager(), pProfileData,
                pState == null ? ERegistrationState.NOT_REGISTRED : pState));
    }

    private boolean isAdmin() {
        DevicePolicyManager manager = (DevicePolicyManager) mFragment.getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        return manager.isAdminActive(getAdminComponent());
    }

    private ComponentName getAdminComponent() {
        return new ComponentName(mFragment.getActivity(), DeviceAdmin.AdminReceiver.class);
    }
}
