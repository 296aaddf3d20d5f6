/*
 * Zero-argument function bound to one InvalidationTracker; which, fixed at construction, picks the
 * static InvalidationTracker method that invoke() calls: 0 calls c, 1 calls a, and any other value
 * calls b.
 */
package unnamed;

import androidx.room.InvalidationTracker;

public final class TrackerSupplier implements Function0 {
   public final int which;
   public final InvalidationTracker tracker;

   public TrackerSupplier(InvalidationTracker invalidationTracker, int i) {
      this.which = i;
      this.tracker = invalidationTracker;
   }

   @Override
   public final Object invoke() {
      int i = this.which;
      InvalidationTracker invalidationTracker = this.tracker;
      switch (i) {
         case 0:
            return InvalidationTracker.c(invalidationTracker);
         case 1:
            return InvalidationTracker.a(invalidationTracker);
         default:
            return InvalidationTracker.b(invalidationTracker);
      }
   }
}
