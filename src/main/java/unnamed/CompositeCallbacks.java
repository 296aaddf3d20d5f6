/*
 * Bundles many single-method callback interfaces into one class, together with static helpers that
 * build a message and throw an exception. The int kind is read only by extract and get to pick a
 * branch; every other callback ignores it and passes its argument to one fixed library method.
 * parseKey holds the real logic: it checks a key record's type URL, decodes the HMAC key proto,
 * accepts only version 0, and assembles the parameters and key bytes into a key object. Checked
 * exceptions raised by the helpers can leave undeclared through sneakyThrow.
 */
package unnamed;

import android.content.Context;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapFactory;
import com.bumptech.glide.util.GlideSuppliers;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.tordaro.SmartFileManager.cloud.GoogleDriveService;
import com.unity3d.ads.adplayer.FullScreenWebViewDisplay;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.function.IOPredicate;
import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.IOUnaryOperator;
import org.apache.commons.net.imap.IMAP;
import org.bouncycastle.crypto.InvalidCipherTextException;

public final class CompositeCallbacks implements LibraryVersionComponent.VersionExtractor, ExoMediaDrm.Provider, ActivityResultCallback, GlideSuppliers.GlideSupplier, OnCompleteListener, PrimitiveFactory, KeyParser, IMAP.IMAPChunkListener, IOPredicate, IOUnaryOperator, IOSupplier {
    /**
     * Selector read only by extract (0 versus any other value) and get (7 versus any other value);
     * the remaining callbacks act the same for every value.
     */
    public final int kind;

    public CompositeCallbacks(int i) {
        this.kind = i;
    }

    /**
     * The message is msg followed by the four objects' string forms with no separators, e.g. ("bad
     * ", 1, "x", null, 2) gives "bad 1xnullnull2"... with null appended as the text "null", so
     * ("bad ", 1, "x", null, 2) reads "bad 1xnull2".
     */
    public static void throwIllegalArgument(String msg, Object o1, Object o2, Object o3, Object o4) {
        throw new IllegalArgumentException(new StringBuilder(msg).append(o1).append(o2).append(o3).append(o4).toString());
    }

    /**
     * Wraps cause in an unchecked RuntimeException whose message is msg followed by o's string
     * form.
     */
    public static void throwRuntime(String msg, Object o, Throwable cause) {
        String message = new StringBuilder(msg).append(o).toString();
        throw new RuntimeException(message, cause);
    }

    /**
     * The text comes from String.format, so a format that needs more arguments than args supplies
     * throws an IllegalFormatException before the index exception is ever built.
     */
    public static void throwFormattedIndexError(String format, Object[] args) {
        String message = String.format(format, args);
        throw new ArrayIndexOutOfBoundsException(message);
    }

    public static void throwUnchecked(Throwable cause) {
        throw new RuntimeException(cause);
    }

    public static void throwIndexOutOfBounds() {
        throw new IndexOutOfBoundsException();
    }

    /**
     * code is appended after msg, e.g. (5, "code ") yields the message "code 5".
     */
    public static void throwIoError(int code, String msg) throws IOException {
        String message = new StringBuilder(msg).append(code).toString();
        throw new IOException(message);
    }

    /**
     * The message always ends with a period: key "k" and msg "Bad key " give "Bad key k.".
     */
    public static void throwInvalidKey(Object key, String msg) throws InvalidKeySpecException {
        throw new InvalidKeySpecException(new StringBuilder(msg).append(key).append((Object) ".").toString());
    }

    /**
     * The checked GeneralSecurityException is thrown and caught locally, then rethrown through
     * sneakyThrow, so callers need no throws clause yet still receive a GeneralSecurityException.
     */
    public static void throwSecurityException(String msg) {
        try {
            throw new GeneralSecurityException(msg);
        } catch (Throwable t) {
            // sneakyThrow never returns normally; the throw keyword only satisfies the compiler's
            // flow analysis.
            throw sneakyThrow(t);
        }
    }

