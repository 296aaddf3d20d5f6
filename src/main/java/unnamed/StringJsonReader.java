/*
 * Lexes JSON held entirely in one String, so prefetchOrEof needs no loading and only checks the
 * index against the length. Every method shares the position cursor and skips only space, newline,
 * carriage return and tab; a position of -1 marks input that ran out during expectChar, and the
 * scanning methods then report end or fail.
 */
package unnamed;

public class StringJsonReader extends JsonLexerBase {
    public final String input;

    @Override
    public boolean canConsumeValue() {
        int i = this.position;
        if (i == -1) {
            return false;
        }
        while (i < this.input.length()) {
            char charAt = this.input.charAt(i);
            if (charAt == ' ' || charAt == '\n' || charAt == '\r' || charAt == '\t') {
                i++;
            } else {
                this.position = i;
                return JsonLexerBase.isValidValueStart(charAt);
            }
        }
        this.position = i;
        return false;
    }

    @Override
    public final String consumeKeyString() {
        expectChar('\"');
        String source = this.input;
        int i = this.position;
        int closingQuote = StringSearch.indexOf(source, '\"', i, 4);
        if (closingQuote == -1) {
            consumeStringLenient();
            fail((byte) 1, false);
            throw null;
        }
        for (int i2 = i; i2 < closingQuote; i2++) {
            // A backslash before the closing quote means escapes must be decoded, so
            // consumeStringRest takes over from the current position.
            if (source.charAt(i2) == '\\') {
                return consumeStringRest(source, this.position, i2);
            }
        }
        this.position = closingQuote + 1;
        return source.substring(i, closingQuote);
    }

    @Override
    public byte consumeNextToken() {
        int i = this.position;
        // A -1 position skips the loop and is replaced by the input length, so reading past the
        // end keeps returning 10 instead of failing.
        while (i != -1 && i < this.input.length()) {
            int i2 = i + 1;
            char charAt = this.input.charAt(i);
            if (charAt != ' ' && charAt != '\n' && charAt != '\r' && charAt != '\t') {
                this.position = i2;
                return TokenClasses.classOf(charAt);
            }
            i = i2;
        }
        this.position = this.input.length();
        return (byte) 10;
    }

    @Override
    public void expectChar(char c) {
        int i = this.position;
        if (i == -1) {
            unexpectedChar(c);
            throw null;
        }
        while (i < this.input.length()) {
            int i2 = i + 1;
            char charAt = this.input.charAt(i);
            if (charAt != ' ' && charAt != '\n' && charAt != '\r' && charAt != '\t') {
                this.position = i2;
                if (charAt != c) {
                    unexpectedChar(c);
                    throw null;
                }
                return;
            }
            i = i2;
        }
        this.position = -1;
        unexpectedChar(c);
        throw null;
    }

    @Override
    public final CharSequence source() {
        return this.input;
    }

    @Override
    public final int prefetchOrEof(int i) {
        if (i < this.input.length()) {
            return i;
        }
        return -1;
    }

    @Override
    public int skipWhitespaces() {
        int i = this.position;
        if (i == -1) {
            return i;
        }
        while (i < this.input.length()) {
            char charAt = this.input.charAt(i);
            if (charAt != ' ' && charAt != '\n' && charAt != '\r' && charAt != '\t') {
                break;
            }
            i++;
        }
        this.position = i;
        return i;
    }

    public StringJsonReader(String input) {
        super();
        input.getClass();
        this.input = input;
    }

    @Override
    public final String peekLeadingMatchingValue(String str) {
        // Looks ahead for a code-6 token whose string equals str, then a code-5 token, and returns
        // the string value after it, else null; finally restores position and clears peekedString,
        // so nothing is consumed even when a step throws.
        str.getClass();
        int i = this.position;
        try {
            if (consumeNextToken() != 6 || !ObjectChecks.areEqual(consumeStringValue(), str)) {
                return null;
            }
            this.peekedString = null;
            if (consumeNextToken() != 5) {
                return null;
            }
            return consumeStringValue();
        } finally {
            this.position = i;
            this.peekedString = null;
        }
    }
}
