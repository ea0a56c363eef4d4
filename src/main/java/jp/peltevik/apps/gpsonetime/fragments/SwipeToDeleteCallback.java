/*
 * Turns a left swipe on a record row into a delete confirmation. The swipe opens an
 * AlertDialogFragment carrying the row's adapter position, targeted at the records dialog with
 * request code 5, so the answer arrives in its onActivityResult. Rows cannot be moved, and day
 * header rows cannot be swiped.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import jp.peltevik.apps.gpsonetime.R;

class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
	private final GpsRecordsDialogFragment fragment;
	
	SwipeToDeleteCallback(GpsRecordsDialogFragment fragment, int dragDirs, int swipeDirs) {
		super(dragDirs, swipeDirs);
		this.fragment = fragment;
	}
	
	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		return false;
	}
	
	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
		// The position is captured now so the dialog can return it later for adapter.removeRecord.
		int itemPosition = viewHolder.getAdapterPosition();
		AlertDialogFragment deleteTimeItemDialogFragment = AlertDialogFragment.newInstance(11,
				fragment.getActivity().getString(R.string.alert_dialog_title_delete_time_item),
				fragment.getActivity().getString(R.string.alert_dialog_message_delete_time_item), itemPosition);
		
		FragmentManager fragmentManager = fragment.getFragmentManager();
		deleteTimeItemDialogFragment.setTargetFragment(fragment, 5);
		deleteTimeItemDialogFragment.show(fragmentManager, "alert_dialog_time_item");
	}
	
	@Override
	public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Date header rows get no flags
		if (viewHolder instanceof ParentViewHolder)
			return 0;
		// Record rows keep the LEFT direction given in the constructor.
		return super.getSwipeDirs(recyclerView, viewHolder);
	}
}
