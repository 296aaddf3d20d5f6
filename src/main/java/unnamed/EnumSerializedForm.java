/*
 * Serialized form of an enum entry list that records only the enum class; readResolve rebuilds an
 * EnumEntryList from the class's current constants.
 */
package unnamed;

import java.io.Serializable;

public final class EnumSerializedForm implements Serializable {
    private static final long serialVersionUID = 0L;
    public final Class enumType;

    public EnumSerializedForm(Enum[] entries) {
        // The array's component type is the enum class, so a Color[] argument stores Color.
        Class componentType = entries.getClass().getComponentType();
        if (componentType == null) {
            throw new NullPointerException();
        }
        this.enumType = componentType;
    }

    private final Object readResolve() {
        Object[] enumConstants = this.enumType.getEnumConstants();
        return new EnumEntryList((Enum[]) enumConstants);
    }
}
