package jp.peltevik.apps.gpsonetime.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment dialog;
    final int dialogType;
    final int itemPosition;

    NegativeClickListener(AlertDialogFragment dialog, int dialogType, int itemPosition) {
        this.dialog = dialog;
        this.dialogType = dialogType;
        this.itemPosition = itemPosition;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no target fragment, the activity listener gets false. Otherwise only type 11 is answered,
        // through the target fragment with its request code; other types get no result.
        if (this.dialog.getTargetFragment() == null) {
            // dialog for activity
            if (this.dialog.listener != null) {
                this.dialog.listener.onAlertDialogResult(dialogType, false);
            }
        } else {
            // dialog for fragment
            if (dialogType == 11) {
                Intent intent = new Intent();
                intent.putExtra("delete_time_item_position", itemPosition);
                intent.putExtra("delete_time_item_ok", false);
                // RESULT_OK is sent for "no" as well; the choice travels in delete_time_item_ok.
                this.dialog.getTargetFragment().onActivityResult(this.dialog.getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        }
    }
}
