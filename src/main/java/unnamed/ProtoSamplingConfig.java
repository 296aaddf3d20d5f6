/*
 * Gives each instance its own empty span set. The static block copies an empty map twice into
 * unmodifiable wrappers and checks each copy for null.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class ProtoSamplingConfig {
   public final HashSet spanSet = new HashSet();

   static {
      Map emptyMap = Collections.EMPTY_MAP;
      // The null check runs before the copies, because the HashMap copy constructor throws on a
      // null source map.
      NullChecks.checkNotNull(emptyMap, "numbersOfLatencySampledSpans");
      Map latencySpans = Collections.unmodifiableMap(new HashMap(emptyMap));
      Map errorSpans = Collections.unmodifiableMap(new HashMap(emptyMap));
      // The error-span check runs only when the latency map passed its check.
      if (latencySpans == null) {
         Errors.throwNullPointer("Null numbersOfLatencySampledSpans");
      } else if (errorSpans == null) {
         Errors.throwNullPointer("Null numbersOfErrorSampledSpans");
      }
   }
}
