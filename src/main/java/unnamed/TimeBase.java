package unnamed;

public abstract class TimeBase {
    public static final int initialValue;

    static {
        // initialValue is always 0; the time read does not change it.
        initialValue = 0;
        // The current time is read but its value is not kept.
        System.currentTimeMillis();
    }
}
