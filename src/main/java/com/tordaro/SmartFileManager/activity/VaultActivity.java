/*
 * Shows a private file vault behind device-credential confirmation. onCreate sets FLAG_SECURE,
 * builds the list, locks the list and the add button, then launches the system credential screen.
 * Only a RESULT_OK from that screen sets isAuthenticated, enables adding and loads the entries.
 * Every VaultManager call (list, add, restore, delete) runs on one single-thread executor, so
 * these calls run one at a time in submission order. Each result is posted back through the
 * main-looper handler, and each callback first checks that the activity is still alive. onDestroy
 * stops the executor and drops any results still queued for the main thread.
 */
package com.tordaro.SmartFileManager.activity;

import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.FileFormatters;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.ViewerActivityHelper;
import com.tordaro.SmartFileManager.vault.VaultEntry;
import com.tordaro.SmartFileManager.vault.VaultManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VaultActivity extends AppCompatActivity {

    private static final String LOG_TAG1 = "VaultActivity";
    private static final String LOG_TAG2 = "FM";

    private VaultManager vaultManager;
    private ExecutorService executor;
    /**
     * Background tasks post their results here because views may only be touched on the main
     * thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    private RecyclerView recycler;
    private View emptyView;
    private VaultAdapter adapter;
    /**
     * Set only by a successful authLauncher result. pickLauncher and pickFilesToAdd both check it,
     * so files cannot be added before the user confirms their credential.
     */
    private boolean isAuthenticated = false;

    /**
     * Registered as a field initializer, which places registration before the activity starts, as
     * registerForActivityResult requires. A cancelled or failed confirmation closes the vault.
     */
    private final ActivityResultLauncher<Intent>
            authLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r -> {
                if (r.getResultCode() == RESULT_OK) {
                    isAuthenticated = true;
                    findViewById(R.id.btnVaultAdd).setEnabled(true);
                    reloadList();
                } else {
                    Toast.makeText(this, R.string.text_vault_auth_cancelled, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });

    /**
     * Ignores the result unless the picker returned OK with data and the user is still
     * authenticated.
     */
    private final ActivityResultLauncher<Intent>
            pickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), r -> {
                if (r.getResultCode() != RESULT_OK || r.getData() == null || !isAuthenticated) return;
                handlePickedFiles(r.getData());
            });

    public class VaultAdapter extends RecyclerView.Adapter<VaultAdapter.VH> {

        private final List<VaultEntry> items = new ArrayList<>();

        /**
         * Copies the given list into the adapter's own list, treats null as empty, then redraws
         * every row.
         */
        public void setItems(List<VaultEntry> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
            return new VH(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vault, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int i) {
            VaultEntry e = items.get(i);
            h.name.setText(e.originalName);
            h.meta.setText(FileFormatters.sizeAndDate(VaultActivity.this, e.size, e.addedAt));
            // Listeners are rebound on each bind and look up the position when clicked, not the
            // bound index, so they act on the row's current entry after the list changes.
            h.restore.setOnClickListener(v -> restoreClicked(h, v));
            h.delete.setOnClickListener(v -> deleteClicked(h, v));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class VH extends RecyclerView.ViewHolder {
            final TextView name, meta;
            final ImageButton restore, delete;

            public VH(@NonNull View v) {
                super(v);
                name = v.findViewById(R.id.vaultItemName);
                meta = v.findViewById(R.id.vaultItemMeta);
                restore = v.findViewById(R.id.vaultItemRestore);
                delete = v.findViewById(R.id.vaultItemDelete);
            }
        }

        private void deleteClicked(VH h, View view) {

            int pos = h.getBindingAdapterPosition();
            // NO_POSITION occurs while a row is being removed or rebound. The size check covers a
            // list that was replaced after the row was drawn.
            if (pos == RecyclerView.NO_POSITION || pos >= items.size()) return;
            VaultEntry entry = items.get(pos);
            // The entry is read on the main thread; only the deletion itself runs on the executor.
            executor.submit(() -> deleteEntryTask(entry));
        }

        private void deleteEntryTask(VaultEntry entry) {
            boolean ok = vaultManager.deleteEntry(entry);
            main.post(() -> onDeleteDone(ok));
        }

        private void onDeleteDone(boolean ok) {
            if (isFinishing() || isDestroyed()) return;
            if (ok) {
                Toast.makeText(VaultActivity.this, R.string.text_vault_deleted, Toast.LENGTH_SHORT).show();
            }
            // The list is reloaded even when deletion fails, so the rows match what the vault
            // actually holds. Only a success shows a toast.
            reloadList();
        }

        private void restoreClicked(VH h, View view) {

            int pos = h.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || pos >= items.size()) return;
            VaultEntry entry = items.get(pos);

            executor.submit(() -> restoreEntryTask(entry));
        }

        private void restoreEntryTask(VaultEntry entry) {
            boolean restored = vaultManager.restore(entry);
            main.post(() -> onRestoreDone(restored));
        }

        private void onRestoreDone(boolean ok) {
            if (isFinishing() || isDestroyed()) return;
            Toast.makeText(VaultActivity.this,ok ? R.string.text_vault_restored : R.string.text_error,Toast.LENGTH_SHORT).show();
            // Reloads after either outcome so that a restored entry leaves the list.
            reloadList();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle b) {
        super.onCreate(b);

        // 캡처/최근앱 미리보기 방지
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_vault);
        ViewerActivityHelper.setupEdgeToEdge(this);

        vaultManager = new VaultManager(this);
        // A single thread keeps add, restore, delete and reload calls from overlapping.
        executor = Executors.newSingleThreadExecutor();

        recycler = findViewById(R.id.vaultRecycler);
        emptyView = findViewById(R.id.vaultEmpty);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VaultAdapter();
        recycler.setAdapter(adapter);

        AppCompatButton add = findViewById(R.id.btnVaultAdd);
        add.setOnClickListener(v -> pickFilesFromClick(v));

        View guide = findViewById(R.id.btnVaultGuide);
        if (guide != null) guide.setOnClickListener(v -> showGuideClick(v));

        // 인증/초기 목록은 인증 성공 후에 로드한다. 미인증 상태에서는 목록·추가를 모두 잠근다.
        recycler.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        add.setEnabled(false);
        // This may finish the activity at once when the device has no secure lock.
        requestAuth();
    }

    private void reloadList() {
        executor.submit(() -> loadEntriesTask());
    }

    private void loadEntriesTask() {
        List<VaultEntry> list = vaultManager.listEntries();
        // Sorts newest first. With a.addedAt = 100 and b.addedAt = 200, the comparator returns
        // Long.compare(200, 100) = 1, so a sorts after b. The sort happens in place, so
        // listEntries must return a modifiable list.
        list.sort(VaultActivity::compareByAddedAt);
        main.post(() -> applyEntries(list));
    }

    static int compareByAddedAt(VaultEntry a, VaultEntry b) {
        return Long.compare(b.addedAt, a.addedAt);
    }

    private void applyEntries(List<VaultEntry> list) {
        // The background load can finish after the activity has closed; views are then left alone.
        if (isFinishing() || isDestroyed()) return;
        adapter.setItems(list);
        // Exactly one of the list and the empty placeholder is visible.
        boolean isEmpty = list.isEmpty();
        recycler.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    private void pickFilesFromClick(View v) {
        pickFilesToAdd();
    }

    /**
     * Opens the system document picker for any MIME type, limited to openable content, with
     * multiple selection allowed.
     */
    private void pickFilesToAdd() {
        if (!isAuthenticated) return;
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            pickLauncher.launch(i);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "pickFilesToAdd() failed: " + e.getMessage());
        }
    }


    private void requestAuth() {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Without a secure lock screen there is no credential to confirm, so the vault is never
        // opened.
        if (km == null || !km.isKeyguardSecure()) {
            // 화면 잠금(PIN/패턴/지문 등)이 없는 기기에서는 인증할 수 없으므로 금고를 열지 않는다.
            Toast.makeText(this, R.string.text_vault_no_screen_lock, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Intent i = km.createConfirmDeviceCredentialIntent(
                getString(R.string.text_title_vault),
                getString(R.string.text_vault_auth_required));
        // A null intent means no confirmation screen can be shown, so the activity closes rather
        // than staying locked and empty.
        if (i == null) {
            finish();
            return;
        }
        try {
            authLauncher.launch(i);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "requestAuth() failed: " + e.getMessage());
            finish();
        }
    }

    private void handlePickedFiles(Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();
        // Multiple selections arrive as ClipData and a single one as getData(). ClipData is
        // checked first, so picking three files yields three URIs from the clip.
        if (data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Nothing is submitted when the result carried no URIs.
        if (uris.isEmpty()) return;
        executor.submit(() -> addUrisTask(uris));
    }

    private void addUrisTask(List<Uri> uris) {
        int added = 0;
        for (Uri u : uris) {
            // A non-null result from addFromUri counts as a success. Three URIs with one failure
            // produce a toast count of 2.
            if (vaultManager.addFromUri(u) != null) added++;
        }
        // The lambda needs an effectively final copy of the running counter.
        int finalAdded = added;
        main.post(() -> showAddedToast(finalAdded));
    }

    private void showAddedToast(int count) {
        if (isFinishing() || isDestroyed()) return;
        Toast.makeText(this,getString(R.string.text_vault_added, count),Toast.LENGTH_SHORT).show();
        reloadList();
    }

    private void showGuideClick(View v) {
        showVaultGuide();
    }

    private void showVaultGuide() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.text_vault_guide_title)
                .setMessage(R.string.text_vault_guide_body)
                .setPositiveButton(R.string.text_vault_guide_close, null)
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running task and discards queued ones.
        // removeCallbacksAndMessages(null) then drops any posted result callbacks that have not
        // run yet.
        if (executor != null) executor.shutdownNow();
        main.removeCallbacksAndMessages(null);
    }
}
