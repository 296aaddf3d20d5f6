/*
 * Callback that receives an event together with the left, top, right and bottom edges after bounds
 * change.
 */
package unnamed;

public interface BoundsListener {

    void onBoundsChanged(Event event, int left, int top, int right, int bottom);
}
