/*
 * Wraps CpBands calls as a Function: bands and idx are fixed at construction, and num selects
 * which static CpBands method receives each applied value.
 */
package unnamed;

import java.util.function.Function;

import org.apache.commons.compress.harmony.unpack200.CpBands;

public final class CpBandsFunction 
implements Function {
    public final int num;
    public final int idx;
    public final CpBands bands;

    public CpBandsFunction(CpBands bands, int idx, int num) {
        this.num = num;
        this.bands = bands;
        this.idx = idx;
    }

    @Override
    public final Object apply(Object object) {
        int num = this.num;
        int idx = this.idx;
        CpBands cpBands = this.bands;
        // num 0 expects a Long for s, 1 an Integer for v, 2 a String for n and 3 a Float for o,
        // and any other num a Double for u. An argument of the wrong type throws
        // ClassCastException.
        switch (num) {

            case 2: {
                return CpBands.n(cpBands, idx, (String)object);
            }
            case 3: {
                return CpBands.o(cpBands, idx, (Float)object);
            }
            default: {
                return CpBands.u(cpBands, idx, (Double)object);
            }
            case 1: {
                return CpBands.v(cpBands, idx, (Integer)object);
            }
            case 0: 
        }
        return CpBands.s(cpBands, idx, (Long)object);
    }
}