    public static void throwInvalidAlgorithmParameter(Object param, String msg) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException(new StringBuilder(msg).append(param).toString());
    }

    public static void throwInvalidCipherText(String msg) throws InvalidCipherTextException {
        throw new InvalidCipherTextException(msg);
    }

    public static void throwIllegalState() {
        throw new IllegalStateException();
    }

    /**
     * ch is appended as a character rather than a number, after param; passing the int value of
     * 'Z' ends the message with Z.
     */
    public static void throwIllegalArgumentChar(int ch, Object param, String msg) {
        String message = new StringBuilder(msg).append(param).append((char) ch).toString();
        throw new IllegalArgumentException(message.toString());
    }

    /**
     * offset becomes the ParseException's error offset and is not part of the message text.
     */
    public static void throwParseException(int offset, String msg) throws ParseException {
        throw new ParseException(msg, offset);
    }

    /**
     * The caller's builder is changed in place, with index appended, before the exception is
     * thrown.
     */
    public static void throwIndexOutOfBoundsAt(int index, StringBuilder sb) {
        sb.append(index);
        String message = sb.toString();
        throw new IndexOutOfBoundsException(message);
    }

    public static void throwIllegalArgumentWith(Object param, String msg) {
        throw new IllegalArgumentException(new StringBuilder(msg).append(param).toString());
    }

    /**
     * Same local catch-and-rethrow as throwSecurityException, letting an IOException leave a
     * method that declares none.
     */
    public static void throwIoException(String msg) {
        try {
            throw new IOException(msg);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The double uses Java's default text form, so 0.5 prints "0.5" and 1 prints "1.0".
     */
    public static void throwIllegalArgumentDouble(String msg, double param) {
        throw new IllegalArgumentException(new StringBuilder(msg).append(param).toString());
    }

    public static void throwIllegalStateWith(String msg, Object o1, Object o2) {
        String message = new StringBuilder(msg).append(o1).append(o2).toString();
        throw new IllegalStateException(message);
    }

    /**
     * This and the other one-line callbacks below pass their argument straight to a fixed static
     * method and ignore kind.
     */
    @Override
    public ExoMediaDrm acquireExoMediaDrm(UUID uuid) {
        return FrameworkMediaDrm.b(uuid);
    }

    @Override
    public Object apply(Object obj) {
        return IOUnaryOperator.t(obj);
    }

    /**
     * The input is cast to HmacKeyHandle, so any other type throws ClassCastException; the new
     * MacPrimitive is returned only when BundleBuilder.isModeAvailable(2) is true.
     */
    @Override
    public Object createPrimitive(AbstractDataSource primitive) {
        HmacKeyHandle params = (HmacKeyHandle) primitive;
        MacPrimitive result = new MacPrimitive();
        if (BundleBuilder.isModeAvailable(2)) {
            return result;
        }
        // Otherwise the security exception escapes undeclared, and the return null after it is
        // never reached.
        throwSecurityException("Can not use HMAC in FIPS-mode, as BoringCrypto module is not available.");
        return null;
    }

    @Override
    public boolean chunkReceived(IMAP imap) {
        return IMAP.a(imap);
    }

    /**
     * keyData's first slot holds the type URL, third the serialized proto, fifth the output
     * prefix, and sixth an Integer copied into the built key.
     */
    @Override
    public AbstractDataSource parseKey(FieldBundle keyData) throws GeneralSecurityException {
        // A wrong URL is reported through InternalLogger and yields null rather than an exception.
        if (!((String) keyData.first).equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
            InternalLogger.report("Wrong type URL in call to HmacProtoSerialization.parseKey");
            return null;
        }
        try {
            HmacKeyProto proto = HmacKeyProto.parseFrom((ByteSequence) keyData.third, ExtensionRegistryHolder.getInstance());
            // The GeneralSecurityException thrown here is not one of the caught types, so it
            // reaches the caller unchanged.
            if (proto.getVersion() != 0) {
                throw new GeneralSecurityException("Only version 0 keys are accepted");
            }
            // Defaults are set first and then overwritten: second becomes the key length, third
            // the tag size, fourth the hash type, fifth the variant; a 32-byte key gives second =
            // 32.
            ValueHolder builder = new ValueHolder(2);
            builder.second = null;
            builder.third = null;
            builder.fourth = null;
            builder.fifth = KeyConstant.DEFAULT_VARIANT;
            builder.second = proto.getKeyValue().size();
            builder.third = proto.getParams().getTagSize();
            builder.fourth = HmacProtoConverter.toHashType(proto.getParams().getHash());
            builder.fifth = HmacProtoConverter.toVariant((OutputPrefixValue) keyData.fifth);
            HmacParams primitiveKey = builder.build();
            MultiBuilder entry = new MultiBuilder(8);
            entry.fourth = null;
            entry.second = null;
            entry.third = primitiveKey;
            byte[] keyBytes = proto.getKeyValue().toByteArray();
            entry.fourth = new MultiTypeHolder(Encoder.wrap(keyBytes), 23);
            entry.second = (Integer) keyData.sixth;
            return entry.build();
        } catch (InvalidProtocolBufferException | IllegalArgumentException ex) {
            throwSecurityException("Parsing HmacKey failed");
            return null;
        }
    }

    /**
     * The argument is cast to Context; kind 0 calls FirebaseCommonRegistrar.d, any other kind
     * FirebaseCommonRegistrar.a.
     */
    @Override
    public String extract(Object obj) {
        int kind = this.kind;
        Context context = (Context) obj;
        switch (kind) {
            case 0: return FirebaseCommonRegistrar.d(context);
            default: return FirebaseCommonRegistrar.a(context);
        }
    }

    @Override
    public Object get() {
        switch (this.kind) {
            case 7: return GlideBitmapFactory.GainmapDecoderWorkaroundStateCalculator.a();
            default: return IOUtils.a();
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        FullScreenWebViewDisplay.g((ActivityResult) obj);
    }

    @Override
    public void onComplete(Task task) {
        GoogleDriveService.logLogout(task);
    }

    /**
     * Returns true exactly for null, so as an IOPredicate it matches null elements.
     */
    @Override
    public boolean test(Object obj) {
        return Objects.isNull(obj);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}
