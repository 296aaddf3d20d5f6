/*
 * Writes values as text into a shared GrowableCharBuffer: integer types become decimal digits via
 * String.valueOf, writeChar appends one raw char, and writeString adds a double-quoted string
 * escaped by JsonEscapeTable. Each write reserves room with ensureCapacity before touching the
 * array, then moves the buffer's size past what it wrote. The enabled flag starts true and is
 * switched by disable, pause and enable.
 */
package unnamed;

public class JsonWriter {
    public final GrowableCharBuffer buffer;
    public boolean enabled;

    public JsonWriter(GrowableCharBuffer growableCharBuffer) {
        this.buffer = growableCharBuffer;
        this.enabled = true;
    }

    public void disable() {
        this.enabled = false;
    }

    public void enable() {
        this.enabled = true;
    }

    public void pause() {
        this.enabled = false;
    }

    public void writeByte(byte b) {
        // Widening to long keeps the sign and digits, so byte -5 appends "-5".
        this.buffer.append(String.valueOf((long) b));
    }

    public final void writeChar(char c) {
        GrowableCharBuffer growableCharBuffer = this.buffer;
        // One slot is reserved at the current size; the char is stored there and size grows by
        // one.
        growableCharBuffer.ensureCapacity(growableCharBuffer.size, 1);
        char[] chars = (char[]) growableCharBuffer.array;
        int index = growableCharBuffer.size;
        growableCharBuffer.size = index + 1;
        chars[index] = c;
    }

    public void writeInt(int i) {
        this.buffer.append(String.valueOf((long) i));
    }

    public void writeLong(long j) {
        this.buffer.append(String.valueOf(j));
    }

    public void writeShort(short s) {
        this.buffer.append(String.valueOf((long) s));
    }

    public void writeString(String str) {
        // Room for the raw text plus both quotes; escaping may need more, which the slow path
        // reserves piece by piece.
        int required = str.length() + 2;
        GrowableCharBuffer growableCharBuffer = this.buffer;
        growableCharBuffer.ensureCapacity(growableCharBuffer.size, required);
        char[] chars = (char[]) growableCharBuffer.array;
        int start = growableCharBuffer.size;
        int contentStart = start + 1;
        chars[start] = '\"';
        int strLength = str.length();
        str.getChars(0, strLength, chars, contentStart);
        // For "ab" written at size 0: the quote goes at 0, a and b at 1 and 2, contentEnd is 3,
        // the closing quote lands at 3 and size becomes 4.
        int contentEnd = strLength + contentStart;
        // Copy the string as is; from the first character that needs escaping, rewrite the rest escaped
        for (int pos = contentStart; pos < contentEnd; pos++) {
            char c = chars[pos];
            byte[] escapeCodes = JsonEscapeTable.escapeCodes;
            // Chars at or beyond the table's length are never escaped; only a nonzero code sends
            // the write down the slow path.
            if (c < escapeCodes.length && escapeCodes[c] != 0) {
                int totalLength = str.length();
                // index restarts the string at the first char needing escape, so the output
                // overwrites the raw copy from pos onward.
                for (int index = pos - contentStart; index < totalLength; index++) {
                    growableCharBuffer.ensureCapacity(pos, 2);
                    char charAt = str.charAt(index);
                    byte[] codes = JsonEscapeTable.escapeCodes;
                    if (charAt < codes.length && codes[charAt] != 0) {
                        // Code 1 means a whole replacement string from escapeStrings; any other
                        // nonzero code is written as a backslash followed by that code as a char.
                        if (codes[charAt] == 1) {
                            String escape = JsonEscapeTable.escapeStrings[charAt];
                            escape.getClass();
                            growableCharBuffer.ensureCapacity(pos, escape.length());
                            escape.getChars(0, escape.length(), (char[]) growableCharBuffer.array, pos);
                            pos = escape.length() + pos;
                            growableCharBuffer.size = pos;
                        } else {
                            char[] escaped = (char[]) growableCharBuffer.array;
                            escaped[pos] = '\\';
                            escaped[pos + 1] = (char) codes[charAt];
                            int next = pos + 2;
                            growableCharBuffer.size = next;
                            pos = next;
                        }
                    } else {
                        char[] plain = (char[]) growableCharBuffer.array;
                        int next = pos + 1;
                        plain[pos] = (char) charAt;
                        pos = next;
                    }
                }
                // The closing quote goes after the last written char, and size is set just past
                // it.
                growableCharBuffer.ensureCapacity(pos, 1);
                ((char[]) growableCharBuffer.array)[pos] = '\"';
                growableCharBuffer.size = pos + 1;
                return;
            }
        }
        chars[contentEnd] = '\"';
        growableCharBuffer.size = contentEnd + 1;
    }

    public void endBlock() {
    }

    public void startBlock() {
    }
}
