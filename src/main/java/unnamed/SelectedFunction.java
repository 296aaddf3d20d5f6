/*
 * A single function class whose selector, fixed at construction, picks one of thirty mappings. The
 * first twenty-five turn a DynamicScheme into a Material dynamic color through a static
 * MaterialDynamicColors method. The rest wrap the input in a reactive source, or pass a String or
 * a Class to a static helper.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;
import com.microsoft.identity.common.java.cache.NameValueStorageFileManagerSimpleCacheImpl;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;

import java.util.function.Function;

import org.apache.commons.io.serialization.ObjectStreamClassPredicate;

public final class SelectedFunction implements Function {

    public final int selector;

    public SelectedFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object apply(Object obj) {
        // Each selector maps to exactly one branch. The casts happen inside the branches, so a
        // selector paired with an input of the wrong type fails with ClassCastException only when
        // apply runs, not at construction. Example: selector 3 with a DynamicScheme calls
        // m0(scheme) and returns its result.
        switch (selector) {
            case 0:
                return MaterialDynamicColors.H1((DynamicScheme) obj);
            case 1:
                return MaterialDynamicColors.R1((DynamicScheme) obj);
            case 2:
                return MaterialDynamicColors.b((DynamicScheme) obj);
            case 3:
                return MaterialDynamicColors.m0((DynamicScheme) obj);
            case 4:
                return MaterialDynamicColors.Y0((DynamicScheme) obj);
            case 5:
                return MaterialDynamicColors.E((DynamicScheme) obj);
            case 6:
                return MaterialDynamicColors.T0((DynamicScheme) obj);
            case 7:
                return MaterialDynamicColors.v1((DynamicScheme) obj);
            case 8:
                return MaterialDynamicColors.Q0((DynamicScheme) obj);
            case 9:
                return MaterialDynamicColors.X((DynamicScheme) obj);
            case 10:
                return MaterialDynamicColors.B1((DynamicScheme) obj);
            case 11:
                return MaterialDynamicColors.R((DynamicScheme) obj);
            case 12:
                return MaterialDynamicColors.u0((DynamicScheme) obj);
            case 13:
                return MaterialDynamicColors.w0((DynamicScheme) obj);
            case 14:
                return MaterialDynamicColors.K((DynamicScheme) obj);
            case 15:
                return MaterialDynamicColors.Y1((DynamicScheme) obj);
            case 16:
                return MaterialDynamicColors.O((DynamicScheme) obj);
            case 17:
                return MaterialDynamicColors.d((DynamicScheme) obj);
            case 18:
                return MaterialDynamicColors.J((DynamicScheme) obj);
            case 19:
                return MaterialDynamicColors.S0((DynamicScheme) obj);
            case 20:
                return MaterialDynamicColors.X0((DynamicScheme) obj);
            case 21:
                return MaterialDynamicColors.q0((DynamicScheme) obj);
            case 22:
                return MaterialDynamicColors.i0((DynamicScheme) obj);
            case 23:
                return MaterialDynamicColors.W1((DynamicScheme) obj);
            case 24:
                return MaterialDynamicColors.P1((DynamicScheme) obj);
            case 25:
                // RxJava's just rejects null, so a null input to this branch or to the default
                // branch throws NullPointerException.
                return Maybe.just(obj);
            case 26:
                // Only this branch takes a String. The next two take a Class.
                return NameValueStorageFileManagerSimpleCacheImpl.a((String) obj);
            case 27:
                return ObjectStreamClassPredicate.b((Class) obj);
            case 28:
                return ObjectStreamClassPredicate.a((Class) obj);
            default:
                // Any selector above 28, or below 0, lands here and returns a single-item
                // Observable.
                return Observable.just(obj);
        }
    }
}
