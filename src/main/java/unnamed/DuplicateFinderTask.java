/*
 * Runnable that hands a fragment and a list to one of two static methods of
 * DuplicateFinderFragment: kind 0 goes to handleScanResults, any other kind to
 * onCachedResultsLoaded. The list is held by reference, so changes made to it before run are what
 * the handler sees.
 */
package unnamed;

import com.tordaro.SmartFileManager.fragment.DuplicateFinderFragment;

import java.util.List;

public final class DuplicateFinderTask implements Runnable {
    public final int kind;
    public final DuplicateFinderFragment fragment;
    public final List items;

    public DuplicateFinderTask(DuplicateFinderFragment fragment, List items, int i) {
        this.kind = i;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        List items = this.items;
        DuplicateFinderFragment fragment = this.fragment;
        switch (kind) {
            case 0: DuplicateFinderFragment.handleScanResults(fragment, items); return;
            default: DuplicateFinderFragment.onCachedResultsLoaded(fragment, items); return;
        }
    }
}
