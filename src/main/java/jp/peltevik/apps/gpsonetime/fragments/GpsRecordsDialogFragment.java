/*
 * Shows every stored location record in a dialog, grouped under one expandable header per calendar
 * day. onCreate builds the medium date formatter that groupRecordsByDate needs. onCreateDialog
 * loads and groups the records and attaches a swipe-to-delete helper to the list. A swipe opens a
 * confirmation whose result returns through onActivityResult with request code 5. A confirmed
 * delete removes the row and passes its id to the host activity, which must implement
 * GpsRecordsListener.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.peltevik.apps.gpsonetime.R;
import jp.peltevik.apps.gpsonetime.database.LocationDao;
import jp.peltevik.apps.gpsonetime.model.LocationData;
import jp.peltevik.apps.gpsonetime.preferences.AppSettings;
import jp.peltevik.apps.gpsonetime.views.DateHeaderItem;
import jp.peltevik.apps.gpsonetime.views.GpsRecordAdapter;

public class GpsRecordsDialogFragment extends DialogFragment {
	private RecyclerView recyclerView;
	private GpsRecordAdapter adapter;
	private DateFormat dateFormat;
	/**
	 * Host activity, set in onAttach; RecordSelectListener also reads it.
	 */
	GpsRecordsListener listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("GpsRecordsDialog", "--> onCreate");
		super.onCreate(savedInstanceState);
		dateFormat = android.text.format.DateFormat.getMediumDateFormat(getActivity().getApplicationContext());
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.i("GpsRecordsDialog", "--> onCreateDialog");
		String title = getArguments().getString("history_dialog_title");
		View dialogView = View.inflate(getActivity(), R.layout.fragment_dialog_gps_records, null);
		
		recyclerView = (RecyclerView)dialogView.findViewById(R.id.fragment_history_recycle_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		List<ParentListItem> items = groupRecordsByDate();
		adapter = new GpsRecordAdapter(getActivity(), items, new RecordSelectListener(this));
		// Restores which day headers were expanded; savedInstanceState is null on a first
		// creation.
		adapter.onRestoreInstanceState(savedInstanceState);
		recyclerView.setAdapter(adapter);
		// Drag flags 0 and swipe direction LEFT: rows can only be swiped left, never dragged.
		SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(this, 0, ItemTouchHelper.LEFT);
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
		itemTouchHelper.attachToRecyclerView(recyclerView);
		
		return new AlertDialog.Builder(getActivity(), R.style.GammaListDialogStyle)
				.setView(dialogView)
				.setTitle(title)
				.setNegativeButton(android.R.string.cancel, null).create();
	}
	
	private List<ParentListItem> groupRecordsByDate() {
		
		LocationDao dao = LocationDao.getInstance(getActivity());
		List<LocationData> locations = dao.getAllLocations();
		// Sorting by LocationData's natural order first fixes the order in which days enter the
		// LinkedHashMap, which keeps insertion order, so the headers appear in that order.
		Collections.sort(locations);
		Map<String, List<LocationData>> recordMap = new LinkedHashMap<>();
		
		for (LocationData location : locations) {
			// Records that format to the same medium date string share one group, e.g. two records
			// on the same day at 09:00 and 18:30 end up in one list.
			String dateAsKey = dateFormat.format(location.getDate());
			if (recordMap.containsKey(dateAsKey)) {
				List<LocationData> values = recordMap.get(dateAsKey);
				values.add(location);
			}
			else {
				List<LocationData> values = new ArrayList<>();
				values.add(location);
				recordMap.put(dateAsKey, values);
			}
		}
		
		List<ParentListItem> items = new ArrayList<>();
		
		for (Map.Entry<String, List<LocationData>> record : recordMap.entrySet()) {
			// The abbreviated day name comes from the group's first record. Every group is
			// non-empty because it was created holding one record.
			String dayOfWeek = android.text.format.DateFormat.format("EEE", record.getValue().get(0).getDate()).toString();
			List<LocationData> values = record.getValue();
			// Within each day, records are re-sorted ascending or descending by the history-order
			// setting, replacing the natural order used for grouping.
			boolean ascending = AppSettings.isTimeHistoryOrder(getActivity());
			Collections.sort(values, new RecordDateComparator(this, ascending));
			items.add(new DateHeaderItem(record.getKey(), dayOfWeek, values));
		}
		return items;
	}
	
	/**
	 * The title travels in the arguments bundle so a recreated fragment still finds it.
	 */
	public static GpsRecordsDialogFragment newInstance(String title) {
		GpsRecordsDialogFragment frag = new GpsRecordsDialogFragment();
		Bundle args = new Bundle();
		args.putString("history_dialog_title", title);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Hands the adapter's expansion state to the bundle that onCreateDialog reads back.
		GpsRecordAdapter recordAdapter = (GpsRecordAdapter)recyclerView.getAdapter();
		recordAdapter.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Code 5 is the one SwipeToDeleteCallback sets on the confirmation dialog; the extras
		// carry the swiped position and the user's choice.
		if (resultCode == Activity.RESULT_OK && requestCode == 5) {
			int positionToDelete = intent.getIntExtra("delete_time_item_position", -1);
			boolean ok = intent.getBooleanExtra("delete_time_item_ok", false);
			
			if (ok && positionToDelete > -1) {
				UUID deleteId = adapter.removeRecord(positionToDelete);
				if (listener != null)
					listener.onRecordDeleted(deleteId);
				return;
			}
		}
		// Any other outcome, such as a cancel, rebinds every row so a row left swiped out is shown
		// again.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host without GpsRecordsListener fails here at once with a ClassCastException.
			listener = (GpsRecordsListener)context;
		}
		catch (ClassCastException cce) {
			throw new ClassCastException(context.toString() + "must implement OnGpsRecordItemListener");
		}
	}
	
}
