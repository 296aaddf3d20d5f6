/*
 * Single-method contract that turns one input object into a ListenableFuture for its asynchronous
 * result.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

public interface AsyncTransform {
    ListenableFuture apply(Object input);
}
