/*
 * JSON writer variant that tracks a nesting depth. On each line break it writes a newline followed
 * by one indent string per level, taken from the format's configuration.
 */
package unnamed;

public final class IndentingWriter extends JsonWriter {

    public final JsonFormat format;
    public int indentLevel;

    public IndentingWriter(GrowableCharBuffer growableCharBuffer, JsonFormat format) {
        super(growableCharBuffer);
        this.format = format;
    }

    @Override
    public final void endBlock() {
        indentLevel--;
    }

    @Override
    public final void enable() {
        enabled = true;
        indentLevel++;
    }

    @Override
    public final void disable() {
        enabled = false;
        // Example: with indentLevel 2 and an indent of two spaces, this appends a newline and four
        // spaces.
        buffer.append("\n");
        for (int i = 0; i < indentLevel; i++) {
            buffer.append(format.configuration.indent);
        }
    }

    @Override
    public final void pause() {
        // A set enabled flag is consumed without output. A newline and indent are written only
        // when the flag is already clear.
        if (enabled) {
            enabled = false;
        } else {
            disable();
        }
    }

    @Override
    public final void startBlock() {
        writeChar(' ');
    }
}
