package com.dalrebex.android.stockphoto.listeners;

import com.dalrebex.android.stockphoto.model.Package;

/**
 * Delivers the Package whose Buy button was tapped.
 */
public interface PackageCallback {

    void onPackageSelected(Package thePackage);
}
