/*
 * Fixes the order in which a dialog builds its view: inflate the layout, read the arguments into
 * fields, then wire the views.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog whose view is the layout layoutResId() names, set up from the arguments and then by
 * initView().
 */
public abstract class AbsBaseDialogFragment extends DialogFragment {

    public abstract int layoutResId();

    public abstract void handleArgumentsData();

    public abstract void initView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId(), container, false);
        // Arguments are read before initView, so subclasses can use the parsed fields when filling
        // views.
        handleArgumentsData();
        initView(view);
        return view;
    }
}
