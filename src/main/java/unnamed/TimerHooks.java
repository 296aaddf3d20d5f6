/*
 * Offers five timer hooks whose bodies are empty, so each call returns at once with no effect.
 */
package unnamed;

public final class TimerHooks {
    public final void begin() {
    }

    public final void end() {
    }

    public final void setDelay(long delay) {
    }

    public final void setTimeout(long timeout) {
    }

    public final void reset() {
    }
}
