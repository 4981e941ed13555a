/*
 * Spinner adapter over the locally stored subscriptions, read once in the constructor into a list
 * ordered by ascending key. getItemId returns the subscription key, which the registration form
 * uses as its selection. The closed spinner shows label and cost in one line; the drop-down shows
 * them in separate text views.
 */
package com.zalvabex.mobilesafaty.mobilesafety.ui.registration;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvabex.mobilesafaty.mobilesafety.R;
import com.zalvabex.mobilesafaty.mobilesafety.entity.helpers.SubscriptionEntityHelper;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SubscribeAdapter extends BaseAdapter  {


    private Context mContext;
    private final LayoutInflater mInflator;
    /**
     * Snapshot of the subscription map as key and (label, cost) pairs; later changes in the store
     * are not reflected.
     */
    private final List<Pair<Long, Pair<String, String>>> mList = new ArrayList<>();

    public SubscribeAdapter(Context pContext, Realm pRealm) {
        mContext = pContext;
        mInflator = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TreeMap<Long, Pair<String, String>> map = new SubscriptionEntityHelper(pRealm).getSubscriptionLocal();
        for (Long key :
                map.keySet()) {
            mList.add(new Pair<Long, Pair<String, String>>(key, map.get(key)));
        }
    }

    @Override public int getCount() {
        return mList.size();
    }

    @Override public Object getItem(int position) {
        // Returns null for every position; callers must use getItemId to get the key.
        return null;
    }

    @Override public long getItemId(int position) {
        // Returns the subscription key, so position 0 yields the smallest key.
        return mList.get(position).first;
    }

    @NonNull @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new view is inflated on every call; convertView is not reused.
        View parentV = mInflator.inflate(R.layout.spinner_registration_view, parent, false);
        String cost = mList.get(position).second.second;
        String name = mList.get(position).second.first;
        // Label and cost are joined with one space, e.g. "Basic 99".
        String text = String.format("%s %s", name, cost);
        ((TextView)parentV.findViewById(R.id.tv_spinner_registration_text)).setText(text);
        return parentV;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View parentV = mInflator.inflate(R.layout.spinner_registration_dropdown, parent, false);
        String cost = mList.get(position).second.second;
        String name = mList.get(position).second.first;
        ((TextView)parentV.findViewById(R.id.iv_spinner_registration_dd_name)).setText(name);
        ((TextView)parentV.findViewById(R.id.iv_spinner_registration_dd_cost)).setText(cost);
        return parentV;
    }

}
