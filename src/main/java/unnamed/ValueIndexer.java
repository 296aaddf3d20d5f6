/*
 * Iterator entry over an ObjectIntTable that remembers its key and a slot index, and looks the
 * slot up again when the table no longer matches.
 */
package unnamed;

public final class ValueIndexer extends BaseIterator {

    public final ObjectIntTable owner;
    public final Object value;
    public int index;

    public ValueIndexer(ObjectIntTable owner, int index) {
        super(0);
        this.owner = owner;
        this.value = owner.keys[index];
        this.index = index;
    }

    @Override
    public final Object getKey() {
        return this.value;
    }

    @Override
    public final int getIntValue() {
        int index = this.index;
        Object value = this.value;
        ObjectIntTable objectIntMap = this.owner;
        // The cached slot is stale if it is -1, at or beyond size, or now holds another key;
        // indexOf then relocates it, and a key that is gone yields 0.
        if (index == -1 || index >= objectIntMap.size || !KotlinChecks.areEqual(value, objectIntMap.keys[index])) {
            this.index = objectIntMap.indexOf(value);
        }
        int index2 = this.index;
        if (index2 == -1) {
            return 0;
        }
        return objectIntMap.values[index2];
    }
}
