/*
 * Chains a fixed list of ResultTransform objects so they act as one: collect and apply visit each
 * in constructor order, and getSupportedTypes reports their combined types. The array is filled
 * from the list once, so later changes to that list do not reach it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CompositeTransform implements ResultTransform {
    public final ResultTransform[] sources;
    public final List supportedTypes;

    public CompositeTransform(ArrayList transforms) {
        int count = transforms.size();
        sources = new ResultTransform[count];
        transforms.toArray(sources);

        // LinkedHashSet drops duplicate types but keeps first-seen order, so the read-only list
        // names each type once.
        Set set = new LinkedHashSet();
        for (int i = 0; i < count; i++) {
            Collection types = sources[i].getSupportedTypes();
            set.addAll(types);
        }

        supportedTypes = Collections.unmodifiableList(new ArrayList(set));
    }

    @Override
    public final void collect(TransformResult entity, HashMap dateFields, TransformCallback callback) {
        ResultTransform[] transforms = sources;
        int i = 0;
        while (i < transforms.length) {
            ResultTransform transform = transforms[i];
            transform.collect(entity, dateFields, callback);
            i++;
        }
    }

    @Override
    public final TransformResult apply(TransformResult result, Object dateSpec, TransformOptions options) {
        // A null input yields EmptyResult without running any transform. Otherwise each transform
        // receives the previous one's output, and an empty chain returns the input unchanged.
        if (result == null) {
            ResultFactory factory = ResultFactory.INSTANCE;
            factory.getClass();
            return EmptyResult.INSTANCE;
        }

        for (ResultTransform transform : sources) {
            result = transform.apply(result, dateSpec, options);
        }
        return result;
    }

    @Override
    public final Collection getSupportedTypes() {
        return supportedTypes;
    }
}
