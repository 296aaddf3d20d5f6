/*
 * A concrete builder for a lite protobuf message from the Tink-shaded protobuf runtime. It exposes
 * the base class's default instance, and clone returns the base's builder copy.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;

public final class ProtoMessageWrapper extends MessageBuilderBase implements ProtoMessageOrBuilder {
   public ProtoMessageWrapper(GeneratedMessageLite defaultInstance) {
      super(defaultInstance);
   }

   @Override
   public final GeneratedMessageLite getDefaultInstanceForType() {
      return defaultInstance;
   }

   @Override
   public final Object clone() {
      return cloneBuilder();
   }
}
