package com.dalrebex.android.stockphoto.listeners;

import android.view.View;

/**
 * Receives a clicked view through onClick2.
 */
public interface ViewClickListener {
    void onClick2(View view);
}
