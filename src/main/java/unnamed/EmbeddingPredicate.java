/*
 * Predicate over a fixed Set that forwards the set and the tested argument to EmbeddingAdapter:
 * kind 0 casts the argument to Intent and calls c, any other kind casts it to Activity and calls
 * b, so a wrong argument type throws ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.window.embedding.EmbeddingAdapter;

import java.util.Set;
import java.util.function.Predicate;

public final class EmbeddingPredicate implements Predicate {
    public final int kind;
    public final Set set;

    public EmbeddingPredicate(Set set, int i) {
        this.kind = i;
        this.set = set;
    }

    @Override
    public final boolean test(Object obj) {
        int kind = this.kind;
        Set set = this.set;
        switch (kind) {
            case 0: return EmbeddingAdapter.c(set, (Intent) obj);
            default: return EmbeddingAdapter.b(set, (Activity) obj);
        }
    }
}
