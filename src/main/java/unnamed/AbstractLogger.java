/*
 * Maps every Logger entry point onto the single abstract log(level, args) method, passing 1 for
 * error, 2 for warn, 3 for info, 4 for debug and 5 for trace. The message and format strings are
 * never forwarded, and neither is any Throwable. Plain-message forms pass a null array, and
 * single-object forms wrap the object in a one-element array. The varargs and three-argument forms
 * strip a trailing Throwable before forwarding. After deserialization, readResolve swaps the
 * instance for the logger that LoggerFactory returns for the stored name.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.Serializable;

public abstract class AbstractLogger implements Logger, Serializable {
    private static final long serialVersionUID = -2529255052481744503L;

    @Override // unnamed.Logger
    public final void debug(String msg) {
        log(4, null);
    }

    @Override // unnamed.Logger
    public final void debug(Object... args) {
        Throwable throwable;
        // A Throwable counts only when it is the last element: (a, b, ex) yields ex, while (ex, a)
        // leaves throwable null and forwards both elements unchanged.
        if (args.length == 0 || !(args[args.length - 1] instanceof Throwable)) {
            throwable = null;
        } else {
            throwable = (Throwable) args[args.length - 1];
        }
        if (throwable != null) {
            if (args.length != 0) {
                // Keeps all but the last element, so (a, b, ex) becomes {a, b} and a lone (ex)
                // becomes an empty array rather than null.
                Object[] trimmed = new Object[args.length - 1];
                // Skips the copy when the Throwable was the only element.
                if (args.length - 1 > 0) {
                    System.arraycopy(args, 0, trimmed, 0, args.length - 1);
                }
                log(4, trimmed);
                return;
            }
            LogUtil.report("non-sensical empty or null argument array");
            return;
        }
        log(4, args);
    }

    @Override // unnamed.Logger
    public final void debug(String msg, Throwable throwable) {
        log(4, null);
    }

    @Override // unnamed.Logger
    public final void debug(String format, Object arg, Object throwable) {
        logWithArgs(4, format, arg, throwable);
    }

    @Override // unnamed.Logger
    public final void trace(String msg) {
        log(5, null);
    }

    @Override // unnamed.Logger
    public final void info(String msg) {
        log(3, null);
    }

    @Override // unnamed.Logger
    public final void info(IOException exception, String msg) {
        log(3, null);
    }

    @Override // unnamed.Logger
    public final void info(Object... args) {
        Throwable throwable;
        // Same trailing-Throwable split as the debug varargs overload, forwarding at level 3.
        if (args.length == 0 || !(args[args.length - 1] instanceof Throwable)) {
            throwable = null;
        } else {
            throwable = (Throwable) args[args.length - 1];
        }
        if (throwable != null) {
            if (args.length != 0) {
                Object[] trimmed = new Object[args.length - 1];
                if (args.length - 1 > 0) {
                    System.arraycopy(args, 0, trimmed, 0, args.length - 1);
                }
                log(3, trimmed);
                return;
            }
            LogUtil.report("non-sensical empty or null argument array");
            return;
        }
        log(3, args);
    }

    @Override // unnamed.Logger
    public final void error(String msg) {
        log(1, null);
    }

    @Override // unnamed.Logger
    public final void error(String msg, Exception exception) {
        log(1, null);
    }

    @Override // unnamed.Logger
    public final void warn(String format, Object arg1, Object arg2) {
        logWithArgs(2, format, arg1, arg2);
    }

    /**
     * Shared by the three-argument overloads. When arg2 is a Throwable it is treated as the
     * attached exception and dropped, so only {arg1} reaches log; otherwise both values become the
     * argument array, e.g. (x, 5) gives {x, 5}. The format string is not passed on.
     */
    public final void logWithArgs(int level, String format, Object arg1, Object arg2) {
        if (!(arg2 instanceof Throwable)) {
            log(level, new Object[]{arg1, arg2});
        } else {
            log(level, new Object[]{arg1});
        }
    }

    @Override // unnamed.Logger
    public final void trace(String format, Object arg1, Object arg2) {
        logWithArgs(5, format, arg1, arg2);
    }

    @Override // unnamed.Logger
    public final void error(Object arg, String format) {
        log(1, new Object[]{arg});
    }

    @Override // unnamed.Logger
    public final void warn(Object arg, String format) {
        log(2, new Object[]{arg});
    }

    @Override // unnamed.Logger
    public final void trace(String msg, Exception exception) {
        log(5, null);
    }

    @Override // unnamed.Logger
    public final void trace(Object arg, String format) {
        log(5, new Object[]{arg});
    }

    @Override // unnamed.Logger
    public final void info(String format, Object arg1, Object arg2) {
        logWithArgs(3, format, arg1, arg2);
    }

    @Override // unnamed.Logger
    public final void info(Object arg, String format) {
        log(3, new Object[]{arg});
    }

    @Override // unnamed.Logger
    public final void error(String format, Object arg1, Object arg2) {
        logWithArgs(1, format, arg1, arg2);
    }

    @Override // unnamed.Logger
    public final void error(Object... args) {
        Throwable throwable;
        // Same trailing-Throwable split as the debug varargs overload, forwarding at level 1.
        if (args.length == 0 || !(args[args.length - 1] instanceof Throwable)) {
            throwable = null;
        } else {
            throwable = (Throwable) args[args.length - 1];
        }
        if (throwable != null) {
            if (args.length != 0) {
                Object[] trimmed = new Object[args.length - 1];
                if (args.length - 1 > 0) {
                    System.arraycopy(args, 0, trimmed, 0, args.length - 1);
                }
                log(1, trimmed);
                return;
            }
            LogUtil.report("non-sensical empty or null argument array");
            return;
        }
        log(1, args);
    }

    /**
     * The single sink that subclasses implement; args may be null for plain-message calls, or
     * empty after a lone Throwable is stripped.
     */
    public abstract void log(int level, Object[] args);

    @Override // unnamed.Logger
    public final void warn(String msg) {
        log(2, null);
    }

    @Override // unnamed.Logger
    public final void debug(Object arg, String format) {
        log(4, new Object[]{arg});
    }

    @Override // unnamed.Logger
    public final void warn(String msg, Exception exception) {
        log(2, null);
    }

    /**
     * Reads the name through a QueueLogger cast, so the deserialized instance must be a
     * QueueLogger. Callers then receive the factory's logger for that name instead of the freshly
     * read copy.
     */
    public Object readResolve() throws ObjectStreamException {
        return LoggerFactory.getLogger(((QueueLogger) this).name);
    }
}
