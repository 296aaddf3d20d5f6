/*
 * Backs one read-only list API with either a regex Matcher held in a ValueHolder's second slot or
 * a plain List, switching on kind in every method. For the matcher, the size counts group 0 plus
 * each capturing group and groups that did not match read as empty strings; for the list, indexes
 * are mirrored so position 0 is the last element. Search methods on the matcher view refuse
 * non-String arguments up front.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;

/**
 * Read-only list view: kind 0 exposes the groups of a regex match, kind 1 a list in reverse order.
 */
public final class MatchGroupList extends BaseReadOnlyList {
    public final int kind;
    public final Object source;

    @Override
    public ListIterator listIterator(int i) {
        switch (kind) {
            // Kind 1 builds its own IndexedListIterator starting at i; kind 0 keeps the inherited
            // iterator.
            case 1: return new IndexedListIterator(this, i);
            default: return super.listIterator(i);
        }
    }

    public MatchGroupList(Object source, int kind) {
        super(0);
        this.kind = kind;
        this.source = source;
    }

    @Override
    public boolean contains(Object obj) {
        switch (this.kind) {
            // A non-String can never equal a group, so false is returned without scanning.
            case 0: return !(obj instanceof String) ? false : super.contains((String) obj);
            default: return super.contains(obj);
        }
    }

    @Override
    public final Object get(int i) {
        int kind = this.kind;
        Object source = this.source;
        switch (kind) {
            case 0:
                String group = ((Matcher) ((ValueHolder) source).second).group(i);
                // Matcher.group gives null for an optional group that took no part in the match,
                // reported here as "". An index above groupCount makes Matcher throw
                // IndexOutOfBoundsException.
                return group == null ? "" : group;
            default:
                List list = (List) source;
                // Valid indexes are 0 to size-1; with size 3, both 3 and -1 throw.
                if (i < 0 || i > size() - 1) {
                    throw new IndexOutOfBoundsException(MessageBuilder.builderOf(i, "Element index ", " must be in range [") + new StepRange(0, size() - 1, 1) + "].");
                }
                // Mirrors the index: with size 3, i 0 reads element 2 and i 2 reads element 0.
                return list.get(size() - 1 - i);
        }
    }

    @Override
    public final int getSize() {
        int kind = this.kind;
        Object source = this.source;
        switch (kind) {
            // groupCount excludes the whole-match group 0, so one is added: pattern (a)(b) gives
            // 3.
            case 0: return ((Matcher) ((ValueHolder) source).second).groupCount() + 1;
            default: return ((List) source).size();
        }
    }

    @Override
    public int indexOf(Object obj) {
        switch (this.kind) {
            // A non-String can never match a group, so -1 is returned without searching.
            case 0: return !(obj instanceof String) ? -1 : super.indexOf((String) obj);
            default: return super.indexOf(obj);
        }
    }

    @Override
    public Iterator iterator() {
        switch (this.kind) {
            case 1: return new IndexedListIterator(this, 0);
            default: return super.iterator();
        }
    }

    @Override
    public int lastIndexOf(Object obj) {
        switch (this.kind) {
            case 0: return !(obj instanceof String) ? -1 : super.lastIndexOf((String) obj);
            default: return super.lastIndexOf(obj);
        }
    }

    @Override
    public ListIterator listIterator() {
        switch (this.kind) {
            case 1: return new IndexedListIterator(this, 0);
            default: return super.listIterator();
        }
    }
}
