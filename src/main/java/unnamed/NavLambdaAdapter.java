/*
 * Packs many unrelated one-argument functions into one ResultCallback: invoke switches on the
 * opcode fixed at construction, casts its argument to the type that branch expects and returns
 * that branch's result. Most branches forward to static helpers in navigation, Room, saved-state
 * serialization, the OneDrive DAO and third-party SDK classes. A few compute inline: a null test,
 * two serializer lookups and type-projection rendering. An argument of the wrong type for the
 * opcode throws ClassCastException.
 */
package unnamed;

import android.view.View;

import androidx.navigation.NavDestination;
import androidx.navigation.NavOptionsBuilder;
import androidx.navigation.Navigation;
import androidx.navigation.Navigator;
import androidx.navigation.PopUpToBuilder;
import androidx.navigation.internal.NavGraphImpl;
import androidx.room.RoomRawQuery;
import androidx.room.TransactorKt;
import androidx.room.TriggerBasedInvalidationTracker;
import androidx.savedstate.serialization.SavedStateConfigurationKt;
import androidx.savedstate.serialization.SavedStateConfiguration_androidKt;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.inmobi.media.J2;
import com.inmobi.media.Sh;
import com.inmobi.media.Ug;
import com.inmobi.media.Xf;
import com.tordaro.SmartFileManager.cloud.onedrive.database.OneDriveFileDao_Impl;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class NavLambdaAdapter implements ResultCallback {

    public final int opcode;

    public NavLambdaAdapter(int opcode) {
        this.opcode = opcode;
    }

    /**
     * This constructor always selects opcode 19, the type-projection renderer.
     */
    public NavLambdaAdapter(final TypeImpl typeImpl) {
        this.opcode = 19;
    }

    @Override
    public final Object invoke(final Object p1) {
        final int opcode = this.opcode;
        boolean enumSkipType = true;
        switch (opcode) {
            case 0:
                return NavGraphImpl.a((NavDestination) p1);
            case 1:
                return NavOptionsBuilder.c((PopUpToBuilder) p1);
            case 2:
                return NavOptionsBuilder.b((PopUpToBuilder) p1);
            case 3:
                return NavOptionsBuilder.a((PopUpToBuilder) p1);
            case 4:
                return Navigation.a((View) p1);
            case 5:
                return Navigation.b((View) p1);
            case 6:
                return Navigator.a((NavOptionsBuilder) p1);
            case 7:
                return OneDriveFileDao_Impl.deleteAllRows((SQLiteConnection) p1);
            case 8:
                return OneDriveFileDao_Impl.queryTotalCount((SQLiteConnection) p1);
            case 9:
                return OneDriveFileDao_Impl.queryFolderCount((SQLiteConnection) p1);
            case 10:
                return RoomRawQuery.a((SQLiteStatement) p1);
            case 11:
                return SavedStateConfigurationKt.a((List) p1);
            case 12:
                return SavedStateConfiguration_androidKt.a((List) p1);
            case 13:
                // Opcode 13 returns true for a null argument and false otherwise, boxed as a
                // Boolean.
                if (p1 != null) {
                    enumSkipType = false;
                }
                return enumSkipType;
            case 14:
                final ClassRef safeT = (ClassRef) p1;
                safeT.getClass();
                // Looks up a serializer for the class. When none exists and the class is an
                // interface, it falls back to an InterfaceSerializer; otherwise null is returned.
                Serializer enumSkipSerializer = SerializerLookup.serializerOrNull(safeT);
                if (enumSkipSerializer == null && LogHelper.getJavaClass(safeT).isInterface()) {
                    enumSkipSerializer = new InterfaceSerializer(safeT);
                }
                return enumSkipSerializer;
            case 15:
                final ClassRef t = (ClassRef) p1;
                t.getClass();
                Serializer nullable = SerializerLookup.serializerOrNull(t);
                if (nullable == null && LogHelper.getJavaClass(t).isInterface()) {
                    nullable = new InterfaceSerializer(t);
                }
                // Same lookup as opcode 14, but a found serializer is passed through
                // SerializerUtils.nullable. Null is returned when nothing was found.
                if (nullable != null) {
                    return SerializerUtils.nullable(nullable);
                }
                return null;
            case 16:
                return Sh.a((J2) p1);
            case 17:
                return TransactorKt.a((SQLiteStatement) p1);
            case 18:
                return TriggerBasedInvalidationTracker.c((SQLiteStatement) p1);
            case 19:
                final TypeProjection projection = (TypeProjection) p1;
                projection.getClass();
                final Variance variance = projection.variance;
                // A projection without a variance is a star projection and renders as "*".
                if (variance == null) {
                    return "*";
                }
                final TypeRef type = projection.type;
                // A TypeImpl renders itself with the flag set. Other types, null included, go
                // through String.valueOf, so a null type prints as "null".
                final TypeImpl typeImpl = (type instanceof TypeImpl) ? (TypeImpl) type : null;
                String rendered;
                if (typeImpl != null) {
                    rendered = typeImpl.render(true);
                } else {
                    rendered = String.valueOf(type);
                }
                // Variance ordinal 0 prints the bare type, 1 prefixes "in " and 2 prefixes "out ";
                // for example, ordinal 2 with a type rendered as "String" gives "out String".
                switch (variance.ordinal()) {
                    case 0:
                        return rendered;
                    case 1:
                        return "in ".concat(rendered);
                    case 2:
                        return "out ".concat(rendered);
                    default:
                        KotlinErrors.noWhenBranchMatched();
                        return null;
                }
            case 20:
                return Ug.a((String) p1);
            case 21:
                return Ug.b((String) p1);
            case 22:
                return Xf.a((WeakReference) p1);
            case 23:
                return com.inmobi.media.af.a((Map.Entry) p1);
            case 24:
                return com.inmobi.media.eh.a((com.inmobi.media.fh) p1);
            case 25:
                // The argument must be a boxed Integer; a null argument throws
                // NullPointerException on unboxing.
                return com.inmobi.media.h6.a((int) p1);
            case 26:
                return com.inmobi.media.nk.a((J2) p1);
            case 27:
                return com.inmobi.media.pi.a((com.inmobi.media.xi) p1);
            case 28:
                return com.inmobi.media.pi.a((JSONObject) p1);
            // Every opcode above 28, or below 0, reaches this branch.
            default:
                return com.inmobi.media.pi.c((com.inmobi.media.xi) p1);
        }
    }
}
