/*
 * Base fragment that loads preferences, applies the saved language and inflates the layout from
 * getLayoutId. It stores the context and root view for subclasses, then calls setupReceiver before
 * setupList once the view exists.
 */
package com.alterel.supercleaner.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alterel.supercleaner.dpreference.PreferenceStore;
import com.alterel.supercleaner.util.DeviceUtils;
import com.alterel.supercleaner.util.PrefUtils;

public abstract class LayoutFragment extends Fragment {
    public PreferenceStore preferences;
    protected Context context;
    protected View view;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context and view are set here, before onViewCreated, so both hooks can rely on them.
        context = getContext();
        preferences = DeviceUtils.getPreferences(context);
        DeviceUtils.setAppLanguage(context, PrefUtils.getString(preferences,"my_battery_saver_language","default"));
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(getLayoutId(),container,false);
        return view;
    }
    public abstract int getLayoutId();
    public abstract void setupReceiver();
    public abstract void setupList();
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupReceiver();
        setupList();
    }
}
