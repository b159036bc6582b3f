/*
 * Generic callback that carries either an untyped result or an untyped error.
 */
package com.dalrebex.android.stockphoto.listeners;

public interface ObjectCallback {
    void onResult(Object object);
    void onError(Object error);
}
