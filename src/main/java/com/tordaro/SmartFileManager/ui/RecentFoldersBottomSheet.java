/*
 * Lists recently used folder paths loaded from ExplorerRecentPaths and lets the user pick one.
 * onViewCreated loads the list once per view: an empty list hides the RecyclerView and shows the
 * empty label, and otherwise the inner Adapter binds one row per path. Tapping a row passes its
 * absolute path to the listener from setOnPickListener and closes the sheet. Adapter is an inner
 * class, so its click handler reaches the sheet's listener and dismiss.
 */
package com.tordaro.SmartFileManager.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.ExplorerRecentPaths;

import java.io.File;
import java.util.List;

public class RecentFoldersBottomSheet extends BottomSheetDialogFragment {

    public interface OnPickListener {
        void onPick(@NonNull String absolutePath);
    }

    /**
     * May be null, in which case a tap only closes the sheet.
     */
    private OnPickListener listener;

    public static RecentFoldersBottomSheet newInstance() {
        return new RecentFoldersBottomSheet();
    }

    public void setOnPickListener(OnPickListener l) {
        this.listener = l;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_recent_folders, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv = view.findViewById(R.id.recentFoldersList);
        TextView empty = view.findViewById(R.id.recentFoldersEmpty);

        // Loaded once when the view is created, so later changes to the stored list are not shown
        // until the sheet is opened again.
        List<String> paths = ExplorerRecentPaths.load(getContext());
        // Returns before attaching an adapter, so the empty case never creates rows.
        if (paths.isEmpty()) {
            rv.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            return;
        }

        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(new Adapter(paths));
    }

    public class Adapter extends RecyclerView.Adapter<Adapter.VH> {
        private final List<String> items;

        public Adapter(List<String> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_recent_folder, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            String absolutePath = items.get(position);
            String name = new File(absolutePath).getName();
            // A root path like "/" has an empty name and shows the full path instead. For example,
            // "/storage/emulated/0/Download" shows "Download".
            holder.name.setText(name.isEmpty() ? absolutePath : name);
            holder.path.setText(absolutePath);

            holder.itemView.setOnClickListener(v -> {
                // Reads the position at click time, not the bound one, and gets NO_POSITION while
                // the row is being removed or re-laid out.
                int pos = holder.getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                if (listener != null) listener.onPick(items.get(pos));
                dismissAllowingStateLoss();
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the two text views once per inflated row so each bind reuses them.
         */
        public class VH extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView path;
            public VH(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.recentFolderName);
                path = itemView.findViewById(R.id.recentFolderPath);
            }
        }
    }
}
