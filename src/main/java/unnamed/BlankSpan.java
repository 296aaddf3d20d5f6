/*
 * A span whose toString is always "BlankSpan", with one shared BLANK instance over
 * SpanContextInfo.INVALID.
 */
package unnamed;

public final class BlankSpan extends SpanBase {
    public static final BlankSpan BLANK = new BlankSpan(SpanContextInfo.INVALID);

    @Override
    public final String toString() {
        return "BlankSpan";
    }

    public BlankSpan(SpanContextInfo context) {
        super(context);
    }
}
