/*
 * Static helpers that each build an exception message and throw, letting callers raise protocol,
 * argument, state, I/O and remote errors in one call; none of them returns normally. Most messages
 * are a prefix followed by values appended with no separator. The one instance method meets the
 * implemented interface by passing its event to a static b method elsewhere and returning that
 * result.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzflf;
import com.google.android.gms.internal.ads.zzies;
import com.google.android.gms.internal.ads.zziet;
import com.google.android.gms.internal.measurement.zzaeg;
import com.google.android.gms.internal.measurement.zzaeh;

import java.io.IOException;

import javax.net.ssl.SSLPeerUnverifiedException;

import jcifs.dcerpc.ndr.NdrException;

public final class ProtoThrowHelper implements com.mbridge.msdk.tracker.f {
    public static void throwInvalidWireType() throws zzaeg {
        throw new zzaeg("Protocol message tag had invalid wire type.");
    }

    /**
     * prefixLength only sets the StringBuilder's starting capacity and never reaches the message;
     * a negative value makes the constructor throw NegativeArraySizeException before the intended
     * exception.
     */
    public static void throwNegativeSize(int prefixLength, int size) {
        StringBuilder errorMsg = new StringBuilder(prefixLength).append((Object)"serialized size must be non-negative, was ").append(size);
        throw new IllegalStateException(errorMsg.toString());
    }

    /**
     * Same capacity rule as throwNegativeSize; fieldValue goes through append(Object), so a null
     * value prints as null.
     */
    public static void throwNullSubfieldWithValue(int prefixLength, int subfieldNumber, Object fieldValue) {
        StringBuilder errorMsg = new StringBuilder(prefixLength).append((Object)"Source subfield ").append(subfieldNumber).append((Object)" is present but null: ").append(fieldValue);
        throw new IllegalStateException(errorMsg.toString());
    }

    /**
     * Unlike throwNullSubfieldWithValue, this calls fieldValue.toString(), so a null fieldValue
     * throws NullPointerException instead of IllegalStateException.
     */
    public static void throwNullSubfield(int subfieldNumber, Object fieldValue) {
        throw new IllegalStateException(new StringBuilder("Source subfield ").append(subfieldNumber).append(" is present but null: ").append(fieldValue.toString()).toString());
    }

    /**
     * The int is cast to char, keeping only its low 16 bits; 65 appends A.
     */
    public static void throwIllegalCharArgument(int charCode, String baseString) {
        throw new IllegalArgumentException(new StringBuilder(baseString).append((char)charCode).toString());
    }

    /**
     * Appends to the caller's builder, so that builder still holds the argument after the throw.
     */
    public static void throwIllegalArgumentWithBuilder(int argument, StringBuilder messageBuilder) {
        messageBuilder.append(argument);
        throw new IllegalArgumentException(messageBuilder.toString());
    }
    public static void throwUnverifiedPeer(Object securityInfo, String basePrincipal) throws SSLPeerUnverifiedException {
        throw new SSLPeerUnverifiedException(new StringBuilder(basePrincipal).append(securityInfo).toString());
    }

    public static void throwIllegalStateWithBuilder(Object argument, StringBuilder messageBuilder) {
        messageBuilder.append(argument);
        throw new IllegalStateException(messageBuilder.toString());
    }

    public static void throwNullPointer(String errorMessage) {
        throw new NullPointerException(errorMessage);
    }

    /**
     * The three values are joined with no separators, so base with 1, 2 and 3 gives base123.
     */
    public static void throwIllegalStateWithValues(String baseMessage, Object val1, Object val2, Object val3) {
        throw new IllegalStateException(new StringBuilder(baseMessage).append(val1).append(val2).append(val3).toString());
    }

    /**
     * Joins values the same way as throwIllegalStateWithValues and passes cause on as the
     * IOException's cause.
     */
    public static void throwIoExceptionWithValues(String prefix, Object val1, Object val2, Object val3, Throwable cause) throws IOException {
        String fullMessage = new StringBuilder(prefix).append(val1).append(val2).append(val3).toString();
        throw new IOException(fullMessage, cause);
    }

    public static void throwWrapped(Throwable realError) throws zzflf {
        throw new zzflf(realError);
    }

    public static void throwRemoteException() throws RemoteException {
        throw new RemoteException();
    }

    /**
     * String concatenation runs left to right, so the two ints are written side by side rather
     * than summed: 3 and 4 give Length too large: 34.
     */
    public static void throwLengthTooLarge(int prefixLength, int suffixLength) {
        throw new IllegalArgumentException("Length too large: " + prefixLength + suffixLength);
    }

    public static void throwIllegalStateAt(int identifier, String template) {
        throw new IllegalStateException(new StringBuilder(template).append(identifier).toString());
    }

    public static void throwIllegalArgumentWith(Object token, String template) {
        throw new IllegalArgumentException(new StringBuilder(template).append(token).toString());
    }

    public static void throwIndexOutOfBounds(String errorMessage) {
        throw new IndexOutOfBoundsException(errorMessage);
    }

    public static void throwRuntimeWithValues(String baseMessage, Object val1, Object val2, Object val3, Throwable cause) {
        String fullDescription = new StringBuilder(baseMessage).append(val1).append(val2).append(val3).toString();
        throw new RuntimeException(fullDescription, cause);
    }

    /**
     * Same message as throwInvalidWireType, but thrown as a different checked exception type.
     */
    public static void throwInvalidWireTypeLite() throws zzies {
        throw new zzies("Protocol message tag had invalid wire type.");
    }

    public static void throwNdrFailure(String errorMessage) throws NdrException {
        throw new NdrException(errorMessage);
    }

    public static void throwInvalidArgumentLite(String errorMessage) throws zziet {
        throw new zziet(errorMessage);
    }

    public static void throwInvalidTagLite(String errorMessage) throws zzaeh {
        throw new zzaeh(errorMessage);
    }

    /**
     * Returns whatever the static b method returns for eventData.
     */
    @Override
    public boolean a(com.mbridge.msdk.tracker.e eventData) {
        return com.mbridge.msdk.config.component.common.metrics.a.b(eventData);
    }
}
