/*
 * Serves four orderings from one Comparator class; kind picks a static helper, and target is the
 * context object handed to it as its first argument.
 */
package unnamed;

import androidx.credentials.webauthn.Cbor;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonGroup;
import com.tordaro.SmartFileManager.splitview.FilePanel;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

import org.apache.commons.compress.harmony.pack200.BandSet;

public final class ComparatorSwitch implements Comparator {
    public final int kind;
    public final Object target;

    @Override
    public final int compare(Object obj, Object obj2) {
        // Target and both compared objects are cast to the helper's types, so a kind paired with a
        // mismatched target throws ClassCastException on the first compare; any kind other than 0
        // to 2 uses the button-group ordering.
        switch (this.kind) {
            case 0:
                return BandSet.c((Map) this.target, (Integer) obj, (Integer) obj2);
            case 1:
                return Cbor.a((KeyOrdering) this.target, (byte[]) obj, (byte[]) obj2);
            case 2:
                return FilePanel.compareFiles((FilePanel) this.target, (File) obj, (File) obj2);
            default:
                return MaterialButtonGroup.a((MaterialButtonGroup) this.target, (MaterialButton) obj, (MaterialButton) obj2);
        }
    }

    public ComparatorSwitch(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
