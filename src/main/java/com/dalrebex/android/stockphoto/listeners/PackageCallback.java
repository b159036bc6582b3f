package com.dalrebex.android.stockphoto.listeners;

import com.dalrebex.android.stockphoto.model.Package;

/**
 * Delivers a loaded Package to the caller.
 */
public interface PackageCallback {

    void onPackageLoaded(Package thePackage);
}
