/*
 * Listener interface with a single no-argument onBack method.
 */
package com.tordaro.SmartFileManager.classes;

public interface OnKeyBackPressedListener {
    public void onBack();
}
