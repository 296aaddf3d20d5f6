/*
 * Turns one fixed index into a Function from a DynamicScheme to a color result. The constructor
 * stores a MaterialDynamicColors object and an idx, and each apply call forwards that object and
 * the scheme to the static MaterialDynamicColors method the idx selects. Because idx is final, one
 * instance always calls the same method, so a caller that wants several colors needs one instance
 * per index.
 */
package unnamed;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class MaterialColorFunction 
implements Function {
    /**
     * Selector with 29 named values, 0 through 28. Any other int is accepted and falls to the
     * default branch.
     */
    public final int idx;
    /**
     * Passed as the first argument in every branch, so every result from one instance comes from
     * the same MaterialDynamicColors object.
     */
    public final MaterialDynamicColors colors;

    public MaterialColorFunction(MaterialDynamicColors colors, int idx) {
        this.idx = idx;
        this.colors = colors;
    }

    /**
     * The argument is cast to DynamicScheme inside the chosen branch, so any other type throws
     * ClassCastException there. A null passes the cast and is handed on as it is.
     */
    @Override
    public final Object apply(Object dynamicScheme) {
        MaterialDynamicColors materialDynamicColors;
        // The cases run from 28 down to 1, and case 0 has no body: it leaves the switch and
        // reaches the call after it. Changing a case number changes which method an existing
        // caller's index reaches, so the indices must stay in step with the code that builds these
        // functions.
        switch (this.idx) {

            // Taken for every idx outside 0 to 28; for example, idx 29 and idx -1 both call w, and
            // the unknown index raises no error.
            default: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.w(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 28: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.g0(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 27: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.S1(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 26: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.t(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 25: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.G1(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 24: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.P(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 23: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.D1(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 22: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.Z0(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 21: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.a0(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 20: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.n(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 19: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.S(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 18: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.y1(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 17: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.x(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 16: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.I0(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 15: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.l1(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            // For example, a function built with idx 14 calls X1 with its stored colors and the
            // given scheme each time apply runs.
            case 14: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.X1(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 13: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.p0(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 12: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.A(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 11: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.C(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 10: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.V0(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 9: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.C0(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 8: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.K1(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 7: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.l(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 6: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.j0(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 5: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.g1(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 4: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.L1(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 3: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.Q1(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 2: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.z1(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            case 1: {
                materialDynamicColors = this.colors;
                return MaterialDynamicColors.B(materialDynamicColors, (DynamicScheme)dynamicScheme);
            }
            // Empty label: idx 0 falls out of the switch instead of taking the default, so it
            // reaches Z1, not w.
            case 0: 
        }
        // Only idx 0 gets here, because every other index has already returned inside the switch.
        materialDynamicColors = this.colors;
        return MaterialDynamicColors.Z1(materialDynamicColors, (DynamicScheme)dynamicScheme);
    }
}
