/*
 * Adapts a Runnable to Task: the long and boolean go to the superclass, run() calls the Runnable,
 * and toString prints the Runnable's class name, a go.x value, field a, and "Blocking" or
 * "Non-blocking" from b.
 */
package unnamed;

public final class TaskImpl extends Task {
   public final Runnable block;

   public TaskImpl(Runnable runnable, long i, boolean z) {
      super(i, z);
      this.block = runnable;
   }

   @Override
   public final void run() {
      this.block.run();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("Task[");
      builder.append(this.block.getClass().getSimpleName());
      builder.append('@');
      builder.append(go.x(this.block));
      builder.append(", ");
      builder.append(this.a);
      builder.append(", ");
      return vn.n(builder, this.b ? "Blocking" : "Non-blocking", ']');
   }
}
