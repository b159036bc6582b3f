package com.dalrebex.android.stockphoto.listeners;

import java.io.File;

/**
 * Notified when a file is picked and when the current selection is cleared.
 */
public interface FileSelectListener {
    /**
     * Do something when a file is selected
     */
    void onFileSelected(File file);

    void onClear();
}
