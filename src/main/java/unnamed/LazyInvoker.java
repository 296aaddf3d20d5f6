/*
 * Deferred computation holding a mode, a receiver and an argument; invoke() casts both to the
 * types the mode expects and returns the computed value. Two modes are computed inline: mode 0
 * builds an enum descriptor, and mode 4 builds a lookup map from alternative names to element
 * indices. The other modes delegate to static helpers in HTTP/2, InMobi and navigation code. A
 * receiver or argument of the wrong type for its mode throws ClassCastException when invoke runs.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

import com.inmobi.ads.InMobiBanner;
import com.inmobi.media.Jn;
import com.inmobi.media.Kn;
import com.inmobi.media.Qo;
import com.inmobi.media.Ro;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.serialization.json.internal.JsonException;

import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Http2Stream;

public final class LazyInvoker implements ResultSupplier {
    /**
     * Picks the case. Mode 9 and any unlisted value use the default.
     */
    public final int mode;
    public final Object receiver;
    public final Object argument;

    public LazyInvoker(int i, Object receiver, Object argument) {
        this.mode = i;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        int i = this.mode;
        Object argument = this.argument;
        Object receiver = this.receiver;
        switch (i) {
            case 0: {
                EnumValuesSerializer enumSerializer = (EnumValuesSerializer) receiver;
                Enum[] values = enumSerializer.values;
                // Named by the argument and sized to the number of constants, then filled with one
                // element per constant name, in array order.
                GeneratedTypeDescriptor descriptor = new EnumTypeDescriptor((String) argument, values.length);
                for (Enum value : values) {
                    descriptor.addElement(value.name(), false);
                }
                return descriptor;
            }
            // Modes 1 to 3 and 5 to 9 delegate directly and return whatever the helper returns.
            case 1:
                return Http2Connection.ReaderRunnable.c((Http2Connection) receiver, (Http2Stream) argument);
            case 2:
                return Http2Connection.ReaderRunnable.a((Http2Connection) receiver, (PeerSettings) argument);
            case 3:
                return InMobiBanner.a((InMobiBanner) receiver, (byte[]) argument);
            case 4: {
                // Maps every alternative name to its element index, rejecting names used twice
                ProtoTypeInfo protoTypeInfo = (ProtoTypeInfo) receiver;
                JsonFormat jsonFormat = (JsonFormat) argument;
                Map linkedHashMap = new LinkedHashMap();
                JsonFormatConfig config = jsonFormat.config;
                JsonNamingSupport.resolveStrategy(jsonFormat, protoTypeInfo);
                int childCount = protoTypeInfo.getChildCount();
                // The loop index runs over every element, so the values stored in the map are
                // element positions.
                for (int index = 0; index < childCount; index++) {
                    Iterable children = (Iterable) protoTypeInfo.getChildren(index);
                    ArrayList arrayList = new ArrayList();
                    for (Object child : children) {
                        if (child instanceof AlternativeNames) {
                            arrayList.add(child);
                        }
                    }
                    // Only an element with exactly one AlternativeNames entry contributes;
                    // elements with none or with several are skipped without error.
                    AlternativeNames alternativeNames = (AlternativeNames) (arrayList.size() == 1 ? arrayList.get(0) : null);
                    if (alternativeNames != null) {
                        String[] names = alternativeNames.names();
                        // A null name array is skipped as well.
                        if (names != null) {
                            for (String str : names) {
                                // The wording of the error message depends on whether the
                                // descriptor's kind equals the enum kind.
                                String str2 = IntCompare.isEqual(protoTypeInfo.getKind(), TypeKinds.ENUM) ? "enum value" : "property";
                                // Example: element 0 lists a and b, element 1 lists b. At b for
                                // element 1 the map already holds index 0, so the exception names
                                // both elements. A name repeated within a single element also
                                // throws, naming that element twice.
                                if (linkedHashMap.containsKey(str)) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("The suggested name '");
                                    sb.append(str);
                                    sb.append("' for ");
                                    sb.append(str2);
                                    sb.append(' ');
                                    sb.append(protoTypeInfo.getName(index));
                                    sb.append(" is already one of the names for ");
                                    sb.append(str2);
                                    sb.append(' ');
                                    // Looks up the index already stored for the clashing name.
                                    Object existing = MapUtils.getValue(linkedHashMap, str);
                                    sb.append(protoTypeInfo.getName(((Number) existing).intValue()));
                                    sb.append(" in ");
                                    sb.append(protoTypeInfo);
                                    throw new JsonException(sb.toString());
                                }
                                linkedHashMap.put(str, index);
                            }
                        }
                    }
                }
                // An empty result returns the shared EmptyMapHolder.EMPTY instead of the new map;
                // otherwise the map is returned in insertion order.
                return linkedHashMap.isEmpty() ? EmptyMapHolder.EMPTY : linkedHashMap;
            }
            case 5:
                return Kn.a((View) receiver, (Jn) argument);
            case 6:
                return NavController.NavControllerNavigatorState.a((NavController.NavControllerNavigatorState) receiver, (NavBackStackEntry) argument);
            case 7:
                return Ro.a((View) receiver, (Qo) argument);
            case 8:
                return com.inmobi.media.c.a((com.inmobi.media.c) receiver, (com.inmobi.media.w5) argument);
            default:
                return com.inmobi.media.q.a((Context) receiver, (com.inmobi.media.k) argument);
        }
    }
}
