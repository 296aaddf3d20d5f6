/*
 * Adapts one of four Commons IO name filters into a java.util.function.Predicate over file-name
 * strings. switching_field picks the filter class, the stored filter is cast to that class, and
 * its static helper is called with the stored pattern and the tested name. The filter instance
 * must belong to the selected class: 0 NameFileFilter, 1 PrefixFileFilter, 2 SuffixFileFilter,
 * anything else WildcardFileFilter. Otherwise test throws ClassCastException.
 */
package unnamed;

import java.util.function.Predicate;

import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.PrefixFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public final class FileNameFilterPredicate implements Predicate {
    public final AbstractFileFilter filter;
    public final String pattern;
    public final int switching_field;

    public FileNameFilterPredicate(AbstractFileFilter abstractFileFilter, String pattern, int i) {
        this.switching_field = i;
        this.filter = abstractFileFilter;
        this.pattern = pattern;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object fileName) {
        int i = this.switching_field;
        String pattern = this.pattern;
        AbstractFileFilter abstractFileFilter = this.filter;
        switch (i) {
            case 0:
                return NameFileFilter.a((NameFileFilter) abstractFileFilter, pattern, (String) fileName);
            case 1:
                return PrefixFileFilter.a((PrefixFileFilter) abstractFileFilter, pattern, (String) fileName);
            case 2:
                return SuffixFileFilter.a((SuffixFileFilter) abstractFileFilter, pattern, (String) fileName);
            default:
                return WildcardFileFilter.a((WildcardFileFilter) abstractFileFilter, pattern, (String) fileName);
        }
    }
}
