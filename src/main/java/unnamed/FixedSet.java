/*
 * An immutable collection that keeps its elements in insertion order in one array, plus a separate
 * open-addressed hash table for membership tests. Iteration, copying, the list views and the hash
 * code come from the elements array, size and a precomputed value. Only contains reads the table.
 * The constructor trusts its arguments. Masking must keep every index inside the table, for
 * example length 8 with mask 7. The table must hold at least one null slot. hashCodeValue must
 * already match the elements.
 */
package unnamed;

public final class FixedSet extends BaseList {
   public static final Object[] EMPTY_ARRAY = new Object[0];
   public static final FixedSet EMPTY;
   public final transient Object[] elements;
   // open-addressed hash table, probed with tableMask
   public final transient Object[] table;
   public final transient int tableMask;
   public final transient int hashCodeValue;
   public final transient int size;

   static {
      // The shared empty instance uses zero-length arrays, so contains answers false without
      // hashing.
      EMPTY = new FixedSet(EMPTY_ARRAY, 0, EMPTY_ARRAY, 0, 0);
   }

   public FixedSet(Object[] elements, int hashCodeValue, Object[] table, int tableMask, int size) {
      this.elements = elements;
      this.hashCodeValue = hashCodeValue;
      this.table = table;
      this.tableMask = tableMask;
      this.size = size;
   }

   @Override
   public final int copyIntoArray(int offset, Object[] target) {
      Object[] source = this.elements;
      int count = this.size;
      // Copies exactly size elements starting at offset. It returns the next free index, for
      // example offset 3 plus size 4 gives 7.
      System.arraycopy(source, 0, target, offset, count);
      return offset + count;
   }

   @Override
   public final boolean contains(Object candidate) {
      Object[] hashTable = this.table;
      // A null candidate or an empty table answers false before any hashing.
      if (candidate != null && hashTable.length != 0) {
         int index = MathUtil.smearedHash(candidate);

         while(true) {
            // Masking wraps the probe back to the start: with mask 7, index 8 becomes 0.
            index &= this.tableMask;
            Object slot = hashTable[index];
            // An empty slot ends the probe chain, so the candidate is absent. This is why a miss
            // needs at least one null slot.
            if (slot == null) {
               return false;
            }

            if (slot.equals(candidate)) {
               return true;
            }

            // Linear probing moves to the next slot and masks again at the top of the loop.
            ++index;
         }
      } else {
         return false;
      }
   }

   @Override
   public final boolean isPartialView() {
      return false;
   }

   @Override
   public final int size() {
      return this.size;
   }

   @Override
   public final ReadOnlyIterator listIterator() {
      return this.asList().listIterator(0);
   }

   @Override
   public final int hashCode() {
      return this.hashCodeValue;
   }

   @Override
   public final int internalArrayStart() {
      return 0;
   }

   @Override
   public final int internalLength() {
      return this.size;
   }

   @Override
   public final Object[] internalArray() {
      return this.elements;
   }

   @Override
   public final BaseSet asImmutableAsList() {
      Object[] source = this.elements;
      // Builds the list form from the elements array and the size.
      return BaseSet.ofArray(this.size, source);
   }

   @Override
   public Object writeReplace() {
      return super.writeReplace();
   }
}
