/*
 * Routes a click to the static onRenameConfirmed of one of three file-list fragments: the
 * constructor captures the fragment, an EditText, an item, an AlertDialog and a Context, and
 * onClick passes them all, plus the clicked view, to that fragment's handler. Kind 0 is for
 * DuplicateFinderFragment with a DuplicateFileItem, kind 1 for GlobalSearchFragment with a
 * FileData, and any other value for LargeFileFinderFragment with a LargeFileItem.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.tordaro.SmartFileManager.classes.DuplicateFileGroup;
import com.tordaro.SmartFileManager.classes.FileData;
import com.tordaro.SmartFileManager.classes.LargeFileItem;
import com.tordaro.SmartFileManager.fragment.DuplicateFinderFragment;
import com.tordaro.SmartFileManager.fragment.GlobalSearchFragment;
import com.tordaro.SmartFileManager.fragment.LargeFileFinderFragment;

public final class FileActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Fragment fragment;
    public final EditText text;
    /**
     * Declared as Object because its type depends on kind; onClick casts it to the item type that
     * kind requires.
     */
    public final Object item;
    public final AlertDialog dialog;
    public final Context context;

    /**
     * Kind, fragment type and item type must agree; a mismatch only shows up at click time, as a
     * ClassCastException.
     */
    public FileActionClickListener2(int kind, Context context, EditText editText, AlertDialog alertDialog, Fragment fragment, Object item) {
        this.kind = kind;
        this.fragment = fragment;
        this.text = editText;
        this.item = item;
        this.dialog = alertDialog;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        int i = kind;
        Object obj = item;
        Fragment frag = fragment;
        switch (i) {
            case 0:
                // Both casts run before the handler call, so a wrong pairing fails here without
                // reaching the fragment.
                DuplicateFinderFragment dupFragment = (DuplicateFinderFragment) frag;
                DuplicateFileGroup.DuplicateFileItem dupFileItem = (DuplicateFileGroup.DuplicateFileItem) obj;
                AlertDialog dialog = this.dialog;
                Context ctx = context;
                DuplicateFinderFragment.onRenameConfirmed(dupFragment, text, dupFileItem, dialog, ctx, view);
                return;
            case 1:
                GlobalSearchFragment searchFragment = (GlobalSearchFragment) frag;
                FileData fileData = (FileData) obj;
                AlertDialog dialog2 = this.dialog;
                Context ctx2 = context;
                GlobalSearchFragment.onRenameConfirmed(searchFragment, text, fileData, dialog2, ctx2, view);
                return;
            default:
                // Every kind other than 0 and 1 lands here, so any unexpected kind is treated as
                // the large-file case.
                LargeFileFinderFragment finderFragment = (LargeFileFinderFragment) frag;
                LargeFileItem largeFileItem = (LargeFileItem) obj;
                AlertDialog dialog3 = this.dialog;
                Context ctx3 = context;
                LargeFileFinderFragment.onRenameConfirmed(finderFragment, text, largeFileItem, dialog3, ctx3, view);
                return;
        }
    }
}
