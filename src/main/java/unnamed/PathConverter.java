/*
 * Function whose kind, fixed at construction, picks one of ten conversions on Path, String,
 * Integer or ZipMethod inputs. The argument is cast to the type its branch expects, so a
 * mismatched input throws ClassCastException.
 */
package unnamed;

import java.nio.file.Path;
import java.util.Objects;
import java.util.function.Function;

import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.archivers.zip.ZipMethod;
import org.apache.commons.compress.harmony.unpack200.SegmentConstantPoolArrayCache;
import org.apache.commons.io.file.PathUtils;

public final class PathConverter implements Function {
    public final int kind;

    public PathConverter(int i) {
        this.kind = i;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            // Case 0 throws NullPointerException on a null path, while case 2 returns "null"
            // through Objects.toString.
            case 0: return ((Path) obj).toString();
            case 1: return PathUtils.a((Path) obj);
            case 2: return Objects.toString((Path) obj);
            case 3: return SegmentConstantPoolArrayCache.CachedArray.a((String) obj);
            case 4: return SevenZFile.d((Integer) obj);
            case 5: return ZipFile.d((String) obj);
            case 6: return ((ZipMethod) obj).getCode();
            case 7: return com.mbridge.msdk.config.dynamic.binddata.wrapper.a.b((String) obj);
            // toLowerCase and toUpperCase without a Locale use the device's default locale, so
            // results can vary with the language setting, as with the Turkish dotted i.
            case 8: return ((String) obj).toLowerCase();
            default: return ((String) obj).toUpperCase();
        }
    }
}
