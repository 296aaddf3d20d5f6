/*
 * One segment of semaphore slots, holding SEGMENT_SIZE atomic references and linked to its
 * predecessor through the base constructor. Clearing a slot overwrites it with the shared CLEARED
 * marker and then notifies the base class.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends Segment {
    public final AtomicReferenceArray slots;

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
        this.slots = new AtomicReferenceArray<>(SemaphoreSupport.SEGMENT_SIZE);
    }

    @Override
    public int slotCount() {
        // Must match the array length allocated in the constructor, because callers index slots
        // below this count.
        return SemaphoreSupport.SEGMENT_SIZE;
    }

    @Override
    public void clearSlot(int index, ExecutionContext ctx) {
        this.slots.set(index, SemaphoreSupport.CLEARED);
        onSlotCleaned();
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + "]";
    }
}
