/*
 * Static text builders for log and error messages. Most join a prefix with an exception, two put a
 * number between a prefix and a suffix, and the last few read or style Android text views. Many
 * methods are exact aliases that differ only in name or parameter order.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Message helpers for log and error text: each returns the given prefix followed by the
 * exception (its toString, class and message) or, for the "message" helpers, its getMessage().
 */
public final class ExceptionMessages {
    private ExceptionMessages() {
    }

    public static String appendMessage(Throwable e, StringBuilder prefix) {
        // A null message is appended as "null". The caller's builder is changed in place, so
        // reusing it repeats the earlier text.
        return prefix.append(e.getMessage()).toString();
    }

    public static String withMessage(Throwable e, StringBuilder prefix) {
        return prefix.append(e.getMessage()).toString();
    }

    public static String appendTo(Throwable e, StringBuilder prefix) {
        // Appending a Throwable uses its toString, normally the class name, then ": " and the
        // message when one exists.
        return prefix.append(e).toString();
    }

    public static String describe(Throwable e, StringBuilder prefix) {
        return prefix.append(e).toString();
    }

    public static String format(Throwable e, StringBuilder prefix) {
        return prefix.append(e).toString();
    }

    public static String l(Throwable e, StringBuilder prefix) {
        return prefix.append(e).toString();
    }

    public static String describe(Throwable e, String prefix) {
        // A null exception gives the prefix followed by "null" rather than throwing.
        return prefix + e;
    }

    public static String withPrefix(Throwable e, String prefix) {
        return prefix + e;
    }

    public static String describe(String prefix, Throwable e) {
        return prefix + e;
    }

    public static String format(String prefix, Throwable e) {
        return prefix + e;
    }

    public static String withMessage(String prefix, Throwable e) {
        return prefix + e;
    }

    public static String withCause(String prefix, Throwable e) {
        return prefix + e;
    }

    public static String withException(String prefix, Throwable e) {
        return prefix + e;
    }

    public static String prefixed(String prefix, Throwable e) {
        return prefix + e;
    }

    public static String m(String prefix, Throwable e) {
        return prefix + e;
    }

    public static String concat(Object first, Object second) {
        // String.valueOf turns a null first argument into "null" instead of throwing.
        return String.valueOf(first) + second;
    }

    public static String join(String... parts) {
        // Parts are joined with no separator, e.g. join("a", "b") gives "ab".
        return String.join("", parts);
    }

    /** e.g. f(50, "updateProgress(): ", "%") gives "updateProgress(): 50%". */
    public static String f(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String formatWarning(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** The trimmed text of an input field. */
    public static String h(EditText editText) {
        // Leading and trailing whitespace are removed, so input of only spaces gives an empty
        // string.
        return editText.getText().toString().trim();
    }

    public static String textOf(EditText editText) {
        return editText.getText().toString().trim();
    }

    /** Sets the text colour from a colour resource and the typeface style (e.g. Typeface.BOLD). */
    public static void s(Context context, int colorRes, TextView textView, Typeface typeface, int style) {
        // ContextCompat.getColor resolves the resource id to a colour int; an unknown id throws.
        textView.setTextColor(ContextCompat.getColor(context, colorRes));
        textView.setTypeface(typeface, style);
    }

    public static void setTextColorAndStyle(Context context, int colorRes, TextView textView, Typeface typeface, int style) {
        // Delegates to s, so both set the colour before the typeface.
        s(context, colorRes, textView, typeface, style);
    }
}
