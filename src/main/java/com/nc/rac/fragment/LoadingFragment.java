/*
 * Shows a progress dialog with a loading message that neither the back key nor an outside tap
 * dismisses.
 */
package com.nc.rac.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The modal "loading" dialog shown while a request runs.
 */
public class LoadingFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        // This is set on the fragment so that back does not dismiss it; setCanceledOnTouchOutside
        // covers only outside taps.
        setCancelable(false);
        return dialog;
    }
}
