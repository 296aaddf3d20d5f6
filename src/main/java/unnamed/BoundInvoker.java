/*
 * Lets one ResultCallback class serve several call sites by holding up to three captured values
 * and a kind code. When invoke runs, its argument becomes the last parameter of a static helper
 * chosen by kind. The helper's return value is passed back unchanged.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.room.support.AutoClosingRoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiNative;
import com.inmobi.media.Fa;
import com.inmobi.media.Pc;

/**
 * ResultCallback that forwards three bound values plus the invocation argument to a library helper,
 * selected by {@code kind}.
 */
public final class BoundInvoker implements ResultCallback {

    public final int kind;
    public final Object second;
    public final Object first;
    public final Object third;

    /**
     * Fields are stored in the order first, second, third, matching the parameter order each
     * branch of invoke casts them to.
     */
    public BoundInvoker(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Kind 1 constructor; it stores the tracker in second and the string in first, which is the
     * placement case 1 reads them from.
     */
    public BoundInvoker(Fa tracker, String str, ThrowableHandler handler) {
        this.kind = 1;
        this.second = tracker;
        this.first = str;
        this.third = handler;
    }

    @Override
    public Object invoke(Object object) {
        // Each branch casts the bound values to fixed types, so an instance built with the
        // four-argument constructor must supply matching objects or invoke throws
        // ClassCastException.
        switch (kind) {
            case 0:
                // Here first and second are strings, third is an argument array, and the database
                // arrives as the invoke argument.
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.i((String) first, (String) second,
                        (Object[]) third, (SupportSQLiteDatabase) object);
            case 1:
                return Fa.a((Fa) second, (String) first, (ThrowableHandler) third, (Throwable) object);
            case 2:
                return FragmentNavigator.e((FragmentNavigator) first, (Fragment) second, (NavBackStackEntry) third,
                        (LifecycleOwner) object);
            case 3:
                return Navigator.b((Navigator) first, (NavOptions) second, (Navigator.Extras) third,
                        (NavBackStackEntry) object);
            case 4:
                return Pc.a((Pc) first, (com.inmobi.media.je) second, (AdMetaInfo) third, (InMobiNative) object);
            // Any kind outside 0 to 4 lands here and treats the invoke argument as the plain value
            // passed on.
            default:
                return Transformations.a((ResultCallback) first, (ValueHolder) second, (MediatorLiveData) third,
                        object);
        }
    }
}
