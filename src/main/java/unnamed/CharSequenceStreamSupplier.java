/*
 * Supplies a stream from a CharSequenceInputStream.Builder on demand. Each get call runs
 * CharSequenceInputStream.a on the builder when kind is 0, and Builder.b for any other kind.
 */
package unnamed;

import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.input.CharSequenceInputStream;

public final class CharSequenceStreamSupplier implements IOSupplier {
    public final CharSequenceInputStream.Builder builder;
    public final int kind;       // 0 = a(), otherwise b()

    public CharSequenceStreamSupplier(CharSequenceInputStream.Builder builder, int kind) {
        this.kind = kind;
        this.builder = builder;
    }

    @Override
    public final Object get() {
        switch(this.kind) {
            case 0: return CharSequenceInputStream.a(this.builder);
            default: return CharSequenceInputStream.Builder.b(this.builder);
        }
    }

}
