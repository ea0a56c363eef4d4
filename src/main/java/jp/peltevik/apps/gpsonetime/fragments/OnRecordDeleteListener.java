/*
 * Receives the id of a record the user asked to delete.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import java.util.UUID;

public interface OnRecordDeleteListener {
	void onDeleteRequested(UUID uuid);
}
