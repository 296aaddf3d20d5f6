/*
 * Sets or decrements fields of a shared FutureState while holding that state's own monitor, so
 * concurrent callers cannot interleave.
 */
package unnamed;

import java.util.Set;

public final class RefCountHelper extends LogHelper {
	@Override
	public final void setIfAbsent(FutureState state, Set values) {
		synchronized(state) {
			// Only the first set wins. Later calls leave the stored set unchanged.
			if (state.seen == null) {
				state.seen = values;
			}

		}
	}

	@Override
	public final int decrementCount(FutureState state) {
		synchronized(state) {
			return --state.remaining;
		}
	}
}
