/*
 * ToIntFunction whose mode picks the conversion: unboxing an Integer, or handing a class-file
 * entry or a String to static helpers in Apache Commons Compress pack200 code.
 */
package unnamed;

import java.util.function.ToIntFunction;

import org.apache.commons.compress.harmony.pack200.MetadataBandGroup;
import org.apache.commons.compress.harmony.unpack200.bytecode.ClassConstantPool;
import org.apache.commons.compress.harmony.unpack200.bytecode.ClassFileEntry;

public final class IntConverter implements ToIntFunction {
    public final int mode;

    public IntConverter(int i) {
        this.mode = i;
    }

    @Override // java.util.function.ToIntFunction
    public final int applyAsInt(Object obj) {
        switch (this.mode) {
            case 0:
                // A null argument makes intValue throw NullPointerException, and a non-Integer
                // throws ClassCastException.
                return ((Integer) obj).intValue();
            case 1:
                return ClassConstantPool.a((ClassFileEntry) obj);
            // Every mode other than 0 and 1 expects a String.
            default:
                return MetadataBandGroup.h((String) obj);
        }
    }
}
