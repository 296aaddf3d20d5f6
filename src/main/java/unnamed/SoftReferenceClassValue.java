/*
 * Gives each class, on its first lookup, its own holder whose soft reference starts out empty.
 */
package unnamed;

import java.lang.ref.SoftReference;

public final class SoftReferenceClassValue extends ClassValue {
    @Override
    public final Object computeValue(Class type) {
        SoftRefHolder holder = new SoftRefHolder();
        holder.reference = new SoftReference<>(null);
        return holder;
    }
}
