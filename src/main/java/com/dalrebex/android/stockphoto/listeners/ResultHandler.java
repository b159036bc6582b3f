/*
 * Callback that receives either an untyped success result or a parsed Err.
 */
package com.dalrebex.android.stockphoto.listeners;

import com.dalrebex.android.stockphoto.model.Err;

public interface ResultHandler {
    void onSuccess(Object results);
    void onError(Err err);

}
