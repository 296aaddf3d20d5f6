/*
 * Routes a view click to one of many static handlers through a single View.OnClickListener class.
 * The kind chosen at construction selects the handler, and the held target is cast to the type
 * that handler expects and passed along with the clicked view. No state is kept between clicks;
 * each onClick is one switch on kind followed by one call.
 */
package unnamed;

import android.view.View;

import androidx.media3.ui.PlayerControlView;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.activity.single.TTWebsiteActivity;
import com.bytedance.sdk.openadsdk.common.eum;
import com.inmobi.media.C3;
import com.inmobi.media.Em;
import com.inmobi.media.Fm;
import com.inmobi.media.O3;
import com.mbridge.msdk.config.dynamic.baseview.ComponentButton;
import com.mbridge.msdk.config.dynamic.baseview.ComponentFrameLayout;
import com.mbridge.msdk.config.dynamic.baseview.ComponentGridView;
import com.mbridge.msdk.config.dynamic.baseview.ComponentHorizontalScrollView;
import com.mbridge.msdk.config.dynamic.baseview.ComponentImageView;
import com.mbridge.msdk.config.dynamic.baseview.ComponentInduceClickView;
import com.mbridge.msdk.config.dynamic.baseview.ComponentLinearLayout;
import com.mbridge.msdk.config.dynamic.baseview.ComponentListView;
import com.mbridge.msdk.config.dynamic.baseview.ComponentRelativeLayout;
import com.mbridge.msdk.config.dynamic.baseview.ComponentScrollView;
import com.mbridge.msdk.config.dynamic.baseview.ComponentTextView;
import com.mbridge.msdk.config.dynamic.baseview.cusview.MoreOfferContainerView;
import com.mbridge.msdk.config.dynamic.baseview.cusview.SoundImageView;
import com.mbridge.msdk.config.dynamic.baseview.webview.ComponentWebView;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.cloud.GoogleDriveDialogHelper;
import com.tordaro.SmartFileManager.fragment.TordaRoAppsFragment;
import com.tordaro.SmartFileManager.smb.SmbRemotePanel;
import com.vungle.ads.internal.ui.view.VideoContentView;

public final class OnClickDispatcher implements View.OnClickListener {
    public final Object target;
    public final int kind;

    /**
     * kind must match the target's type as listed here. A mismatch is not caught at construction
     * and only surfaces as a ClassCastException on the first click.
     */
    public OnClickDispatcher(Object target, int kind) {
        this.kind = kind; // 0 = C3, 1 = ComponentButton, 2 = ComponentFrameLayout, 3 = ComponentGridView, 4 = ComponentHorizontalScrollView, 5 = ComponentImageView, 6 = ComponentInduceClickView, 7 = ComponentLinearLayout, 8 = ComponentListView, 9 = ComponentRelativeLayout, 10 = ComponentScrollView, 11 = ComponentTextView, 12 = ComponentWebView, 13 = Fm, 14 = GoogleDriveDialogHelper, 15 = RecyclerView, 16 = MainActivity, 17 = MoreOfferContainerView, 18 = NavDirections, 19 = O3, 20 = PlayerControlView , 21 = apps fragment, 22 = Runnable, 23 = SoundImageView, 24 = TTWebsiteActivity, 25 = VideoContentView, 26 = eum
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Each case casts target to its own type, then calls that type's static handler
                // with the target and the view.
                C3.a((C3) this.target, view);
                break;
            case 1:
                ComponentButton.a((ComponentButton) this.target, view);
                break;
            case 2:
                ComponentFrameLayout.a((ComponentFrameLayout) this.target, view);
                break;
            case 3:
                ComponentGridView.a((ComponentGridView) this.target, view);
                break;
            case 4:
                ComponentHorizontalScrollView.a((ComponentHorizontalScrollView) this.target, view);
                break;
            case 5:
                ComponentImageView.a((ComponentImageView) this.target, view);
                break;
            case 6:
                ComponentInduceClickView.a((ComponentInduceClickView) this.target,  view);
                break;
            case 7:
                ComponentLinearLayout.a((ComponentLinearLayout) this.target, view);
                break;
            case 8:
                ComponentListView.a((ComponentListView) this.target, view);
                break;
            case 9:
                ComponentRelativeLayout.a((ComponentRelativeLayout) this.target, view);
                break;
            case 10:
                ComponentScrollView.a((ComponentScrollView) this.target, view);
                break;
            case 11:
                ComponentTextView.a((ComponentTextView) this.target, view);
                break;
            case 12:
                ComponentWebView.a((ComponentWebView) this.target, view);
                break;
            case 13:
                // Unlike most cases, the static handler here belongs to a different class from the
                // type the target is cast to.
                Em.a((Fm) this.target, view);
                break;
            case 14:
                // The helper target and the clicked view go to its static
                // showCreateFolderFromActions.
                GoogleDriveDialogHelper.showCreateFolderFromActions((GoogleDriveDialogHelper) this.target, view);
                break;
            case 15:
                // The target here is a RecyclerView, not the activity; the handler is a static
                // method of MainActivity that takes that list and the clicked view.
                MainActivity.onNavIndicatorClick((RecyclerView) this.target, view);
                break;
            case 16:
                // Same activity class as kind 15, but here the activity itself is the target.
                MainActivity.onRateAppClick((MainActivity) this.target, view);
                break;
            case 17:
                MoreOfferContainerView.c((MoreOfferContainerView) this.target, view);
                break;
            case 18:
                // The target is a NavDirections, handed with the view to Navigation.c, so no
                // activity or fragment instance is held.
                Navigation.c((NavDirections) this.target, view);
                break;
            case 19:
                O3.a((O3) this.target, view);
                break;
            case 20:
                PlayerControlView.c((PlayerControlView) this.target, view);
                break;
            case 21:
                // The fragment instance itself is the target; its static invokeStoreButtonClick
                // receives it together with the view.
                TordaRoAppsFragment.invokeStoreButtonClick(((TordaRoAppsFragment) this.target), view);
                break;
            case 22:
                // The target is a bare Runnable, handed with the view to
                // SmbRemotePanel.runClickRunnable, so the listener holds no panel instance.
                SmbRemotePanel.runClickRunnable((Runnable) this.target, view);
                break;
            case 23:
                SoundImageView.b((SoundImageView) this.target, view);
                break;
            case 24:
                TTWebsiteActivity.a((TTWebsiteActivity) this.target, view);
                break;
            case 25:
                VideoContentView.a((VideoContentView) this.target, view);
                break;
            default:
                // Default also catches every kind above 26, so those targets must be eum instances
                // as well.
                eum.a((eum) this.target, view);
                break;


        }
    }
}
