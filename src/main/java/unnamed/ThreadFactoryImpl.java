/*
 * Creates threads through one of three static factory methods chosen by num. 0 uses
 * DefaultBenchmarkSpanPrinter.c, 1 uses ReadAheadInputStream.c, and any other value uses
 * Tailer.Builder.b, each given the runnable.
 */
package unnamed;

import com.microsoft.identity.common.java.opentelemetry.DefaultBenchmarkSpanPrinter;

import java.util.concurrent.ThreadFactory;

import org.apache.commons.io.input.ReadAheadInputStream;
import org.apache.commons.io.input.Tailer;

public final class ThreadFactoryImpl
implements ThreadFactory {
    public final int num;

    public ThreadFactoryImpl(int num) {
        this.num = num;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        int num = this.num;
        if (num != 0) {
            if (num != 1) {
                return Tailer.Builder.b(runnable);
            }
            return ReadAheadInputStream.c(runnable);
        }
        return DefaultBenchmarkSpanPrinter.c(runnable);
    }
}
