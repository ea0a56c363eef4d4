package jp.peltevik.apps.gpsonetime.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ad;
import android.util.Log;

import jp.peltevik.apps.gpsonetime.R;

public class AlertDialogFragment extends android.support.v4.a.n {
    AlertDialogResultListener listener;

    @Override
    public void a(Context context) {
        Log.i(AlertDialogFragment.class.getSimpleName(), "--> onAttach");
        super.a(context);
        // The host must implement AlertDialogResultListener, or attaching fails with
        // ClassCastException.
        try {
            listener = (AlertDialogResultListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement OnAlertDialogResultListener");
        }
    }

    /**
     * Arguments are kept in the fragment bundle and read back in c(Bundle). itemPosition is only
     * used for type 11 results sent through j().
     */
    public static AlertDialogFragment newInstance(int dialogType, String title, String message, int itemPosition) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("alert_dialog_type", dialogType);
        bundle.putString("alert_dialog_title", title);
        bundle.putString("alert_dialog_message", message);
        bundle.putInt("alert_dialog_int_value", itemPosition);
        fragment.g(bundle);
        return fragment;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        Dialog builder;
        // A missing int reads as 0 and a missing string as null.
        int dialogType = h().getInt("alert_dialog_type");
        String dialogTitle = h().getString("alert_dialog_title");
        String dialogMessage = h().getString("alert_dialog_message");
        int itemPosition = h().getInt("alert_dialog_int_value");
        // Both buttons carry the same dialogType and itemPosition; only the boolean they report
        // differs.
        builder = new ad(l(), R.style.GammaAlertDialogStyle)
                .a(dialogTitle)
                .b(dialogMessage)
                .a(android.R.string.yes,
                        new PositiveClickListener(this, dialogType, itemPosition))
                .b(android.R.string.no,
                        new NegativeClickListener(this, dialogType, itemPosition))
                .b();
        return builder;
    }
}
