/*
 * Base activity that keeps one lazily opened default Realm, closed in onDestroy, and tracks the
 * fragment currently shown in R.id.main_frame. addFragment adds the new fragment and then detaches
 * the previous one. replaceFragment either replaces the container's fragment, optionally on the
 * back stack, or rebuilds the view of a fragment that is already added. Both cancel every Alert
 * first and tag fragments with their class name, the tag BaseFragment.getFragmentBy searches for.
 * onPostResume flushes transactions that are still pending.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.utils.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.entity.SimData;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.SimDataHelper;
import com.zalvabex.mobilesafaty.mobilesafety.utils.Alert;
import com.zalvabex.mobilesafaty.mobilesafety.utils.log;

import io.realm.Realm;
import io.realm.RealmResults;

public abstract class BaseActivity extends AppCompatActivity {
    private Realm mRealm;
    private Fragment mFragment; // текущий фрагмент, перезаписывается при смене фрагмента

    public BaseActivity() {
        super();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Opened on first use; every later call returns the same instance until onDestroy closes it.
     */
    public Realm getRealm() {
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }

        return mRealm;
    }

    @Override
    protected void onDestroy() {
        if (mRealm != null) {
            mRealm.close();
        }

        super.onDestroy();
    }

    /**
     * Only updates the tracked reference and runs no fragment transaction.
     */
    public void setFragment(Fragment pFragment) {
        mFragment = pFragment;
    }


    protected void addFragment(@NonNull Fragment fragment) {
        // Captured before mFragment is overwritten so the previous fragment can be detached once
        // the new one is in place.
        Fragment oldFragment = mFragment;

        Alert.cancelAll();
        mFragment = fragment;
        if (!mFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_frame,
                    fragment, fragment.getClass().getName()).disallowAddToBackStack().commit();
            // Runs the add synchronously so the new fragment is attached before the old one is
            // detached below.
            getSupportFragmentManager().executePendingTransactions();
        }

        if (oldFragment != null) {
            // commitNowAllowingStateLoss runs the detach immediately and does not fail if the
            // activity state has already been saved.
            getSupportFragmentManager().beginTransaction().detach(oldFragment)
                    .commitNowAllowingStateLoss();
        }
    }


    public void replaceFragment(@NonNull Fragment fragment) {
        replaceFragment(fragment, false);
    }


    public void replaceFragment(@NonNull Fragment fragment, boolean isBackStack) {
        mFragment = fragment;
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Alert.cancelAll();
        if (!mFragment.isAdded()) {
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            if (isBackStack) {
                // The back stack entry is named with the class name, the same string used as the
                // tag.
                ft.addToBackStack(fragment.getClass().getName());
            }
            ft.replace(R.id.main_frame,
                    fragment, fragment.getClass().getName())
                    .commitAllowingStateLoss();
            // Any exception from flushing is logged and not rethrown, so the caller continues
            // normally.
            try {
                fragmentManager.executePendingTransactions();
            } catch (Exception pE) {
                log.et(BaseActivity.class.getSimpleName(), pE);
            }

        } else {

            // фрагмент уже добавлен - пересоздаём его вью
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            // Detach followed by attach in one transaction destroys and recreates the fragment's
            // view. isBackStack has no effect on this branch.
            ft.detach(mFragment);
            ft.attach(mFragment);
            ft.commitAllowingStateLoss();

        }
    }

    @Deprecated // не использовать
    private void popup() {
        RealmResults<SimData> data = new SimDataHelper(getRealm()).findAll();
        String text = "";
        for (int i = 0; i < data.size(); i++) {
            text += data.get(i).getInfo() + "\n";
        }
        if (!TextUtils.isEmpty(text)) {
            Alert.show(this, text);
        } else if (data.size() == 0) {
            Alert.show(this, "Не опреелило ни одного");
        } else {
            Alert.show(this, "Вообще не понятная ошибка");

        }
    }

    public Fragment getFragment() {
        return mFragment;
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs transactions that were committed with state loss allowed while the activity was not
        // resumed.
        getSupportFragmentManager().executePendingTransactions();
    }
}
