/*
 * Holds shared Charset constants resolved once at class initialization, plus two public volatile
 * slots that can be reassigned at run time.
 */
package unnamed;

import java.nio.charset.Charset;

public abstract class Charsets {
    public static volatile Charset customCharset;
    public static volatile Charset fallbackCharset;
    public static final Charset UTF_8;
    public static final Charset UTF_16BE;
    public static final Charset UTF_16LE;
    public static final Charset ISO_8859_1;

    static {
        UTF_8 = Charset.forName("UTF-8");
        // UTF-16 and US-ASCII are looked up but not stored, and forName throws during class
        // initialization if any name is unsupported.
        Charset.forName("UTF-16");
        UTF_16BE = Charset.forName("UTF-16BE");
        UTF_16LE = Charset.forName("UTF-16LE");
        Charset.forName("US-ASCII");
        ISO_8859_1 = Charset.forName("ISO-8859-1");
    }
}
