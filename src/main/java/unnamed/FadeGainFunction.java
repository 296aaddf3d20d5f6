/*
 * Function object that takes a Pair and returns the result of a DefaultGainProvider.Builder static
 * helper, called with a fixed start time, fade provider and end time.
 */
package unnamed;

import android.util.Pair;

import androidx.media3.common.audio.DefaultGainProvider;

public final class FadeGainFunction implements Transformer {

    public final DefaultGainProvider.FadeProvider fadeProvider;
    public final long endTimeMs;
    public final long startTimeMs;

    public FadeGainFunction(long startTimeMs, long endTimeMs, DefaultGainProvider.FadeProvider fadeProvider) {
        this.startTimeMs = startTimeMs;
        this.fadeProvider = fadeProvider;
        this.endTimeMs = endTimeMs;
    }

    @Override
    public final Object apply(Object obj) {
        final long endTime = endTimeMs;
        final Pair pair = (Pair) obj;
        // The helper's argument order is start, provider, end, pair. A non-Pair input fails the
        // cast with ClassCastException.
        return DefaultGainProvider.Builder.a(startTimeMs, fadeProvider, endTime, pair);
    }
}
