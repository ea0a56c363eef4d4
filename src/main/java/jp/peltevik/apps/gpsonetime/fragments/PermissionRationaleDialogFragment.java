/*
 * Explains why a permission is needed before asking for it. Request code 6 shows the location
 * rationale and 7 the storage one; any other code leaves the message empty. OK hands the code to
 * PermissionRequestClickListener, which makes the request. If the dialog was created with finish
 * set, dismissing it closes the activity, unless OK was pressed first.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.peltevik.apps.gpsonetime.R;

public class PermissionRationaleDialogFragment extends DialogFragment {
	/**
	 * Cleared by PermissionRequestClickListener so that choosing OK does not close the activity.
	 */
	boolean finishOnDismiss = false;
	
	public static PermissionRationaleDialogFragment newInstance(int requestCode, boolean finish) {
		final Bundle args = new Bundle();
		args.putInt("requestCode", requestCode);
		args.putBoolean("finish", finish);
		PermissionRationaleDialogFragment frag = new PermissionRationaleDialogFragment();
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		int requestCode = args.getInt("requestCode");
		finishOnDismiss = args.getBoolean("finish");
		String message = "";
		if (requestCode == 6)
			message = getActivity().getString(R.string.permission_rationale_location);
		else if (requestCode == 7)
			message = getActivity().getString(R.string.permission_rationale_storage);
		
		return new AlertDialog.Builder(getActivity(), R.style.GammaAlertDialogStyle)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new PermissionRequestClickListener(this, requestCode))
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (finishOnDismiss)
			getActivity().finish();
	}
}
