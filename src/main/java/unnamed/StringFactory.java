/*
 * Stores a String and a kind code and serves as five callback types at once. Only construct reads
 * the kind, using it to choose one static ConstructorConstructor factory, from either
 * com.nimbusds.jose.shaded.gson or com.google.gson, to call with the text. splitIterator,
 * getInterpolation and onActivityResult pass just the text on to their helpers.
 */
package unnamed;

import androidx.activity.result.ActivityResultCallback;
import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;

import com.microsoft.identity.common.internal.providers.oauth2.WebViewAuthorizationFragment;
import com.nimbusds.jose.shaded.gson.internal.ConstructorConstructor;
import com.nimbusds.jose.shaded.gson.internal.ObjectConstructor;

import java.util.Iterator;

public final class StringFactory implements ObjectConstructor, com.google.gson.internal.ObjectConstructor, SplitStrategy, Interpolator, ActivityResultCallback {
    public final int kind;
    public final String text;

    @Override
    public Object construct() {
        int i = this.kind;
        String str = this.text;
        // Kinds 0, 5, 8, 9 and the default (10 and up, or negative) use the
        // com.nimbusds.jose.shaded.gson factory; kinds 1, 2, 3, 4, 6 and 7 use com.google.gson.
        switch (i) {
            case 0:
                return ConstructorConstructor.f(str);
            case 1:
                return com.google.gson.internal.ConstructorConstructor.o(str);
            case 2:
                return com.google.gson.internal.ConstructorConstructor.n(str);
            case 3:
                return com.google.gson.internal.ConstructorConstructor.k(str);
            case 4:
                return com.google.gson.internal.ConstructorConstructor.q(str);
            case 5:
                return ConstructorConstructor.r(str);
            case 6:
                return com.google.gson.internal.ConstructorConstructor.d(str);
            case 7:
                return com.google.gson.internal.ConstructorConstructor.u(str);
            case 8:
                return ConstructorConstructor.l(str);
            case 9:
                return ConstructorConstructor.i(str);
            default:
                return ConstructorConstructor.a(str);
        }
    }

    public StringFactory(String str, int i) {
        this.kind = i;
        this.text = str;
    }

    @Override // unnamed.SplitStrategy
    public Iterator splitIterator(TextSplitter splitter, CharSequence sequence) {
        // A new SplitIterator is built per call, given the stored text and the fixed value 1.
        return new SplitIterator(splitter, sequence, this.text, 1);
    }

    @Override // androidx.constraintlayout.core.state.Interpolator
    public float getInterpolation(float f) {
        return Transition.d(this.text, f);
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object obj) {
        // The cast accepts only null or a Void, so any other result object throws
        // ClassCastException.
        WebViewAuthorizationFragment.b(this.text, (Void) obj);
    }
}
