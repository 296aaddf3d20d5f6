/*
 * Callback pair reporting whether a requested permission was granted.
 */
package com.tordaro.SmartFileManager.classes;

public interface PermissionListener
{
    public void onPermissionDenied();
    public void onPermissionGranted();
}
