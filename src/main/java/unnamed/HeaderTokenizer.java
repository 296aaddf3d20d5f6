/*
 * Scans a header string one character at a time to pick out a single token. The caller feeds each
 * char and its position to consumeChar until it returns false, then calls consumeToken with the
 * end position and the full string to cut out the token. start, end, inToken, atStart and complete
 * carry the state between these calls. The static tables hold the header separator characters.
 */
package unnamed;

import java.util.BitSet;

public final class HeaderTokenizer {
    public int end;
    public boolean inToken;
    public int start;
    public final BitSet separators;
    public boolean atStart;
    public boolean complete;
    public String value;
    public static final BitSet specials = new BitSet(128);
    public static final BitSet quotedSpecials = new BitSet(128);

    static {
        char[] specialChars = {'(', ')', '<', '>', '@', ',', ';', ':', '\\', '\"', '/', '[', ']', '?', '=', '{', '}'};
        for (int i = 0; i < 17; i++) {
            specials.set(specialChars[i]);
        }
        char[] quotedChars = {'\"', ',', ';', '\\'};
        for (int i2 = 0; i2 < 4; i2++) {
            quotedSpecials.set(quotedChars[i2]);
        }
    }

    public HeaderTokenizer(BitSet separators) {
        this.separators = separators;
        this.start = 0;
        this.atStart = true;
        this.inToken = false;
        this.complete = false;
        this.value = null;
    }

    /**
     * Spaces and tabs are accepted but close an open token. Control chars, non-ASCII and separator
     * chars stop the scan. A token char after a completed token also returns false, so for "ab c"
     * the scan stops at c with start 0 and end 2.
     */
    public final boolean consumeChar(char c, int i) {
        if (c == ' ' || c == '\t') {
            if (this.inToken) {
                this.end = i;
                this.inToken = false;
                this.complete = true;
            }
            return true;
        } else if (c <= ' ' || c >= 127 || this.separators.get(c)) {
            return false;
        } else {
            if (this.atStart) {
                this.start = i;
                this.inToken = true;
                this.atStart = false;
            }
            return !this.complete;
        }
    }

    /**
     * Closes a token still open at the end: for "ab" fully fed, end 2 gives value "ab". Returns
     * false and leaves value null when no token char was seen.
     */
    public final boolean consumeToken(int end, String str) {
        if (this.inToken) {
            this.end = end;
            this.inToken = false;
            this.complete = true;
        }
        if (this.complete) {
            this.value = str.substring(this.start, this.end);
            return true;
        }
        return false;
    }
}
