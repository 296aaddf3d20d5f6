/*
 * Lets a stored MaterialDynamicColors act as a java.util.function.Function from a DynamicScheme to
 * a color: apply casts its argument to DynamicScheme and passes it, together with the stored
 * colors, to one of fourteen lookups chosen by kind. Kinds 0 through 12 each pick a different
 * static method of MaterialDynamicColors; any other kind, negatives included, falls to
 * highestSurface.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class DynamicColorFunction implements Function {
    public final int kind;
    public final MaterialDynamicColors colors;

    public DynamicColorFunction(MaterialDynamicColors dynamicColors, int kind) {
        this.kind = kind;
        this.colors = dynamicColors;
    }

    @Override
    public final Object apply(Object argument) {
        int i = kind;
        MaterialDynamicColors colors = this.colors;
        // A non-DynamicScheme argument makes this cast throw ClassCastException before any lookup.
        DynamicScheme scheme = (DynamicScheme) argument;
        switch (i) {
            case 0:
                return MaterialDynamicColors.e1(colors, scheme);
            case 1:
                return MaterialDynamicColors.I(colors, scheme);
            case 2:
                return MaterialDynamicColors.p1(colors, scheme);
            case 3:
                return MaterialDynamicColors.u1(colors, scheme);
            case 4:
                return MaterialDynamicColors.h(colors, scheme);
            case 5:
                return MaterialDynamicColors.J1(colors, scheme);
            case 6:
                return MaterialDynamicColors.B0(colors, scheme);
            case 7:
                return MaterialDynamicColors.f1(colors, scheme);
            case 8:
                return MaterialDynamicColors.t0(colors, scheme);
            case 9:
                return MaterialDynamicColors.a(colors, scheme);
            case 10:
                return MaterialDynamicColors.f(colors, scheme);
            case 11:
                return MaterialDynamicColors.Q(colors, scheme);
            case 12:
                return MaterialDynamicColors.z0(colors, scheme);
            default:
                // The only branch that calls an instance method on colors instead of passing
                // colors to a static one.
                return colors.highestSurface(scheme);
        }
    }
}
