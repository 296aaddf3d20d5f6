/*
 * Chooses the dispatcher for MAIN_DISPATCHER once, when the class loads: the system property
 * kotlinx.coroutines.main.delay decides between DefaultDelayExecutor and
 * MainDispatcherHolder.dispatcher.
 */
package unnamed;

public abstract class MainDispatcherLoader {
    public static final DispatcherBase MAIN_DISPATCHER;

    static {
        String systemProp;
        int initializedValue = SystemProps.cpuCount;
        DispatcherBase dispatcher = null;
        try {
            systemProp = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException e) {
            systemProp = null;
        }
        // Unset, unreadable, or any value other than true (in any case) selects
        // DefaultDelayExecutor; only true selects the registered main dispatcher.
        boolean useDefaultExecutor = systemProp != null ? !Boolean.parseBoolean(systemProp) : true;
        if (useDefaultExecutor) {
            dispatcher = DefaultDelayExecutor.INSTANCE;
        } else {
            SchedulerDispatcher list = DispatcherRegistry.DEFAULT;
            MainDispatcherBase factory = MainDispatcherHolder.dispatcher;
            dispatcher = factory;
            MainDispatcherBase nextFactory = factory.immediate;
            if (dispatcher == null) {
                dispatcher = DefaultDelayExecutor.INSTANCE;
            }
        }
        MAIN_DISPATCHER = dispatcher;
    }
}
