package jp.peltevik.apps.gpsonetime.fragments;

import java.util.Date;

public interface OnRecordAddedListener {

	/**
	 * Receives one new record's position, accuracy, time and GPS mode.
	 */
	void onRecordAdded(double latitude, double longitude, double accuracy, Date date, int gpsMode);
}
