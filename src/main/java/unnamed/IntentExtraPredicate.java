/*
 * Tests an argument against one fixed string, with kind deciding how: kind 1 compares strings, and
 * the other kinds pass the string with a Uri or ComponentName to static IntentSanitizer.Builder
 * helpers.
 */
package unnamed;

import android.content.ComponentName;
import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class IntentExtraPredicate implements Predicate {
    public final int kind;
    public final String value;

    @Override
    public final boolean test(Object obj) {
        String str = this.value;
        switch (this.kind) {
            case 0:
                return IntentSanitizer.Builder.g(str, (Uri) obj);
            case 1:
                // Equality runs on the stored string, so a null argument yields false, while a
                // null stored value throws NullPointerException.
                return str.equals((String) obj);
            case 2:
                return IntentSanitizer.Builder.c(str, (ComponentName) obj);
            case 3:
                return IntentSanitizer.Builder.n(str, (Uri) obj);
            case 4:
                return IntentSanitizer.Builder.d(str, (Uri) obj);
            default:
                return IntentSanitizer.Builder.h(str, (Uri) obj);
        }
    }

    public IntentExtraPredicate(String str, int i) {
        this.kind = i;
        this.value = str;
    }
}
