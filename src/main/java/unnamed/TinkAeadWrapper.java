/*
 * An AEAD over a whole keyset. Encryption always uses the primary key and puts that key's output
 * prefix in front of the ciphertext. Decryption first tries every key whose prefix matches the
 * first five ciphertext bytes, then every key with no prefix. It returns the first plaintext that
 * any key produces. Both monitor fields are fixed to the do-nothing logger in the constructor.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public final class TinkAeadWrapper implements AeadPrimitive {
   public final KeyedPrimitives primitiveSet;
   public final ContextKey encryptMonitor;
   public final ContextKey decryptMonitor;

   public TinkAeadWrapper(KeyedPrimitives primitives) {
      this.encryptMonitor = MonitoringSupport.DO_NOTHING_LOGGER;
      this.decryptMonitor = MonitoringSupport.DO_NOTHING_LOGGER;
      this.primitiveSet = primitives;
      // Monitoring lookup is skipped for keysets without annotations.
      if (!((AnnotationSet)primitives.annotations).entries.isEmpty()) {
         KeysetMonitor registered = (KeysetMonitor)MonitorRegistry.GLOBAL.clientRef.get();
         // When no global client is registered, the default client is used.
         KeysetMonitor client = registered == null ? MonitorRegistry.DEFAULT_CLIENT : registered;
         MonitoringSupport.keysetInfo(primitives);
         client.getClass();
      }

   }

   @Override
   public final byte[] decrypt(byte[] ciphertext, byte[] associatedData) {
      ContextKey monitor = this.decryptMonitor;
      KeyedPrimitives primitives = this.primitiveSet;
      // A ciphertext of five bytes or fewer cannot hold a prefix and a payload, so it goes
      // straight to the raw-key loop.
      if (ciphertext.length > 5) {
         byte[] prefix = Arrays.copyOf(ciphertext, 5);
         // For a 20-byte input, the prefix is bytes 0 to 4 and the payload is bytes 5 to 19 (15
         // bytes). Only the payload reaches the matching primitives.
         byte[] payload = Arrays.copyOfRange(ciphertext, 5, ciphertext.length);
         // Several keys can share a prefix, so every entry in the returned list is tried in order.
         Iterator entries = ((List)primitives.getPrimitive(prefix)).iterator();

         while(entries.hasNext()) {
            PrimitiveEntry entry = (PrimitiveEntry)entries.next();

            try {
               AeadPrimitive primitive = (AeadPrimitive)entry.primitive;
               byte[] plaintext = primitive.decrypt(payload, associatedData);
               monitor.getClass();
               return plaintext;
            } catch (GeneralSecurityException e) {
               Logger logger = AeadWrapperSupport.logger;
               String reason = String.valueOf(e);
               logger.info("ciphertext prefix matches a key, but cannot decrypt: " + reason);
            }
         }
      }

      // Fall back to keys that have no output prefix.
      Iterator rawEntries = ((List)primitives.getPrimitive(OutputPrefixes.EMPTY)).iterator();

      // Raw keys get the whole ciphertext, first five bytes included, because they add no prefix.
      // Failures here are dropped without logging.
      while(rawEntries.hasNext()) {
         PrimitiveEntry entry = (PrimitiveEntry)rawEntries.next();

         try {
            AeadPrimitive primitive = (AeadPrimitive)entry.primitive;
            byte[] plaintext = primitive.decrypt(ciphertext, associatedData);
            monitor.getClass();
            return plaintext;
         } catch (GeneralSecurityException e) {
         }
      }

      monitor.getClass();
      // Reached only when every prefixed and raw candidate failed, or when there were none.
      CompositeCallbacks.throwSecurityException("decryption failed");
      return null;
   }

   @Override
   public final byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
      ContextKey monitor = this.encryptMonitor;
      PrimitiveEntry primary = (PrimitiveEntry)this.primitiveSet.primary;

      byte[] result;
      try {
         byte[] prefix = primary.outputPrefix;
         // A null prefix stays null and is handed to concat as it is.
         if (prefix == null) {
            prefix = null;
         } else {
            // The prefix is copied, so the key's stored array is not the one passed to concat.
            prefix = Arrays.copyOf(prefix, prefix.length);
         }

         // The output is the prefix followed by the primitive's ciphertext. This is the layout
         // decrypt splits at byte 5.
         result = LogHelper.concat(prefix, ((AeadPrimitive)primary.primitive).encrypt(plaintext, associatedData));
      } catch (GeneralSecurityException e) {
         monitor.getClass();
         throw e;
      }

      int keyId = primary.keyId;
      int length = plaintext.length;
      monitor.getClass();
      return result;
   }
}
