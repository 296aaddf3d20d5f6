/*
 * Renders a JSON-path string starting at $, built from parallel arrays of path elements and
 * indices, reading entries up to and including lastIndex.
 */
package unnamed;

public final class JsonPath {
  public Object[] elements;

  public int[] indices;

  public int lastIndex;

  public final String buildPath() {
    StringBuilder result = new StringBuilder("$");

    int i = 0;
    while (i < (this.lastIndex + 1)) {
      Object val = this.elements[i];

      // A LIST-kind descriptor adds [index] unless its index is -1. Any other descriptor adds
      // .name for a non-negative index, and any other non-marker key adds ['key']. For example, a
      // list at index 2 followed by an object at field 0 gives $[2]. followed by field 0's name.
      if (val instanceof ProtoTypeInfo) {
        if (IntCompare.areEqual(
                ((ProtoTypeInfo) val).getKind(), StructureKind.LIST)) {
          if (this.indices[i] != -1) {
            result.append("[");
            result.append(this.indices[i]);
            result.append("]");
          }
        } else {
          int idx = this.indices[i];
          if (idx >= 0) {
            result.append(".");
            result.append(((ProtoTypeInfo) val).getName(idx));
          }
        }
      } else if (val != ContextKey.MARKER) {
        result.append("['");
        result.append(val);
        result.append("']");
      }
      ++i;
    }

    return result.toString();
  }

  @Override
  public final String toString() {
    return this.buildPath();
  }
}
