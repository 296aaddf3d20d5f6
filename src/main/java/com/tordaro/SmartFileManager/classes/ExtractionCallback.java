/*
 * Callback that receives one boolean through onExtractionCompleted.
 */
package com.tordaro.SmartFileManager.classes;

public interface ExtractionCallback {
    void onExtractionCompleted(boolean value);
}
