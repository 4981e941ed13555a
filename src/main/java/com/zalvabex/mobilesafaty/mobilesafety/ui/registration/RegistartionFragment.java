/*
 * Registration form that collects name, surname, main and additional phone, email and, except in
 * the REGISTRED state, a subscription picked from a spinner. Arguments carry the state and a
 * serialized profile, which init() turns into a one-shot prefill that update() writes into the
 * fields. Every text change and spinner pick re-runs checkValid() without errors to enable or
 * disable Next. Next validates again with errors shown and queues a RegisterSycnRequest built from
 * getUserData(). Otto events then either show an error, switch to the sticker or thanks screen, or
 * refill the form from sign-in profile data.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.registration;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.EErrorMessage;
import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.application.service.ForegroundTimerService;
import com.zalvabex.mobilesafaty.mobilesafety.dialogs.SyncDialog;
import com.zalvabex.mobilesafaty.mobilesafety.entity.ProfileData;
import com.zalvabex.mobilesafaty.mobilesafety.entity.UserData;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EActivationState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EGoogleEvent;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.ERegistrationState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.flags.ConfigState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.RequestTaskHelper;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.SubscriptionEntityHelper;
import com.zalvabex.mobilesafaty.mobilesafety.notify.ErrorEvent;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.notify.IdEvent;
import com.zalvabex.mobilesafaty.mobilesafety.notify.ProfileDataEvent;
import com.zalvabex.mobilesafaty.mobilesafety.request.register.RegisterSycnRequest;
import com.zalvabex.mobilesafaty.mobilesafety.ui.sticker.StickerFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.thanks.ThanksFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.fragments.BaseFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view.FontEditText;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view.FontMaskEditText;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view.FontMaskedEditText;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view.NoDefaultSpinner;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Alert;
import com.zalvabex.mobilesafaty.mobilesafety.utils.C;
import com.zalvabex.mobilesafaty.mobilesafety.utils.EditTextWatcher;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;
import com.squareup.otto.Subscribe;

public class RegistartionFragment extends BaseFragment implements View.OnClickListener, EditTextWatcher.OnTextChanged
        , AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener{

    private static final String B_REGISTER_STATE = "B_REGISTER_STATE";
    private static final String B_REGISTER_PROFILE = "B_REGISTER_PROFILE";
    /**
     * Read from the argument ordinal in init(); it decides the title, spinner visibility and
     * whether a subscription is required.
     */
    private ERegistrationState mRegisterState;
    private static final String TAG = RegistartionFragment.class.getSimpleName();
    private RequestTaskHelper mRequestHelper;
    private FontMaskEditText mEtPhone;
    private FontEditText mEtName;
    private FontEditText mEtSurname;
    private FontMaskedEditText mEtAddPhone;
    private FontEditText mEtEmail;
    private TextView mBtnNext;
    private ImageView mIvCostPackIcon;
    private SubscriptionEntityHelper mSubscriptionHelper;
    private SubscribeAdapter mAdapter;
    private SyncDialog mProgressDialog;
    /**
     * Subscription key from SubscribeAdapter.getItemId; -1 means nothing picked yet and fails
     * validation outside the REGISTRED state.
     */
    private long mSelectionId = -1L;
    private NoDefaultSpinner mBtnSelector;
    private UserData userData;
    private TextView mTextTitle;
    private CardView mCvSelector;

    /**
     * The state is stored as its enum ordinal and the profile as a string from U.objectToString;
     * init() reverses both, so reordering ERegistrationState changes what a saved bundle decodes
     * to.
     */
    public static RegistartionFragment newInstance(FragmentManager pFragmentManager,
                                                   ProfileData pProfileData,
                                                   ERegistrationState pERegistrationState) {
        Bundle bundle = new Bundle();
        bundle.putInt(B_REGISTER_STATE, pERegistrationState.ordinal());
        bundle.putString(B_REGISTER_PROFILE, U.objectToString(pProfileData));
        return getFragmentBy(pFragmentManager, RegistartionFragment.class, bundle);
    }

    /**
     * Re-applies new arguments to a fragment that already exists: rebuilds state and prefill, then
     * refills the form.
     */
    @Override protected void updateUI(Bundle pArgs) {
        init(pArgs);
        update();
    }

    public interface OnSpinnerShown {
        boolean isShownAdapter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(getArguments());
        // Registers for the Otto @Subscribe handlers below; onDestroy unregisters.
        Events.register(this);
    }

    /**
     * Called from onCreate and again from updateUI. Each call creates a fresh prefill UserData in
     * mPrefill, which update() consumes once.
     */
    private void init(Bundle pBundle) {
        ProfileData profile =
                (ProfileData) U.stringToObject(pBundle.getString(B_REGISTER_PROFILE));
        mRegisterState = ERegistrationState.values()[pBundle.getInt(B_REGISTER_STATE)];
        mPrefill = new UserData(getActivity(), mRegisterState, profile);
        mSubscriptionHelper = new SubscriptionEntityHelper(getRealm());
        mRequestHelper = new RequestTaskHelper(getRealm());
        // Drops any queued registration request left over, so a stale request is not sent for this
        // form.
        mRequestHelper.removeWithTransaction(RegisterSycnRequest.class);
        ConfigState.get().checkPermissions(getActivity(), true);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_registration, container, false);
        mTextTitle = parent.findViewById(R.id.tv_register);
        mCvSelector = parent.findViewById(R.id.cv_selector);
        if (ERegistrationState.REGISTRED == mRegisterState){
            mTextTitle.setText(R.string.textTitleForRegistred);
        }

        mEtName = parent.findViewById(R.id.et_name);
        mEtSurname = parent.findViewById(R.id.et_surname);
        mEtPhone = parent.findViewById(R.id.et_phone);
        mEtAddPhone = parent.findViewById(R.id.et_additioaonal_phone);
        mEtEmail = parent.findViewById(R.id.et_email);
        mBtnNext = parent.findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        mBtnSelector =
                parent.findViewById(R.id.btn_selector);
        mAdapter = new SubscribeAdapter(getActivity(), getRealm());
        mBtnSelector.setAdapter(mAdapter);
        mBtnSelector.setOnItemSelectedListener(this);

        // Runs after the spinner and its adapter are set, because update() changes the spinner
        // visibility.
        update();

        mEtName.addTextChangedListener(new EditTextWatcher(mEtName.getId(), this));
        mEtSurname.addTextChangedListener(new EditTextWatcher(mEtSurname.getId(), this));
        mEtPhone.addTextChangedListener(new EditTextWatcher(mEtPhone.getId(), this));
        mEtEmail.addTextChangedListener(new EditTextWatcher(mEtEmail.getId(), this));
        mEtAddPhone.addTextChangedListener(new EditTextWatcher(mEtAddPhone.getId(), this));
        mEtAddPhone.setOnEditorActionListener(this);

        parent.findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Sets Next's initial enabled state from the prefilled values.
        updateStateNext();

        return parent;
    }

    private void updateStateNext() {
        // Builds a UserData from the fields on each call and validates it silently, so no error
        // markers appear while typing.
        mBtnNext.setEnabled(checkValid());
    }

    private UserData mPrefill = null;

    /**
     * Fills the form from mPrefill, or with empty fields if it was already consumed. The main
     * phone always comes from Settings, never from the profile.
     */
    private void update() {
        mEtName.setText((mPrefill == null) ? "" : mPrefill.getName());
        mEtSurname.setText((mPrefill == null) ? "" : mPrefill.getSurname());
        mEtEmail.setText((mPrefill == null) ? "" : mPrefill.getEmail());
        mEtAddPhone.setPhone((mPrefill == null) ? "" : mPrefill.getAdditioanl_phone());
        mEtPhone.setText(Settings.get().getPhoneNumber());
        mBtnSelector.setVisibility(ERegistrationState.REGISTRED == mRegisterState
                ? View.GONE : View.VISIBLE);
        mCvSelector.setVisibility(ERegistrationState.REGISTRED == mRegisterState
                ? View.INVISIBLE : View.VISIBLE);
        mEtName.addTextChangedListener(new EditTextWatcher(mEtName.getId(), this));
        mEtSurname.addTextChangedListener(new EditTextWatcher(mEtSurname.getId(), this));
        mEtPhone.addTextChangedListener(new EditTextWatcher(mEtPhone.getId(), this));
        mEtEmail.addTextChangedListener(new EditTextWatcher(mEtEmail.getId(), this));
        mEtAddPhone.addTextChangedListener(new EditTextWatcher(mEtAddPhone.getId(), this));
        mPrefill = null;

    }

    @Override public void onDestroy() {
        // Removes the queued registration request when the fragment goes away, matching the
        // cleanup in init().
        mRequestHelper.removeWithTransaction(RegisterSycnRequest.class);
        Events.unregister(this);
        super.onDestroy();
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean isRegister = ERegistrationState.REGISTRED == mRegisterState;
        App.googleAnalyticStatic(isRegister
                ? EGoogleEvent.GA_REGISTRATION_SCREEN
                : EGoogleEvent.GA_VALIDATION_SCREEN, false);
        initProgress();
    }

    @Override public void onClick(View v) {
        // A disabled Button is ignored here as well, in case the click still arrives.
        if (v instanceof Button && !v.isEnabled()) return;
        switch (v.getId()) {
        case R.id.btn_next:
            trySend();
            break;
        case R.id.btn_cancel:
            // Cancel signs out, then ends the whole process 500 ms later via System.exit.
            U.signOut(getRealm());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, 500L);

            break;
        }
    }

    @Subscribe public void OnErrorEvent(final ErrorEvent pErrorEvent) {
        // Handles only errors tagged with RegisterSycnRequest; errors of other requests are left
        // to other subscribers.
        if (pErrorEvent == null || !pErrorEvent.isClass(RegisterSycnRequest.class)) return;

        hideProgress();
        Alert.show(getActivity(), pErrorEvent);
    }

    @Subscribe public void OnIdEvent(final IdEvent pIdEvent) {
        // Reacts only to IdEvent with id 4; the subscription state in Settings then picks the next
        // screen.
        if (pIdEvent == null || pIdEvent.id != 4) return;
        hideProgress();
        boolean isRegister = Settings.get().getSubscriptionState().isState();
        App.googleAnalyticStatic(isRegister
                ? EGoogleEvent.GA_REGISTRATION_SCREEN
                : EGoogleEvent.GA_VALIDATION_SCREEN, false);
        // With an active subscription the device is marked ACTIVATED, the foreground timer service
        // is pushed and the sticker screen opens; otherwise it is marked NEED_TO_ACTIVATE and the
        // thanks screen opens.
        if (isRegister) {
            Settings.get().setActivationState(EActivationState.ACTIVATED);
            ForegroundTimerService.pushNext(App.getContext(), false);
            replaceFragment(StickerFragment.newInstance(getFragmentManager()));
        } else {
            Settings.get().setActivationState(EActivationState.NEED_TO_ACTIVATE);
            replaceFragment(ThanksFragment.newInstance(getFragmentManager()));
        }
    }

    @Subscribe public void onProfileDataEvent(final ProfileDataEvent pProfileDataEvent){
        // Only profile data coming from sign-in fills the form; the main phone field is not
        // touched.
        if (pProfileDataEvent == null || !pProfileDataEvent.isFromSignIn()) return;
        ProfileData profileData = pProfileDataEvent.getProfileData();
        mEtName.setText(profileData.getName());
        mEtSurname.setText(profileData.getSurname());
        mEtEmail.setText(profileData.getEmail());
        mEtAddPhone.setPhone(profileData.getAdditional_phone());

        hideProgress();
        // Setting text fires the watchers, but the final call makes sure Next matches the new
        // values.
        updateStateNext();
    }

    private void initProgress() {
        mProgressDialog = SyncDialog.newInstance(this, TAG);
    }

    public void showProgress() {
        try {
            // isAdded() keeps a second call from showing the same dialog twice; any exception from
            // show is logged, not thrown.
            if (mProgressDialog.isAdded()) return;
            mProgressDialog
                    .show(getFragmentManager(), SyncDialog.class.getSimpleName() + TAG);
        } catch (Exception pE) {
            log.et(TAG, pE);
        }
    }

    public void hideProgress() {
        try {
            // If the dialog was never shown, getDialog() returns null; the resulting exception is
            // caught and logged.
            if (!mProgressDialog.getDialog().isShowing()) return;
            mProgressDialog.dismiss();
        } catch (Exception pE) {
            log.et(TAG, pE);
        }
    }

    /**
     * The built UserData is kept in the userData field; nothing is queued when validation fails or
     * there is no network.
     */
    private void trySend() {
        userData = getUserData();


        if (checkValid(userData, true)) {
            if (!U.isINet(getActivity())) {
                Alert.show(getActivity(), EErrorMessage.NO_NETWORK);
            } else {
                showProgress();
                // Queues the JSON of the form as a RegisterSycnRequest; a failure comes back
                // through OnErrorEvent, which filters on that class.
                mRequestHelper.addTaskTransactionWithRemove(RegisterSycnRequest.class,
                        userData.toJSON(),
                        true);
            }
        }
    }

    @NonNull private UserData getUserData() {
        return new UserData(mEtName.getText().toString().trim(),
                mEtSurname.getText().toString().trim(),
                mEtPhone.getText().toString().trim().replaceAll("[^\\d.]", ""),
                mEtAddPhone.getPhone(),
                mEtEmail.getText().toString().trim(),
                ((ERegistrationState.REGISTRED != mRegisterState) &&
                        (mBtnSelector != null)) ? mSelectionId : -1L, "",
                ERegistrationState.REGISTRED == mRegisterState,
                getActivity());
    }

    private boolean checkValid() {
        return checkValid(getUserData(), false);
    }

    /**
     * Every check runs even after one fails, so with pShowError true each bad field gets its error
     * at once.
     */
    private boolean checkValid(UserData pUserData, boolean pShowError) {
        if (pUserData == null) {
            log.et(TAG, "pUserData null");
            return false;
        }

        log.dt(TAG, String.format("UserData: %s", pUserData.toJSON().toString()));

        boolean valid = true;

        // Lengths are of trimmed text, so " A " counts as one character and fails.
        if (pUserData.getName().length() < 2) {
            valid = false;
            if (pShowError)
                mEtName.setError(getActivity().getString(R.string.nameToShort));
            log.dt(TAG, "valid nameToShort");
        }

        if (pUserData.getSurname().length() < 2) {
            valid = false;
            if (pShowError)
                mEtSurname.setError(getActivity().getString(R.string.surNameToShort));
            log.dt(TAG, "valid surNameToShort");
        }

        if (!match(C.PatternValid.PHONE, pUserData.getPhone().trim().replaceAll("[^\\d.]", ""))) {
            valid = false;
            if (pShowError)
                mEtPhone.setError(getActivity().getString(R.string.phoneInvalid));
            log.dt(TAG, "valid phoneInvalid");
        }

        // Digits of the additional phone, cleaned the same way as the main phone.
        String add_phone = pUserData.getAdditioanl_phone()
                .trim().replaceAll("[^\\d.]", "");

        // Three checks follow on the same field; a later setError replaces an earlier one, so a
        // 5-digit number ends up showing phoneInvalid, not the 12-digit message.
        if (add_phone.length() < 12) {
            valid = false;
            if (pShowError)
                mEtAddPhone.setError(getActivity().getString(R.string.mergeRegister10min));
            log.dt(TAG, "valid add phoneInvalid");
        }

        // Compared with the already cleaned main phone from getUserData(), so both hold digits
        // only.
        if (add_phone.equals(pUserData.getPhone())) {
            valid = false;
            if (pShowError)
                mEtAddPhone.setError(getActivity().getString(R.string.mergeRegisterError));
            log.dt(TAG, "valid add phoneInvalid");
        }

        if (add_phone.length() < 7) {
            valid = false;
            if (pShowError)
                mEtAddPhone.setError(getActivity().getString(R.string.phoneInvalid));
            log.dt(TAG, "valid add phoneInvalid");
        }

        if (!match(Patterns.EMAIL_ADDRESS, pUserData.getEmail())) {
            valid = false;
            if (pShowError)
                mEtEmail.setError(getActivity().getString(R.string.emailInvalid));
            log.dt(TAG, "valid licenseNotValid");
        }

        // Outside the REGISTRED state a subscription must be chosen; no field error is set for it.
        if (
                (ERegistrationState.REGISTRED !=
                        mRegisterState) && (pUserData.getDev_lic_type() == -1)) {
            valid = false;
            log.dt(TAG, "valid licenseNotValid");
        }

        return valid;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.et_additioaonal_phone:
                U.hideKeyboardFrom(getActivity(), v);
                // After the last field is done, the spinner is opened 700 ms later so the user can
                // pick a subscription; in the REGISTRED state the spinner is hidden, so nothing
                // opens.
                if (ERegistrationState.REGISTRED !=
                        mRegisterState) {
                    new Handler().postDelayed(() -> {
                        if (mBtnSelector != null) {
                            mBtnSelector.performClick();
                        }
                    },
                            700L);
                }
                break;
            default:
                return false;
        }

        // Returning true consumes the editor action for the additional phone; other views get
        // false and keep the default behaviour.
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override public void onTextChanged(int pId, String pText) {
        updateStateNext();
    }

    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // The adapter's item id is the subscription key, not the position.
            mSelectionId = mAdapter.getItemId(position);
            updateStateNext();
        }
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {

    }

}
