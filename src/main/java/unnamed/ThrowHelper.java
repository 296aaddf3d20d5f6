/*
 * Gathers static methods that build a message and then throw, next to instance methods that
 * implement six unrelated callback interfaces. In several builders the message order differs from
 * the parameter order. Only getInterpolation reads mode; the other interface methods behave the
 * same for every instance.
 */
package unnamed;

import android.text.Editable;

import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;
import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

import com.google.android.material.textfield.TextInputLayout;
import com.microsoft.identity.common.java.exception.ArgumentException;
import com.unity3d.services.core.webview.bridge.IInvocationCallbackInvoker;
import com.unity3d.services.core.webview.bridge.Invocation;
import com.unity3d.services.core.webview.bridge.SharedInstances;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.security.InvalidAlgorithmParameterException;

import jcifs.smb.SmbException;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.output.ThresholdingOutputStream;

/**
 * Shared exception-throwing helpers, plus small callback implementations selected by {@code mode}.
 */
public final class ThrowHelper
        implements
                IInvocationCallbackInvoker,
                ListenerSet.Event,
                TextInputLayout.LengthCounter,
                IOFunction,
                CharPredicate,
                Interpolator {
    /**
     * Fixed at construction; getInterpolation maps 19 to 24 to six distinct Transition helpers.
     */
    public final int mode;

    public ThrowHelper(int mode) {
        this.mode = mode;
    }

    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    /**
     * Message is prefix then value's string form, e.g. prefix "bad: " and 5 give "bad: 5".
     */
    public static void throwRuntime(Object value, String prefix) {
        throw new RuntimeException(new StringBuilder(prefix).append(value).toString());
    }

    /**
     * The text order is prefix, first, middle, second, so ("x", "size ", 3, 7) yields "size 3x7".
     */
    public static void throwIoExceptionWithValues(
            Object middle, String prefix, int first, int second) throws IOException {
        throw new IOException(
                new StringBuilder(prefix).append(first).append(middle).append(second)
                        .toString());
    }

    public static void throwSmbException(String message) throws SmbException {
        throw new SmbException(message);
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    /**
     * Message is prefix, value, suffix; 1.5f with prefix "scale " and suffix "!" gives "scale
     * 1.5!".
     */
    public static void throwFloatArgument(float value, String prefix, Object suffix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value)
                .append(suffix).toString());
    }

    /**
     * Subject "Op", count 2 and suffix " args." give "Op requires exactly 2 args.".
     */
    public static void throwRequiresExactly(int count, Object subject, Object suffix) {
        throw new IllegalArgumentException(subject + " requires exactly " + count
                + suffix);
    }

    /**
     * Always ends with a period, e.g. prefix "version " and 3 give "version 3."; the exception is
     * checked, so callers must handle or declare it.
     */
    public static void throwInvalidObject(int value, String prefix) throws InvalidObjectException {
        throw new InvalidObjectException(new StringBuilder(prefix).append(value)
                .append('.')
                .toString());
    }

    /**
     * The number comes after first and second in the text even though it is the first parameter:
     * prefix, first, second, number, suffix.
     */
    public static void throwIllegalArgumentWithValues(
            int number, String prefix, Object first, Object second,
            Object suffix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(first)
                .append(second)
                .append(number)
                .append(suffix)
                .toString());
    }

    public static void throwIllegalArgumentMixed(
            Object first, Object second, int third, Object fourth,
            int fifth) {
        // The leading empty string makes the whole expression string concatenation, so Object
        // operands can be joined and the two ints appear as decimal text.
        throw new IllegalArgumentException("" + first + second + third + fourth
                + fifth);
    }

    public static void throwIllegalState(Object value, String prefix) {
        throw new IllegalStateException(new StringBuilder(prefix).append(value)
                .toString());
    }

    /**
     * Same layout as the IOException variant: (" > ", "index ", 9, 4) gives "index 9 > 4".
     */
    public static void throwIndexOutOfBounds(
            Object middle, String prefix, int first, int second) {
        throw new IndexOutOfBoundsException(
                new StringBuilder(prefix).append(first).append(middle).append(second)
                        .toString());
    }

    public static void throwInvalidAlgorithmParameter(String message) {
        // Throws the checked exception without declaring it.
        try {
            throw new InvalidAlgorithmParameterException(message);
        } catch (Throwable thrown) {
            // rethrowUnchecked always throws, so this throw never runs; the caught exception
            // leaves as the original InvalidAlgorithmParameterException, not wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    public static void throwIllegalStateWithValues(
            String prefix, Object first, Object second, Object third) {
        throw new IllegalStateException(new StringBuilder(prefix).append(first)
                .append(second)
                .append(third)
                .toString());
    }

    public static void throwIllegalArgumentMany(
            String prefix,
            Object first,
            Object second,
            Object third,
            Object fourth,
            Object fifth) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(first)
                .append(second)
                .append(third)
                .append(fourth)
                .append(fifth)
                .toString());
    }

    /**
     * cause becomes the new exception's cause, so its stack trace stays attached.
     */
    public static void throwRuntimeWithCause(String prefix, Object value, Throwable cause) {
        throw new RuntimeException(new StringBuilder(prefix).append(value).toString(),
                cause);
    }

    public static void throwArgumentException(
            String operationName, String argumentName, String message) throws ArgumentException {
        throw new ArgumentException(operationName, argumentName, message);
    }

    public static void throwIoExceptionFormatted(String format, Object[] args)
            throws IOException {
        // String.format rules apply: a format that does not fit args throws an
        // IllegalFormatException instead of the IOException.
        throw new IOException(String.format(format, args));
    }

    @Override
    public Object apply(Object stream) {
        // Input must be a ThresholdingOutputStream, or ClassCastException is thrown.
        return ThresholdingOutputStream.a((ThresholdingOutputStream) stream);
    }

    @Override
    public int countLength(Editable text) {
        return TextInputLayout.c(text);
    }

    /**
     * Only '&' and '=' count as separators; any other char, including '?' or ';', returns false.
     */
    @Override
    public boolean isQuerySeparator(char c) {
        return c == '&' || c == '=';
    }

    @Override
    public float getInterpolation(float fraction) {
        switch (mode) {
            // Listed first but used only when no case fits, e.g. mode 0 or 25 reaches
            // Transition.b.
            default:
                return Transition.b(fraction);
            case 19:
                return Transition.a(fraction);
            case 20:
                return Transition.h(fraction);
            case 21:
                return Transition.f(fraction);
            case 22:
                return Transition.e(fraction);
            case 23:
                return Transition.c(fraction);
            case 24:
                return Transition.g(fraction);
        }
    }

    /**
     * Each listener passed in must be a Player.Listener, and it receives onRenderedFirstFrame.
     */
    @Override
    public void invoke(Object listener) {
        ((Player.Listener) listener).onRenderedFirstFrame();
    }

    @Override
    public void invokeCallback(Invocation invocation) {
        SharedInstances.a(invocation);
    }

    /**
     * The cast to T is erased at run time, so t is thrown as itself while callers see no checked
     * exception; the RuntimeException return type lets callers put throw before the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }
}
