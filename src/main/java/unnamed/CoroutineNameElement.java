/*
 * Context element carrying a coroutine name, compared and hashed by that name alone.
 */
package unnamed;

/**
 * Name of the coroutine.
 */
public final class CoroutineNameElement extends AbstractContextElement {
    /**
     * Shared by every instance, since each constructor passes this same key to the superclass.
     */
    public static final ContextKey KEY = new ContextKey(13);

    public final String name;

    public CoroutineNameElement(String name) {
        super(KEY);
        this.name = name;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CoroutineNameElement)) return false;

        CoroutineNameElement that = (CoroutineNameElement) other;
        if (!ObjectUtils.areEqual(this.name, that.name)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // Dereferences name directly, so a null name throws here, even though equals compares
        // names through ObjectUtils.areEqual.
        return this.name.hashCode();
    }

    @Override
    public final String toString() {
        return LogMessages.concat(new StringBuilder("CoroutineName("), this.name, ')');
    }
}
