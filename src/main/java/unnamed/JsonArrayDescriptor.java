/*
 * Describes the serial shape of a JSON array. It is a non-nullable, non-inline descriptor named
 * after the kotlinx JsonArray type that reports one element slot. It forwards element index and
 * descriptor lookups to a delegate built from the JSON element serializer's descriptor. One shared
 * INSTANCE is created when the class loads.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

public final class JsonArrayDescriptor implements SerialDescriptor {
   public static final JsonArrayDescriptor INSTANCE = new JsonArrayDescriptor();
   public static final String serialName;
   public final z8 delegate;

   static {
      serialName = "kotlinx.serialization.json.JsonArray";
   }

   public JsonArrayDescriptor() {
      JsonElementSerializer elementSerializer = JsonElementSerializer.INSTANCE;
      // Construction fails with NullPointerException if the element serializer returns a null
      // descriptor.
      this.delegate = new z8(Objects.requireNonNull(elementSerializer.getDescriptor()), 1);
   }

   @Override
   public final boolean isNullable() {
      return false;
   }

   @Override
   public final int getElementIndex(String name) {
      return this.delegate.getElementIndex(name);
   }

   @Override
   public final SerialDescriptor getElementDescriptor(int index) {
      return this.delegate.getElementDescriptor(index);
   }

   @Override
   public final int getElementsCount() {
      // Fixed at 1 whatever the real array length; element names are only the index as text, so
      // index 3 gives "3".
      return 1;
   }

   @Override
   public final String getElementName(int index) {
      return String.valueOf(index);
   }

   @Override
   public final List getElementAnnotations(int index) {
      this.delegate.getElementAnnotations(index);
      return nt.a;
   }

   @Override
   public final List getAnnotations() {
      return nt.a;
   }

   @Override
   public final SerialKind getKind() {
      return zb1.i;
   }

   @Override
   public final String getSerialName() {
      return serialName;
   }

   @Override
   public final boolean isElementOptional(int index) {
      this.delegate.isElementOptional(index);
      return false;
   }

   @Override
   public final boolean isInline() {
      return false;
   }
}
