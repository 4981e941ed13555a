package com.zalvabex.mobilesafaty.mobilesafety.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.ui.utils.dialog.BaseDialogFragment;
import com.zalvabex.mobilesafaty.mobilesafety.utils.U;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SyncDialog extends BaseDialogFragment {
    private TextView mTvStatus;
    private String mSyncString;
    private Disposable mDisposable;

    /**
     * Only builds or finds the dialog and never shows it. The caller must show it under the tag
     * SyncDialog plus TAG, or a later lookup with the same TAG will not find it.
     */
    public static SyncDialog newInstance(Fragment pFragment, String pTag) {
        Fragment fr = pFragment.getFragmentManager().findFragmentByTag(SyncDialog.class.getSimpleName() + pTag);
        SyncDialog pDialog;
        if (fr != null) {
            pDialog = (SyncDialog) fr;
            pDialog.setTargetFragment(pFragment, R.id.id_sync_dialog);
            pDialog.setCancelable(false);
        } else {
            pDialog = new SyncDialog();
            pDialog.setTargetFragment(pFragment, R.id.id_sync_dialog);
            pDialog.setCancelable(false);
        }
        return pDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, so the dialog must already be attached to an activity.
        mSyncString = getActivity().getString(R.string.waitForData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // animate one to three trailing dots every second
        mDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(x -> {
                    // mTvStatus is set in getView. Ticks that arrive before the view exists are
                    // skipped.
                    if (mTvStatus != null) {
                        // x counts ticks from 0, and the first tick comes after one second. So x %
                        // 3 + 1 runs 1, 2, 3, 1, 2, and so on. Each resume restarts the count.
                        mTvStatus.setText(U.fillString(mSyncString, '.', x % 3 + 1, 3));
                    }
                });
    }

    @Override
    public void onPause() {
        // Disposing here stops the ticks while the dialog is paused and keeps the timer from
        // outliving it. onResume subscribes afresh.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onPause();
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View parent = inflater.inflate(R.layout.dialog_sync, null);
        mTvStatus = parent.findViewById(R.id.tv_sync_status);
        return parent;
    }
}
