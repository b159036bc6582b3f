package com.dalrebex.android.stockphoto.listeners;

import android.view.View;

/**
 * Receives a clicked likebox panel button through onPanelButtonClick.
 */
public interface ViewClickListener {
    void onPanelButtonClick(View view);
}
