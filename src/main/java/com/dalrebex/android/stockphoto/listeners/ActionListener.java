package com.dalrebex.android.stockphoto.listeners;

/**
 * Callback pair signalling when an action begins and when it ends.
 */
public interface ActionListener {
    void onStart();

    void onStop();

}
