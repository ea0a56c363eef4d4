package jp.peltevik.apps.gpsonetime.fragments;

/**
 * Result callback for simple yes/no dialogs
 * without extra data, implemented by the hosting activity.
 */
public interface AlertDialogResultListener {
    /**
     * ok is true for the yes button and false for no.
     */
    void onAlertDialogResult(int dialogType, boolean ok);
}
