/*
 * Shows the subscription activation screen and sends the activation SMS when it is needed. In
 * onCreate, if the stored activation state is NONE or NEED_TO_ACTIVATE, it looks up the
 * subscription for the stored license type in Realm, sends its activation code to its short
 * number, and marks the state SMS_SENDED. While resumed it listens on the event bus for the result
 * ids handled in OnIdEvent, logs an analytics event and calls update. update redraws the text, the
 * button label and enabled flag, and the retry link from the current state held in Settings. The
 * main button acts only once the state is past SMS_SENDED: it either leaves the app on failure or
 * opens the settings screen when activated.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.thanks;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.entity.SubscriptionEntity;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EActivationState;
import com.zalvabex.mobilesafaty.mobilesafety.entity.enums.EGoogleEvent;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.SubscriptionEntityHelper;
import com.zalvabex.mobilesafaty.mobilesafety.notify.Events;
import com.zalvabex.mobilesafaty.mobilesafety.notify.IdEvent;
import com.zalvabex.mobilesafaty.mobilesafety.ui.settings.SettingsFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.fragments.BaseFragment;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.view.FontTextView;
import com.zalvabex.mobilesafaty.mobilesafety.utils.SendSmsHelperNew;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Settings;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;
import com.squareup.otto.Subscribe;

/**
 * Фрагмент активации подписки через СМС.
 */
public class ThanksFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Кнопка продолжить/настройки
     */
    private Button mButton;

    /**
     * Текст благодарности
     */
    private TextView mText;

    /**
     * Кнопка повторить отправку
     */
    private FontTextView mSend;

    public ThanksFragment() {
    }

    /**
     * Returns the instance already in the manager under this class's name if there is one;
     * otherwise it creates a new one with an empty Bundle. Repeated calls can therefore return the
     * same object.
     */
    public static ThanksFragment newInstance(FragmentManager pFragmentManager) {
        return getFragmentBy(pFragmentManager, ThanksFragment.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and again in onResume; onPause unregisters, so bus events reach this
        // fragment only between resume and pause.
        Events.register(this);
        EActivationState activationState = Settings.get().getActivationState();
        // отсылаем активацию, если она не выполнена
        if ((activationState == EActivationState.NONE) ||
                (activationState == EActivationState.NEED_TO_ACTIVATE)) {
            sendActivation();
        }
    }

    private void sendActivation() {
        // getRealm works here because super.onCreate in BaseFragment has already opened it. If no
        // subscription matches the license type, nothing is sent and the state stays unchanged, so
        // the retry link remains visible.
        SubscriptionEntity subscription = new SubscriptionEntityHelper(getRealm()).getEntityById(Settings.get().getLicenseType());
        if (subscription != null) {
            SendSmsHelperNew.sendChangeSubscription(getActivity(), subscription.getActivationCode(), subscription.getShortNumber());
            // The state moves to SMS_SENDED as soon as the send is handed off, not when a reply
            // arrives. That keeps the main button disabled and the retry link shown until a result
            // event changes the state.
            Settings.get().setActivationState(EActivationState.SMS_SENDED);

        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_thanks, container, false);

        mButton = parent.findViewById(R.id.btn_settings);
        mText = parent.findViewById(R.id.tv_thanks_text);
        mSend = parent.findViewById(R.id.tv_retry);

        mSend.setOnClickListener(this);
        mButton.setOnClickListener(this);

        return parent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        App.googleAnalyticStatic(EGoogleEvent.GA_ACTIVATION_SCREEN, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        Events.register(this);

        // Draws the screen from Settings first; the redirect below then replaces this fragment
        // when no unique id is stored.
        update();

        if ((!Settings.get().isUniqueId()) && (getActivity() != null)) {
            getMainActivity().goWelcome();
        }
    }

    private void update() {
        EActivationState activationState = Settings.get().getActivationState();
        // Each activation state carries its own string resource ids for the message and the button
        // label. This needs an attached activity, which holds in onResume and while registered for
        // events.
        mText.setText(getActivity().getString(activationState.getIdThanks()));
        mButton.setText(getActivity().getString(activationState.getIdThanksBtn()));
        // Depends on the declaration order of EActivationState: only constants declared after
        // SMS_SENDED enable the button. SMS_SENDED itself gives false, and reordering the enum
        // changes this check and the one in doClick.
        mButton.setEnabled(activationState.ordinal() > EActivationState.SMS_SENDED.ordinal());

        // The retry link is shown exactly for the three states that come before any result; any
        // other state hides it.
        mSend.setVisibility((activationState == EActivationState.NONE ||
                activationState == EActivationState.NEED_TO_ACTIVATE ||
                activationState == EActivationState.SMS_SENDED
        ) ?
                View.VISIBLE : View.GONE);
    }

    /**
     * Left empty because this screen takes everything it shows from Settings, not from arguments.
     */
    @Override
    protected void updateUI(Bundle pArgs) {
    }

    @Override
    public void onPause() {
        Events.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void OnIdEvent(IdEvent pIdEvent) {
        // 16 - активация выполнена
        if ((pIdEvent != null) && (pIdEvent.id == 16)) {
            App.googleAnalyticStatic(EGoogleEvent.GA_USER_ACTIVETED, true);
            update();
        }

        // 17 - активация не удалась
        if ((pIdEvent != null) && (pIdEvent.id == 17)) {
            App.googleAnalyticStatic(EGoogleEvent.GA_USER_ACTIVETED_FAIL, true);
            update();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_settings:
                doClick();
                break;

            case R.id.tv_retry:
                // The state is checked again on click, so a tap on a retry link that has not yet
                // been hidden sends nothing once a result has arrived.
                EActivationState activationState = Settings.get().getActivationState();
                if ((activationState == EActivationState.NONE) ||
                        (activationState == EActivationState.NEED_TO_ACTIVATE) ||
                        (activationState == EActivationState.SMS_SENDED)) {
                    sendActivation();
                }
                break;

        }
    }

    private void doClick() {
        EActivationState activationState = Settings.get().getActivationState();
        // Uses the same ordinal gate as the enabled flag in update, so a click that arrives before
        // a result does nothing.
        if (activationState.ordinal() > EActivationState.SMS_SENDED.ordinal()) {
            switch (activationState) {
                case FAILTURE:
                    U.signOutThanks(getRealm());
                    // Ends the process right after the sign-out call; the return skips the rest of
                    // the method. States past SMS_SENDED other than the two cases listed do
                    // nothing, because the switch has no default.
                    System.exit(0);
                    return;
                case ACTIVATED:
                    // начинаем заполнять настройки трекинга
                    replaceFragment(SettingsFragment.newInstance(getFragmentManager()));
                    break;
            }
        }
    }
}
