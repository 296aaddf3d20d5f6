package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.util.Objects;

import org.apache.commons.io.build.AbstractSupplier;
import org.apache.commons.io.function.IOBiFunction;

/**
 * Equivalent to {@link SimpleFileVisitor} but for {@link Path}.
 * <p>
 * Provides a default implementation for {@link #visitFileFailed(Path, IOException)} to provide consistent behavior for all path visitors.
 * </p>
 */
public abstract class SimplePathVisitor extends SimpleFileVisitor<Path> implements PathVisitor {

    /**
     * Builds instances of {@link SimplePathVisitor}.
     * @param <T> The type of built visitor.
     * @param <B> The type of builder.
     */
    @SuppressWarnings("rawtypes")
    public static abstract class AbstractBuilder<T, B extends AbstractSupplier<T, B>> extends AbstractSupplier<T, B> {

        /**
         * A null value means the built visitor rethrows the exception.
         */
        private IOBiFunction<Path, IOException, FileVisitResult> visitFileFailedFunction;

        /**
         * @return the visitFileFailedFunction
         */
        @SuppressWarnings("rawtypes")
        public IOBiFunction<Path, IOException, FileVisitResult> getVisitFileFailedFunction() {
            return visitFileFailedFunction;
        }

        /**
         * Sets the {@code IOBiFunction} to call on {@link #visitFileFailed(Path, IOException)}.
         *
         * @param visitFileFailedFunction the function to set
         * @return this
         */
        @SuppressWarnings("unchecked")
        public B setVisitFileFailedFunction(final IOBiFunction<Path, IOException, FileVisitResult> visitFileFailedFunction) {
            this.visitFileFailedFunction = visitFileFailedFunction;
            // This returns the builder as B so calls can be chained.
            return asThis();
        }
    }

    private final IOBiFunction<Path, IOException, FileVisitResult> visitFileFailedFunction;

    /**
     * Constructs a new instance that rethrows {@code IOException} from {@link #visitFileFailed(Path, IOException)}.
     */
    public SimplePathVisitor() {
        // Binding super.visitFileFailed gives SimpleFileVisitor's behaviour, which rethrows the
        // exception. Calling this.visitFileFailed instead would recurse forever.
        this.visitFileFailedFunction = (p, e) -> super.visitFileFailed(p, e);
    }

    /**
     * Constructs a new instance with a {@code IOBiFunction} call on {@link #visitFileFailed(Path, IOException)}.
     *
     * @param visitFileFailedFunction What to do on {@link #visitFileFailed(Path, IOException)}.
     */
    public SimplePathVisitor(final IOBiFunction<Path, IOException, FileVisitResult> visitFileFailedFunction) {
        Objects.requireNonNull(visitFileFailedFunction, "visitFileFailedFunction");
        this.visitFileFailedFunction = visitFileFailedFunction;
    }

    /**
     * Constructs a new instance based on configuration.
     *
     * @param builder The builder.
     */
    public SimplePathVisitor(final AbstractBuilder<?, ?> builder) {
        // A builder without a function falls back to the same rethrowing default as the
        // no-argument constructor.
        this.visitFileFailedFunction = builder.visitFileFailedFunction != null ? builder.visitFileFailedFunction
                : (p, e) -> super.visitFileFailed(p, e);
    }

    @Override
    public FileVisitResult visitFileFailed(final Path file, final IOException exception) throws IOException {
        // Every visit failure goes through the configured function. Its result decides whether the
        // walk continues.
        return visitFileFailedFunction.apply(file, exception);
    }
}
