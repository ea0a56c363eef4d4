/*
 * OK handler for the rationale dialog. It requests fine location on code 6 or storage write on
 * code 7, passing the same code so the permission result can tell them apart. It then clears
 * finishOnDismiss so the closing dialog does not finish the activity.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class PermissionRequestClickListener implements DialogInterface.OnClickListener {
	private final PermissionRationaleDialogFragment fragment;
	private final int requestCode;
	
	PermissionRequestClickListener(PermissionRationaleDialogFragment fragment, int requestCode) {
		this.fragment = fragment;
		this.requestCode = requestCode;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (requestCode == 6) {
			ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{Manifest.permission
					.ACCESS_FINE_LOCATION}, requestCode);
		}
		else if (requestCode == 7) {
			ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{Manifest.permission
					.WRITE_EXTERNAL_STORAGE}, requestCode);
		}
		fragment.finishOnDismiss = false;
	}
}
