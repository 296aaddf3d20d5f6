/*
 * Routes callbacks from a duplicate-files adapter and from two archive extraction managers to
 * static handlers of DuplicateFinderFragment, passing along the stored fragment.
 */
package unnamed;

import com.tordaro.SmartFileManager.adapter.DuplicateFilesAdapter;
import com.tordaro.SmartFileManager.fragment.DuplicateFinderFragment;
import com.tordaro.SmartFileManager.util.ArchiveExtractManager;
import com.tordaro.SmartFileManager.util.ExtractManager;

public final class FileListenerAdapter 
implements DuplicateFilesAdapter.OnSelectionChangeListener, ExtractManager.OnExtractionCompleteListener, ArchiveExtractManager.OnExtractionCompleteListener {
    public final DuplicateFinderFragment fragment;
    /**
     * Read only by onExtractionComplete; selection changes ignore it.
     */
    public final int num;

    public FileListenerAdapter(DuplicateFinderFragment fragment, int num) {
        this.num = num;
        this.fragment = fragment;
    }

    @Override
    public void onSelectionChanged(int count, long size) {
        DuplicateFinderFragment duplicateFinderFragment = this.fragment;
        DuplicateFinderFragment.onSelectionChanged(duplicateFinderFragment, count, size);
    }

    @Override
    public void onExtractionComplete(String path) {
        DuplicateFinderFragment duplicateFinderFragment;
        int num = this.num;
        if (num != 0) {
            duplicateFinderFragment = this.fragment;
            DuplicateFinderFragment.onOpenFolderRequested(duplicateFinderFragment, path);
        } else {
            duplicateFinderFragment = this.fragment;
            DuplicateFinderFragment.onOpenFileRequested(duplicateFinderFragment, path);
        }
    }
}
