/*
 * Shows a yes/no alert dialog built from a type, title, message and item position that newInstance
 * stores in the fragment arguments and onCreateDialog reads back. onAttach requires the host
 * context to implement AlertDialogResultListener and keeps it in listener. Each button gets its
 * own click listener holding this fragment, which reports the answer to that listener or, when a
 * target fragment is set, to the target.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import jp.peltevik.apps.gpsonetime.R;

public class AlertDialogFragment extends DialogFragment {
    AlertDialogResultListener listener;

    @Override
    public void onAttach(Context context) {
        Log.i(AlertDialogFragment.class.getSimpleName(), "--> onAttach");
        super.onAttach(context);
        try {
            // The host must implement the callback, because the click listeners report
            // activity-level results through this field.
            listener = (AlertDialogResultListener) context;
        } catch (ClassCastException e) {
            // The cause is replaced by a message naming the host that lacks the interface.
            throw new ClassCastException(context.toString() + "must implement OnAlertDialogResultListener");
        }
    }

    /**
     * Arguments are kept in the fragment bundle and read back in onCreateDialog. itemPosition is only
     * used for type 11 results sent through getTargetFragment().
     */
    public static AlertDialogFragment newInstance(int dialogType, String title, String message, int itemPosition) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("alert_dialog_type", dialogType);
        bundle.putString("alert_dialog_title", title);
        bundle.putString("alert_dialog_message", message);
        bundle.putInt("alert_dialog_int_value", itemPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the bundle from newInstance; a fragment made with the plain constructor has no
        // arguments to read.
        int dialogType = getArguments().getInt("alert_dialog_type");
        String dialogTitle = getArguments().getString("alert_dialog_title");
        String dialogMessage = getArguments().getString("alert_dialog_message");
        int itemPosition = getArguments().getInt("alert_dialog_int_value");
        // Both buttons carry the same dialogType and itemPosition, so the receiver tells the
        // answers apart only by the true or false result.
        return new AlertDialog.Builder(getActivity(), R.style.GammaAlertDialogStyle)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setPositiveButton(android.R.string.yes,
                        new PositiveClickListener(this, dialogType, itemPosition))
                .setNegativeButton(android.R.string.no,
                        new NegativeClickListener(this, dialogType, itemPosition))
                .create();
    }
}
