/*
 * Gives subclass screens shared helpers that route logging, toasts and a progress dialog through
 * the hosting activity; showLoading and hideLoading share one dialog field.
 */
package com.meltaro;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.meltaro.utility.L;

/**
 * Base of the app's screens: logging, toasts and a loading indicator.
 */
public class AppFragment extends Fragment {

    private ProgressDialog loadingDialog;

    protected void debug(String message) {
        L.debug(message);
    }

    protected void toast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    protected void showLoading(String message) {
        loadingDialog = ProgressDialog.show(getActivity(), null, message, true);
    }

    protected void hideLoading() {
        // Clearing the field makes a second hideLoading, or one with no dialog shown, do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * These need an attached fragment, since getActivity() is null before attach and after detach.
     */
    protected String getPackageName() {
        return getActivity().getPackageName();
    }

    protected ContentResolver getContentResolver() {
        return getActivity().getContentResolver();
    }
}
