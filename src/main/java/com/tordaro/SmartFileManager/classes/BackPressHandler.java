package com.tordaro.SmartFileManager.classes;

/**
 * Implemented by screens that can handle a back press before the default behavior.
 */
public interface BackPressHandler
{
    /**
     * Handles a back press.
     * @return true to consume the event, false to allow default behavior.
     */
    boolean onBackPressed();
}
