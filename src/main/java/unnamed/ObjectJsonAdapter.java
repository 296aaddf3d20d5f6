/*
 * Reads and writes values whose declared type is plain Object. Reading peeks the next token and
 * hands off to a List, Map, String, Double or Boolean adapter; writing looks up an adapter by the
 * value's runtime class, widened to Map or Collection when it implements one.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class ObjectJsonAdapter extends ValueAdapter {
    public final ValueAdapter listAdapter;
    public final AdapterRegistry registry;
    public final ValueAdapter mapAdapter;
    public final ValueAdapter stringAdapter;
    public final ValueAdapter doubleAdapter;
    public final ValueAdapter booleanAdapter;

    @Override
    public final Object fromJson(JsonInput reader) {
        ValueAdapter adapter;
        // Token ordinals map as 0 to the list adapter, 2 to map, 5 to string, 6 to double, 7 to
        // boolean and 8 to a consumed null; any other ordinal goes to ExceptionMessages.raise with
        // its name and path.
        int token = LogBuilder.ordinalOf(reader.peek());
        if (token != 0) {
            if (token != 2) {
                if (token != 5) {
                    if (token != 6) {
                        if (token != 7) {
                            if (token == 8) {
                                reader.nextNull();
                                return null;
                            }
                            ExceptionMessages.raise("Expected a value but was ", TokenNames.nameOf(reader.peek()), " at path ", reader.getPath());
                            return null;
                        }
                        adapter = this.booleanAdapter;
                    } else {
                        adapter = this.doubleAdapter;
                    }
                } else {
                    adapter = this.stringAdapter;
                }
            } else {
                adapter = this.mapAdapter;
            }
        } else {
            adapter = this.listAdapter;
        }
        return adapter.fromJson(reader);
    }

    @Override
    public final void toJson(JsonOutput writer, Object obj) {
        // A null value throws NullPointerException here.
        Class<?> cls = obj.getClass();
        if (cls == Object.class) {
            // an empty object for a plain Object instance
            writer.beginObject();
            writer.promoteValue = false;
            writer.closeScope(3, 5, '}');
            return;
        }
        // Widening means a HashMap is written by the Map adapter and an ArrayList by the
        // Collection adapter, while any other class, such as String, keeps its own adapter.
        Class<?> type = Map.class;
        if (!type.isAssignableFrom(cls)) {
            type = Collection.class;
            if (type.isAssignableFrom(cls)) {
                cls = type;
            }
        } else {
            cls = type;
        }
        this.registry.adapterFor(cls, AnnotationSets.NONE, null).toJson(writer, obj);
    }

    @Override
    public final String toString() {
        return "JsonAdapter(Object)";
    }

    public ObjectJsonAdapter(AdapterRegistry registry) {
        // Adapters are fetched once here, so fromJson never looks them up again.
        this.registry = registry;
        this.listAdapter = registry.adapter(List.class);
        this.mapAdapter = registry.adapter(Map.class);
        this.stringAdapter = registry.adapter(String.class);
        this.doubleAdapter = registry.adapter(Double.class);
        this.booleanAdapter = registry.adapter(Boolean.class);
    }
}
