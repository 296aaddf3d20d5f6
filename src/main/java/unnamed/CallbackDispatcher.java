/*
 * A single ResultCallback class that stands in for many one-argument functions. The kind given at
 * construction picks one branch of invoke, which casts the argument to that branch's type and
 * returns the result. Kinds 0 to 28 each have their own case, and every other value falls to the
 * last branch. Most branches forward to a static helper elsewhere. Three carry their own logic:
 * kind 8 narrows a Qualifier, kind 12 registers five JSON element descriptors on a builder, and
 * kind 13 renders a map entry as text.
 */
package unnamed;

import android.content.Context;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtrasKt;
import androidx.lifecycle.viewmodel.MutableCreationExtras;
import androidx.navigation.ActivityNavigator;
import androidx.navigation.AnimBuilder;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavControllerViewModelKt;
import androidx.navigation.NavDeepLinkBuilder;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphBuilder;
import androidx.navigation.NavOptionsBuilder;
import androidx.navigation.PopUpToBuilder;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.internal.NavBackStackEntryImpl;
import androidx.navigation.internal.NavControllerImpl;
import androidx.room.support.AutoClosingRoomOpenHelper;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.android.gms.appset.AppSetIdInfo;
import com.inmobi.media.A3;
import com.inmobi.media.B1;
import com.inmobi.media.J2;
import com.tordaro.SmartFileManager.cloud.database.CloudFileDao_Impl;

import java.util.Map;

/** Function adapter that dispatches to one of several lambdas, chosen by {@code kind}. */
public final class CallbackDispatcher implements ResultCallback {
    /**
     * Fixed for the life of the object. Any value outside 0 to 28 takes the default branch, which
     * expects a NavDestination.
     */
    public final /* synthetic */ int kind;

    public CallbackDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each branch casts the argument without checking it, so an object of the wrong type for
        // the chosen kind fails with ClassCastException here rather than at construction.
        switch (kind) {
            case 0:
                return A3.a((J2) obj);
            case 1:
                return ActivityNavigator.c((Context) obj);
            case 2:
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.a((SupportSQLiteDatabase) obj);
            case 3:
                return B1.a((AppSetIdInfo) obj);
            case 4:
                return CloudFileDao_Impl.queryTotalCount((SQLiteConnection) obj);
            case 5:
                return CloudFileDao_Impl.executeDeleteAll((SQLiteConnection) obj);
            case 6:
                return CloudFileDao_Impl.queryStarredFiles((SQLiteConnection) obj);
            case 7:
                return CloudFileDao_Impl.queryFolderCount((SQLiteConnection) obj);
            case 8:
                Qualifier qualifier = (Qualifier) obj;
                // Gives null, not an exception, when the qualifier is some other Qualifier type; a
                // null argument also gives null, because instanceof is false for null.
                ComponentQualifier componentClass = qualifier instanceof ComponentQualifier ? (ComponentQualifier) qualifier : null;
                return componentClass;
            case 9:
                return CreationExtrasKt.a((MutableCreationExtras) obj);
            case 10:
                return FragmentNavigator.f((NavigatorEntry) obj);
            case 11:
                return FragmentNavigator.k((CreationExtras) obj);
            case 12:
            {
                DescriptorBuilder builder = (DescriptorBuilder) obj;
                // getClass() makes a null builder fail with NullPointerException before any
                // element is added.
                builder.getClass();
                // Adds five elements in order: JsonPrimitive, JsonNull, JsonLiteral, JsonObject
                // and JsonArray. Each one is paired with a DeferredDescriptor that wraps a
                // DescriptorSupplier, and the supplier kinds run from 18 to 22 in the same order.
                DescriptorSupplier primitive = new DescriptorSupplier(18);
                DescriptorBuilder.element(builder, "JsonPrimitive", new DeferredDescriptor(primitive));
                DescriptorSupplier nullValue = new DescriptorSupplier(19);
                DescriptorBuilder.element(builder, "JsonNull", new DeferredDescriptor(nullValue));
                DescriptorSupplier literal = new DescriptorSupplier(20);
                DescriptorBuilder.element(builder, "JsonLiteral", new DeferredDescriptor(literal));
                DescriptorSupplier object = new DescriptorSupplier(21);
                DescriptorBuilder.element(builder, "JsonObject", new DeferredDescriptor(object));
                DescriptorSupplier array = new DescriptorSupplier(22);
                DescriptorBuilder.element(builder, "JsonArray", new DeferredDescriptor(array));
                // The useful work is what this branch adds to the builder, so it returns the
                // shared unit value.
                return UnitResult.INSTANCE;
            }
            case 13:
            {
                Map.Entry entry = (Map.Entry) obj;
                // A null entry fails here; a key that is not a String or a value that is not a
                // JsonValue fails at the casts below.
                entry.getClass();
                String key = (String) entry.getKey();
                JsonValue value = (JsonValue) entry.getValue();
                // For example, an entry with key "a" and value v yields the form of "a" written by
                // JsonQuoting.appendQuoted, then ':', then v's toString.
                StringBuilder sb = new StringBuilder();
                JsonQuoting.appendQuoted(sb, key);
                return sb.append(':').append(value).toString();
            }
            case 14:
                return NavBackStackEntryImpl.a((CreationExtras) obj);
            case 15:
                return NavController.f((AnimBuilder) obj);
            case 16:
                return NavController.d((PopUpToBuilder) obj);
            case 17:
                return NavController.a((Context) obj);
            case 18:
                return NavControllerImpl.b((NavBackStackEntry) obj);
            case 19:
                return NavControllerImpl.i((NavDestination) obj);
            case 20:
                return NavControllerImpl.k((NavDestination) obj);
            case 21:
                return NavControllerImpl.c((NavBackStackEntry) obj);
            case 22:
                return NavControllerImpl.j((NavOptionsBuilder) obj);
            case 23:
                return NavControllerImpl.h((NavDestination) obj);
            case 24:
                return NavControllerViewModelKt.a((CreationExtras) obj);
            case 25:
                return NavDeepLinkBuilder.b((Context) obj);
            case 26:
                return NavDeepLinkBuilder.a((Context) obj);
            case 27:
                return ((NavDestination.Companion) null).a((NavDestination) obj);
            case 28:
                return ((NavGraph.Companion) null).a((NavDestination) obj);
            default:
                return NavGraphBuilder.a((NavDestination) obj);
        }
    }
}
