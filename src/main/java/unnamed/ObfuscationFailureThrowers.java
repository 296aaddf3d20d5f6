/*
 * Bundles several single-method interface implementations and a set of exception helpers in one
 * class. The kind field, set at construction, chooses which Gson object-constructor factory
 * construct() calls; every other interface method ignores kind. d parses a Tink ChaCha20Poly1305
 * key template into parameters. Each static throw helper builds a message from its arguments and
 * always throws, so a call to one never returns normally.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheKeyFactory;
import androidx.media3.exoplayer.source.chunk.BundledChunkExtractor;
import androidx.media3.exoplayer.upstream.CmcdConfiguration;

import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.jcraft.jsch.SftpException;
import com.nimbusds.jose.shaded.gson.JsonIOException;
import com.nimbusds.jose.shaded.gson.internal.ConstructorConstructor;
import com.nimbusds.jose.shaded.gson.internal.ObjectConstructor;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.List;

import org.apache.commons.io.output.AbstractByteArrayOutputStream;

public final class ObfuscationFailureThrowers implements BundledChunkExtractor.ManifestFormatMerger, AbstractByteArrayOutputStream.InputStreamConstructor, CacheKeyFactory, hh0, CmcdConfiguration.Factory, ComponentRegistrarProcessor, ObjectConstructor, com.google.gson.internal.ObjectConstructor {
   /**
    * Read only by construct(); values 22 to 28 pick a specific factory and every other value uses
    * the default branch.
    */
   public final int kind;

   @Override
   public InputStream construct(byte[] content, int offset, int length) {
      // Wraps the given slice without copying: the stream reads length bytes of content, starting
      // at offset.
      return new ByteArrayInputStream(content, offset, length);
   }

   public ObfuscationFailureThrowers(int i) {
      this.kind = i;
   }

   // The static helpers below build a message and throw it.
   public static void throwInvalidReadResult(int result, Object source) {
      // Embeds the stream's toString and the bad count, so a result of -5 gives "...returned
      // invalid result: -5" plus the fixed suffix.
      String msg = source + "#read(byte[]) returned invalid result: " + result + "\nThe InputStream implementation is buggy.";
      throw new IllegalStateException(msg);
   }

   public static void throwRewriteArrayOverflow(int size, Object key, Object value) {
      // key, value and size are joined with no separators, so key "a", value "b" and size 3 give
      // "Trying to rewrite ab3 but...".
      throw new Error("Trying to rewrite " + key + value + size + " but this won't fit in the " + "rewrite array");
   }

   public static void throwIllegalArgumentWithChar(int code, String prefix, Object first, Object second, Object third) {
      StringBuilder message = new StringBuilder(prefix);
      message.append(first);
      message.append(second);
      message.append(third);
      // code is appended as a char, not as a number, so 65 adds the letter A.
      message.append((char)code);
      throw new IllegalArgumentException(message.toString());
   }

   public static void throwNewlineNotFound(long limit, Object content) throws EOFException {
      // The message contains a literal backslash followed by n, not a line break, and ends with an
      // ellipsis character.
      String msg = "\\n not found: limit=" + limit + " content=" + content + '…';
      throw new EOFException(msg);
   }

   public static void throwIOException(Object e) throws IOException {
      throw new IOException(e.toString());
   }

   public static void throwRewriteError(Object o, Object k) {
      throw new Error("Trying to rewrite " + o + k);
   }

   public static void throwAssertionError(Object count, String prefix) {
      String msg = new StringBuilder(prefix).append(count).toString();
      throw new AssertionError(msg);
   }

   public static void throwIllegalArgumentWithRange(Object value, String prefix, int end, int as) {
      // Order is prefix, end, value, then as, with no separators, so the two ints bracket the
      // value in the text.
      String msg = new StringBuilder(prefix).append(end).append(value).append(as).toString();
      throw new IllegalArgumentException(msg);
   }

   public static void throwIllegalArgumentFromBuilder(Object value, StringBuilder builder) {
      // Changes the caller's builder before throwing, so its contents stay altered even though the
      // call never returns.
      builder.append(value);
      String msg = builder.toString();
      throw new IllegalArgumentException(msg);
   }

   public static void throwIOExceptionWithParts(String prefix, Object first, Object second) throws IOException {
      StringBuilder msg = new StringBuilder(prefix);
      msg.append(first);
      msg.append(second);
      throw new IOException(msg.toString());
   }

   public static void throwIllegalArgumentWithParts(String prefix, Object first, Object second, Object third) {
      StringBuilder msg = new StringBuilder(prefix);
      msg.append(first);
      msg.append(second);
      msg.append(third);
      throw new IllegalArgumentException(msg.toString());
   }

   public static void throwSftpFailure(Throwable e) throws SftpException {
      throw new SftpException(4, "", e);
   }

   public static void throwIllegalArgumentConcat(Object first, Object second) {
      // String.valueOf turns a null first argument into "null" instead of throwing; a null second
      // argument also becomes "null".
      String exceptionMessage = String.valueOf(first) + second;
      throw new IllegalArgumentException(exceptionMessage);
   }

   public static void throwJoseJsonIOException(Object e, String prefix) {
      // e.toString() is called directly, so a null e raises NullPointerException before any
      // JsonIOException is built.
      throw new JsonIOException(new StringBuilder(prefix).append((Object)e.toString()).toString());
   }

   public static void throwIllegalStateWithRange(Object position, String prefix, int end, int as) {
      String msg = new StringBuilder(prefix).append(end).append(position).append(as).toString();
      throw new IllegalStateException(msg);
   }

   public static void throwGsonJsonIOException(Object value, String prefix) {
      // Same message rule as the JOSE helper above, but throws Gson's own JsonIOException type.
      throw new com.google.gson.JsonIOException(new StringBuilder(prefix).append((Object)value.toString()).toString());
   }

   @Override
   public String buildCacheKey(DataSpec dataSpec) {
      return CacheKeyFactory.b(dataSpec);
   }

   @Override
   public Object construct() {
      // Cases 22, 23, 24, 26 and 28 use the JOSE-shaded Gson factory; 25, 27 and the default use
      // the unshaded Gson one.
      switch (this.kind) {
         case 22:
            return ConstructorConstructor.k();
         case 23:
            return ConstructorConstructor.s();
         case 24:
            return ConstructorConstructor.q();
         case 25:
            return com.google.gson.internal.ConstructorConstructor.p();
         case 26:
            return ConstructorConstructor.o();
         case 27:
            return com.google.gson.internal.ConstructorConstructor.c();
         case 28:
            return ConstructorConstructor.h();
         default:
            return com.google.gson.internal.ConstructorConstructor.j();
      }
   }

   @Override
   public CmcdConfiguration createCmcdConfiguration(MediaItem mediaItem) {
      return CmcdConfiguration.Factory.a(mediaItem);
   }

   @Override
   public go d(l11 keyTemplate) throws GeneralSecurityException {
      // Any template whose type URL differs from the ChaCha20Poly1305 key URL is rejected; if g.t
      // returns, the method returns null.
      if (!((String)keyTemplate.a).equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
         g.t("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
         return null;
      } else {
         try {
            // Parses the serialized key bytes; a protobuf parse failure is caught below and, once
            // fy.H returns, yields null.
            uf key = uf.A((de)keyTemplate.c, jv.a());
            // Only key version 0 passes; any other version throws GeneralSecurityException.
            if (key.y() != 0) {
               throw new GeneralSecurityException("Only version 0 keys are accepted");
            } else {
               mw0 outputPrefixType = (mw0)keyTemplate.e;
               f4 variant;
               // Maps the output prefix type by ordinal: ordinals 2 and 4 both give f4.q, while
               // ordinal 0 or anything above 4 throws with the enum's proto number.
               switch (outputPrefixType.ordinal()) {
                  case 1:
                     variant = f4.p;
                     break;
                  case 2:
                     variant = f4.q;
                     break;
                  case 3:
                     variant = f4.r;
                     break;
                  case 4:
                     variant = f4.q;
                     break;
                  default:
                     throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.getNumber());
               }

               byte[] keyValue = key.x().h();
               // Result combines the chosen variant, the raw key bytes and the template's Integer
               // field f.
               return vf.W(variant, new o7(ee.a(keyValue), 23), (Integer)keyTemplate.f);
            }
         } catch (InvalidProtocolBufferException e) {
            fy.H("Parsing ChaCha20Poly1305Key failed");
            return null;
         }
      }
   }

   @Override
   public Format merge(Format manifestFormat, Format sampleFormat) {
      return BundledChunkExtractor.ManifestFormatMerger.c(manifestFormat, sampleFormat);
   }

   @Override
   public List processRegistrar(ComponentRegistrar component) {
      // Returns the registrar's components as they are, with no filtering.
      return component.getComponents();
   }
}
