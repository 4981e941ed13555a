/*
 * Base for screens hosted by MainActivity. Each instance opens its own default Realm in onCreate
 * and closes it in onDestroy. getFragmentBy reuses a fragment found under its class-name tag and
 * stores new arguments, which reach updateUI once in onViewStateRestored. replaceFragment hands
 * the change to MainActivity, or keeps the request until onAttach when no activity is attached.
 * Permission checks go to a PermissionHelper, and each onStart notifies an activity that
 * implements OnCompleteListenerMain.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.utils.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.widget.EditText;

import com.zalvabex.mobilesafaty.mobilesafety.App;
import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.ui.MainActivity;
import com.zalvabex.mobilesafaty.mobilesafety.utils.PermissionHelper;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import io.realm.Realm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    private Realm mRealm;
    private PermissionHelper mPermissionHelper;
    /**
     * Аргументы, которые нужно обновить при восстановлении
     */
    private Bundle mSavedArgs;

    /**
     * Returns null when detached and throws ClassCastException when the host is not a
     * MainActivity.
     */
    protected MainActivity getMainActivity() {
        return ((MainActivity) getActivity());
    }

    /**
     * Найти фрагмент по тегу или создать новый
     *
     * @param pFragmentManager
     * @param pClass
     * @param <T>
     */
    public static <T extends BaseFragment> T getFragmentBy(FragmentManager pFragmentManager,
                                                           Class<T> pClass) {
        return getFragmentBy(pFragmentManager, pClass, new Bundle());
    }

    public static <T extends BaseFragment> T getFragmentBy(FragmentManager pFragmentManager,
                                                           Class<T> pClass,
                                                           Bundle pArgs) {
        T fragment = null;
        if (pFragmentManager != null) {
            // Searches by class name, the tag BaseActivity uses for every fragment it adds or
            // replaces.
            fragment = (T) pFragmentManager.findFragmentByTag(pClass.getName());
        }

        if (fragment == null) {
            // A new fragment receives pArgs as its arguments. A reused one keeps its original
            // arguments and gets pArgs through updateWithArgs, so on this path updateUI runs only
            // for reused instances.
            fragment = (T) Fragment.instantiate(App.getContext(), pClass.getName(), pArgs);
        } else {
            fragment.updateWithArgs(pArgs);
        }

        return fragment;
    }

    /**
     * Обновить новыми аргументами
     *
     * @param pArgs
     */
    protected void updateWithArgs(Bundle pArgs) {
        // так как это вызывается на старом фрагменте, то сохраняем аргументы до вызова "onViewStateRestored"
        mSavedArgs = pArgs;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened per fragment, so getRealm returns null before onCreate; subclasses must call
        // super.onCreate before using it, as ThanksFragment does.
        mRealm = Realm.getDefaultInstance();
        mPermissionHelper = new PermissionHelper();
    }

    /**
     * Проверка запрашиваемых прав доступа
     *
     * @return
     */
    public boolean checkPermissions() {
        return mPermissionHelper.checkPermission(this);
    }

    public boolean checkPermissions(String[] pPermission) {
        return mPermissionHelper.checkPermission(this, pPermission);
    }


    public boolean grandPermissions() {
        return mPermissionHelper.checkWithGrantPermission(this);
    }

    public boolean checkOverlay() {
        return mPermissionHelper.checkDrawOver(this);
    }

    public boolean grandOverlay() {
        return mPermissionHelper.callDrawOver(this);
    }

    protected void onGrantedPermissions() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Fires for any result with this request code, whatever grantResults holds, so overriding
        // code has to check the grants itself.
        if (requestCode == PermissionHelper.REQUEST_PERMISSIONS) {
            onGrantedPermissions();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        if (mRealm != null)
            mRealm.close();
        super.onDestroy();
    }

    public Realm getRealm() {
        return mRealm;
    }

    /**
     * Показать диалоговый фрагмент с этим фрагментом в качестве целевого
     *
     * @param pDialogFragment
     */
    protected void showDialogFragment(@NonNull DialogFragment pDialogFragment) {
        // The dialog can reach this fragment through getTargetFragment, with
        // R.id.id_dialog_fragment as the request code; the dialog is tagged with its class name.
        pDialogFragment.setTargetFragment(this, R.id.id_dialog_fragment);
        pDialogFragment.show(getFragmentManager(), pDialogFragment.getClass().getName());
    }

    /**
     * Действие для поля ввода
     *
     * @param pEditText
     * @param pPattern
     * @param pErrorId
     * @return
     */
    protected String getText(EditText pEditText, Pattern pPattern, int pErrorId) {

        // The text is trimmed and then matched with find, so an unanchored pattern can match any
        // part of it. Example: pattern \d+ with input " ab1 " gives "ab1", find returns true, and
        // "ab1" is returned.
        String field = pEditText.getText().toString().trim();
        Matcher m = pPattern.matcher(field);
        boolean isValid = m.find();

        if (!isValid) {
            // Shows the error from the given resource on the field. A later valid result does not
            // clear it here.
            pEditText.setError(getActivity().getString(pErrorId));
        }

        if (!isValid) {
            field = null;
        }

        return field;
    }

    /**
     * Пара для сохранения фрагмента, который нужно заменить, пока нет контекста
     */
    private Pair<Fragment, Boolean> mSavedFragment;

    /**
     * Заменить вью фрагмента с проверками
     */
    public void replaceFragment(@NonNull Fragment fragment) {
        // Despite the NonNull annotation, a null fragment is logged and ignored instead of
        // throwing.
        if (fragment == null) {
            log.et(TAG, new NullPointerException());
        } else {
            if (getActivity() == null) {
                // Only the latest request is kept; a newer request made while detached overwrites
                // it. onAttach replays it.
                mSavedFragment = new Pair<>(fragment, false);
            } else {
                getMainActivity().replaceFragment(fragment);
            }
        }

    }

    /**
     * Заменить вью фрагмента с проверками
     */
    public void replaceFragment(@NonNull Fragment fragment, boolean pIsBackStack) {
        if (fragment == null) {
            log.et(TAG, new NullPointerException());
        } else {
            if (getActivity() == null) {
                mSavedFragment = new Pair<>(fragment, pIsBackStack);
            } else {
                getMainActivity().replaceFragment(fragment, pIsBackStack);
            }
        }
    }

    /**
     * Uses find, so a match anywhere in pValue counts unless the pattern is anchored.
     */
    protected boolean match(Pattern pPattern, String pValue) {
        Matcher m = pPattern.matcher(pValue);
        return m.find();
    }

    /**
     * Шаблон инициализации
     * <p/>
     * вызывается после "onViewStateRestored"
     * <p/>
     * перед обновлением UI, обработка аргументов
     *
     * @param pArgs
     */
    protected abstract void updateUI(Bundle pArgs);

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The stored arguments are used once and then cleared, so later view restores do not apply
        // them again.
        if (mSavedArgs != null) {
            updateUI(mSavedArgs);
            mSavedArgs = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mSavedFragment != null) {
            // Runs after super.onAttach, so getActivity is non-null and the replayed request goes
            // straight to MainActivity; the field is cleared afterwards.
            replaceFragment(mSavedFragment.first, mSavedFragment.second);
            mSavedFragment = null;
        }
    }

    /**
     * Implemented by an activity that wants to be told when a BaseFragment starts.
     */
    public interface OnCompleteListenerMain {
        void onComplete();
    }

    @Override
    public void onStart() {
        super.onStart();

        // если фрагмент отрисуется, оповестим об этом активити, если она слушает
        FragmentActivity activity = getActivity();
        // Called on every onStart, not only the first, so the listener can run many times for one
        // fragment.
        if (activity != null && activity instanceof OnCompleteListenerMain) {
            ((OnCompleteListenerMain) activity).onComplete();
        }
    }
}
