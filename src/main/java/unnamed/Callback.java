/*
 * Single-method contract through which an Event is delivered to a receiver.
 */
package unnamed;

public interface Callback {
    void onEvent(Event event);
}
