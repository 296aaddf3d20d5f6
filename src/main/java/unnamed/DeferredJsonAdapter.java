/*
 * Stands in for a JSON adapter that can't be built yet: it is created first and delegate is
 * assigned later, after which read, write and toString forward to that adapter. Until then read
 * and write report a state error through InternalLogger and convert nothing.
 */
package unnamed;

import java.lang.reflect.Type;

public final class DeferredJsonAdapter extends JsonAdapterBase {
    public final Type type;
    public final String name;
    public final Object value;

    /**
     * Public and non-final so the real adapter can be set after construction; null means not
     * ready.
     */
    public JsonAdapterBase delegate;

    public DeferredJsonAdapter(Type type, String name, Object value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    @Override
    public final Object read(JsonInput reader) {
        JsonAdapterBase d = delegate;
        if (d != null) {
            return d.read(reader);
        }
        InternalLogger.stateError("JsonAdapter isn't ready");
        // Reached only if stateError returns normally, in which case the caller gets null.
        return null;
    }

    @Override
    public final void write(JsonOutput writer, Object element) {
        JsonAdapterBase d = delegate;
        if (d != null) {
            d.write(writer, element);
        } else {
            InternalLogger.stateError("JsonAdapter isn't ready");
        }
    }

    @Override
    public final String toString() {
        JsonAdapterBase d = delegate;
        if (d != null) {
            return d.toString();
        } else {
            return super.toString();
        }
    }
}
