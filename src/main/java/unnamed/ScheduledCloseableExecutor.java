/*
 * Combines scheduled execution, listening-executor behaviour and AutoCloseable, so an executor of
 * this type can be used with try-with-resources.
 */
package unnamed;

import java.util.concurrent.ScheduledExecutorService;

public interface ScheduledCloseableExecutor extends ScheduledExecutorService, ListeningExecutor, AutoCloseable {}
