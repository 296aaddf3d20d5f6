/*
 * A read-only description of a type and its children, where the per-child getters take an index
 * and indexOf maps a child name back to one.
 */
package unnamed;

import java.util.List;

public interface ProtoTypeInfo {
   int getChildCount();

   ProtoTypeInfo getChild(int index);

   String getName(int index);

   List getChildren(int index);

   int indexOf(String name);

   boolean isRepeated(int index);

   boolean isInline();

   boolean isNullable();

   DescriptorKind getKind();

   String getFqName();

   List getAnnotations();
}
