/*
 * Lazily yields only the elements of a source iterator that pass a test. In mode 0 the test is an
 * ElementPredicate; in mode 1 it is membership in a Set, which gives the elements of one set that
 * are also found in another. hasNext finds the next match, caches it in value and records progress
 * in state. next returns the cached match and resets state, so the following hasNext searches
 * again.
 */
package unnamed;

import java.util.Iterator;
import java.util.Set;

public final class FilteringIterator extends ReadOnlyIterator {
   public Iterator iterator;
   public int state;
   public int mode;
   public Object value;
   public Object predicate;

   public FilteringIterator(Iterator iterator, ElementPredicate predicate) {
      super();
      this.mode = 0;
      this.state = 2;
      this.iterator = iterator;
      this.predicate = predicate;
   }

   public FilteringIterator() {
      this.mode = 0;
      this.state = 2;
   }

   @Override
   public final boolean hasNext() {
      // State 4 is set only while a search runs, so this check rejects a hasNext that is reached
      // again before that search has finished.
      IntCompare.checkState(this.state != 4);
      int ordinal = LogBuilder.ordinal(this.state);
      if(ordinal != 0) {
         if(ordinal != 2) {
            this.state = 4;
            switch(this.mode) {
            case 0:
               Object matched = null;

               while(true) {
                  if(!this.iterator.hasNext()) {
                     // State 3 marks the source as exhausted and stops state from becoming 1
                     // below.
                     this.state = 3;
                     matched = null;
                     break;
                  }

                  matched = this.iterator.next();
                  if(((ElementPredicate)this.predicate).apply(matched)) {
                     break;
                  }
               }

               this.value = matched;
               break;
            default:
               Object element = null;

               while(true) {
                  if(!this.iterator.hasNext()) {
                     this.state = 3;
                     element = null;
                     break;
                  }

                  element = this.iterator.next();
                  if(((Set)this.predicate).contains(element)) {
                     break;
                  }
               }

               this.value = element;
            }

            if(this.state != 3) {
               this.state = 1;
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final Object next() {
      if(this.hasNext()) {
         this.state = 2;
         Object result = this.value;
         // Clears the cached element so the iterator keeps no reference to an element it has
         // already returned.
         this.value = null;
         return result;
      } else {
         IteratorErrors.noSuchElement();
         return null;
      }
   }

   public FilteringIterator(Set set, Set allowed) {
      this.mode = 1;
      this.state = 2;
      this.predicate = allowed;
      this.iterator = set.iterator();
   }
}
