/*
 * List-like type whose reported name is the element type's fully qualified name followed by the
 * suffix "Array".
 */
package unnamed;

public final class ArrayNameType extends ListLikeType {
    public final String arrayName;

    public ArrayNameType(ProtoTypeInfo protoTypeInfo) {
        super(protoTypeInfo);
        this.arrayName = protoTypeInfo.getFqName() + "Array";
    }

    @Override
    public final String getName() {
        return this.arrayName;
    }
}
