/*
 * Simple alert showing a title and a message, with one OK button that only closes it.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import jp.peltevik.apps.gpsonetime.R;

public class MessageDialogFragment extends DialogFragment {
	
	/**
	 * Title and message are kept in the arguments bundle, not in fields, so a recreated fragment
	 * still finds them in onCreateDialog.
	 */
	public static MessageDialogFragment newInstance(String title, String message) {
		MessageDialogFragment frag = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString("message_dialog_title", title);
		args.putString("message_dialog_message", message);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("message_dialog_title");
		String message = getArguments().getString("message_dialog_message");
		
		return new AlertDialog.Builder(getActivity(), R.style.GammaAlertDialogStyle)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
