/*
 * Tests Pair elements against a stored Set through the EmbeddingAdapter, so adapter logic can
 * serve as a plain Predicate. Kind 0 calls EmbeddingAdapter.a and any other kind calls
 * EmbeddingAdapter.d, each with the adapter, the set and the pair.
 */
package unnamed;

import android.util.Pair;

import androidx.window.embedding.EmbeddingAdapter;

import java.util.Set;
import java.util.function.Predicate;

public final class EmbeddingPairPredicate
  implements Predicate
{
  public final EmbeddingAdapter adapter;
  public final int kind;
  public final Set rules;
  
  public EmbeddingPairPredicate(EmbeddingAdapter paramEmbeddingAdapter, Set paramSet, int paramInt)
  {
    kind = paramInt;
    adapter = paramEmbeddingAdapter;
    rules = paramSet;
  }
  
  @Override
  public final boolean test(Object paramObject)
  {
    int i = kind;
    Set localSet = rules;
    EmbeddingAdapter localEmbeddingAdapter = adapter;
    // The element must be an android.util.Pair; anything else throws ClassCastException before
    // kind is checked.
    Pair localPair = (Pair)paramObject;
    switch (i)
    {
    case 0: 
      boolean bool = EmbeddingAdapter.a(localEmbeddingAdapter, localSet, localPair);
      return bool;
    default: 
      return EmbeddingAdapter.d(localEmbeddingAdapter, localSet, localPair);
    }
  }
}
