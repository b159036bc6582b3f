package com.dalrebex.android.stockphoto.listeners;

/**
 * Callbacks signalling that the download slots or the credit profile have been updated.
 */
public interface ActionListener {
    void onDownloadInfoUpdated();

    void onCreditInfoUpdated();

}
