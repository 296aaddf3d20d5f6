/*
 * A collection view whose kind field picks between two backings. Kind 0 reads an entry-source map
 * directly. Any other kind reads through a delegating map's delegate. getValues, iterator and size
 * all switch on the same kind, so source must have the matching class or the casts throw.
 */
package unnamed;

import java.util.Iterator;

public final class MapViewCollection extends MapBackedCollection {
   public final int kind;
   public final MapHolder source;

   public MapViewCollection(MapHolder source, int kind) {
      super(1);
      this.kind = kind;
      this.source = source;
   }

   @Override
   public final SourceMap getValues() {
      SourceMap result;
      switch(this.kind) {
      case 0:
         result = (EntrySourceMap)this.source;
         break;
      default:
         result = (DelegatingSourceMap)this.source;
      }

      return result;
   }

   @Override
   public final Iterator iterator() {
      Iterator result;
      switch(this.kind) {
      case 0:
         // Kind 0 builds the iterator with mode 0 over the map itself. The default branch passes
         // mode 1 over the delegate.
         result = new CompactEntryIterator((CompactEntryMap)((EntrySourceMap)this.source), 0);
         break;
      default:
         result = new CompactEntryIterator((CompactEntryMap)((DelegatingSourceMap)this.source).delegate, 1);
      }

      return result;
   }

   @Override
   public final int size() {
      int result;
      switch(this.kind) {
      case 0:
         // The map's countOf(2) result is passed through clampToInt before being returned as the
         // size.
         result = MathUtil.clampToInt(((CompactEntryMap)((EntrySourceMap)this.source)).countOf(2));
         break;
      default:
         // Other kinds report the size of the delegate's entry set, which must itself be a
         // MapViewCollection.
         result = ((MapViewCollection)((DelegatingSourceMap)this.source).delegate.entrySet()).size();
      }

      return result;
   }
}
