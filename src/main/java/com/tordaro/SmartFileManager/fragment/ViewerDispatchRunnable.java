/*
 * Runnable with one untyped target and a selector. Type 0 tells a player listener that the player
 * is ready, and type 1 hands a View to the viewer adapter's shrink-scale-end handler. Any other
 * value runs the PC connection fallback discovery.
 */
package com.tordaro.SmartFileManager.fragment;

import android.view.View;

public final class ViewerDispatchRunnable implements Runnable {
    public final int taskType;
    public final Object target;

    /**
     * The target's class must match the type, because run casts it without checking.
     */
    public ViewerDispatchRunnable(Object target, int type) {
        this.taskType = type;
        this.target = target;
    }

    @Override
    public final void run() {
        int type = taskType;

        switch (type) {
            case 0:
                FeaturesShowcaseFragment.PlayerCallback.PlayerListener.runOnPlayerReady((FeaturesShowcaseFragment.PlayerCallback.PlayerListener) this.target);
                return;
            case 1:
                FeaturesShowcaseFragment.ViewerAdapter.onShrinkCardScaleEnd((View) this.target);
                return;
            default:
                PCConnectionFragment.DiscoveryCallback.runFallbackDiscover((PCConnectionFragment.DiscoveryCallback) this.target);
                return;
        }
    }
}
