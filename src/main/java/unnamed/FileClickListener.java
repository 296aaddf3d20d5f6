/*
 * Click listener for a recent-files row that captures the adapter and the row's view holder. Kind
 * 0 sends the click to handleOptionsClick, and any other kind sends it to handleItemClick,
 * together with the clicked view.
 */
package unnamed;

import android.view.View;

import com.tordaro.SmartFileManager.adapter.RecentFilesAdapter;

public final /* synthetic */ class FileClickListener implements View.OnClickListener {
    public final /* synthetic */ RecentFilesAdapter adapter;
    public final /* synthetic */ RecentFilesAdapter.FileViewHolder holder;
    public final /* synthetic */ int kind;

    public FileClickListener(RecentFilesAdapter adapter, RecentFilesAdapter.FileViewHolder holder, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> RecentFilesAdapter.handleOptionsClick(adapter, holder, view);
            default -> RecentFilesAdapter.handleItemClick(adapter, holder, view);
        }
    }
}
