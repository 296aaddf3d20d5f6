/*
 * Defers a factory call: the constructor only stores its arguments. When kind is 0, get() passes
 * the stored supplier and consumer to ProgressiveMediaSource.Factory's helper, and for any other
 * value to SingleSampleMediaSource.Factory's helper, returning whatever that helper builds.
 */
package unnamed;

import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.source.SingleSampleMediaSource;

public final class MediaSourceSupplier implements ValueSupplier {
    public final int kind;
    public final Consumer sourceFactory;
    public final ValueSupplier supplier;

    public MediaSourceSupplier(ValueSupplier valueSupplier, Consumer consumer, int i) {
        this.kind = i;
        this.supplier = valueSupplier;
        this.sourceFactory = consumer;
    }

    @Override // unnamed.ValueSupplier
    public final Object get() {
        switch (this.kind) {
            case 0:
                return ProgressiveMediaSource.Factory.b(this.supplier, this.sourceFactory);
            default:
                return SingleSampleMediaSource.Factory.a(this.supplier, this.sourceFactory);
        }
    }
}
