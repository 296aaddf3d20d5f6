/*
 * Callback contract for start, stop, update, transfer and removal events, each keyed by an Entry.
 */
package unnamed;

public interface StateChangeListener {
    void onStart(Entry coord, ResultCallback job);

    void onStop(Entry coord, ResultCallback job);

    void onTransfer(Entry coord, Entry coord2, Serializer node);

    void onRemove(Entry coord, Serializer node);

    void onUpdate(Entry coord, ResultCallback job);
}
