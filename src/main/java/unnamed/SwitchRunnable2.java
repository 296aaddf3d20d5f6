/*
 * Runnable that packs one of thirty deferred calls into an integer task id and two untyped
 * arguments, so a single class can carry many unrelated callbacks. run casts first and second to
 * the types its case expects and passes them to a static method. Ids 0 to 28 each have their own
 * case, and any other id goes to the default branch. Two cases do their own NFC work instead of
 * delegating. Because the casts happen only in run, an id paired with the wrong argument types
 * fails there with ClassCastException, not at construction.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.net.Uri;
import android.nfc.tech.IsoDep;
import android.view.WindowInsets;

import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.source.preload.PreloadMediaSource;
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;
import androidx.media3.ui.PlayerView;
import androidx.room.TransactionExecutor;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.window.layout.SidecarWindowBackend;
import androidx.window.layout.WindowLayoutInfo;

import com.google.common.util.concurrent.ListenableFuture;
import com.inmobi.media.N5;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveAuthHelper;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveService;
import com.tordaro.SmartFileManager.cloud.onedrive.database.OneDriveCacheManager;
import com.tordaro.SmartFileManager.fragment.RecentFilesFragment;
import com.tordaro.SmartFileManager.fragment.SystemInfoFragment;
import com.tordaro.SmartFileManager.fragment.TrashFragment;
import com.tordaro.SmartFileManager.smb.SmbTransferService;
import com.tordaro.SmartFileManager.util.CustomProgressDialog;
import com.tordaro.SmartFileManager.util.SafeRunner;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.InitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.operation.show.ShowOperationState;
import com.unity3d.services.core.properties.SdkProperties;
import com.unity3d.services.store.core.api.Store;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.input.ReadAheadInputStream;

public final class SwitchRunnable2 implements Runnable {

    public final int taskId;
    public final Object first;
    public final Object second;

    public SwitchRunnable2(final int taskId, final Object first, final Object second) {
        this.taskId = taskId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                // Here first is the Consumer and second the listener, unlike the cases that put
                // the receiver object first.
                MediaSourceEventListener.EventDispatcher.a((Consumer) first, (MediaSourceEventListener) second);
                break;

            case 1:
                // Cases 1 to 3 share a Context as the second argument and differ only in the first
                // argument's type and in the helper called.
                N5.a((Integer) first, (Context) second);
                break;

            case 2:
                N5.b((WindowInsets) first, (Context) second);
                break;

            case 3:
                N5.a((Map) first, (Context) second);
                break;

            case 4:
                NetworkTypeObserver.a((NetworkTypeObserver) first, (Context) second);
                break;

            // Blocks the running thread, polling every 250 ms, until the tag's IsoDep connection
            // drops. Only then does the given Runnable run.
            case 5: {
                final NfcKeyDevice device = (NfcKeyDevice) first;
                final Runnable runnable = (Runnable) second;
                try {
                    // wait until the tag leaves the field
                    final IsoDep isoDep = IsoDep.get(device.tag);
                    isoDep.connect();
                    while (isoDep.isConnected()) {
                        Thread.sleep(250L);
                    }
                } catch (final SecurityException | InterruptedException | IOException ignored) {
                }
                runnable.run();
                break;
            }

            case 6: {
                final NfcKeyDevice device = (NfcKeyDevice) this.first;
                final ResultCallback2 resultCallback2 = (ResultCallback2) this.second;
                try {
                    // The open connection is handed to the callback inside a success Result and
                    // closed after the callback returns.
                    final Closeable connection = device.openConnection();
                    try {
                        resultCallback2.invoke(new Result(connection, null));
                    } catch (final Throwable ex) {
                        // If the callback throws, the connection is still closed. A failure while
                        // closing is attached as suppressed, so the callback's exception is the
                        // one that propagates.
                        try {
                            connection.close();
                        } catch (final Throwable ex2) {
                            ex.addSuppressed(ex2);
                        }
                        throw ex;
                    }
                    connection.close();
                } catch (final IOException ex3) {
                    // An IOException from opening is passed to the callback unchanged, wrapped in
                    // a failure result.
                    resultCallback2.invoke(Result.failure(ex3));
                } catch (final Exception ex4) {
                    // Any other exception becomes an IOException whose message names
                    // NfcCardConnection and carries the original message. Example: an exception
                    // with message "x" yields "openConnection(NfcCardConnection) exception: x".
                    resultCallback2.invoke(Result.failure(new IOException("openConnection(" +
                            NfcCardConnection.class.getSimpleName() + ") exception: " +
                            ex4.getMessage())));
                }
                break;
            }

            case 7:
                OfflineLicenseHelper.b((OfflineLicenseHelper) first, (SettableResult) second);
                break;

            case 8:
                OneDriveAuthHelper.dispatchCheckAuthentication((OneDriveAuthHelper) first, (OneDriveService) second);
                break;

            case 9:
                OneDriveCacheManager.runInvalidateFolder((OneDriveCacheManager) first, (String) second);
                break;

            case 10:
                PlayerView.a((PlayerView) first, (Bitmap) second);
                break;

            case 11:
                PreloadMediaSource.f((PreloadMediaSource) first, (Timeline) second);
                break;

            case 12:
                ReadAheadInputStream.a((ReadAheadInputStream) first, (byte[]) second);
                break;

            case 13:
                RecentFilesFragment.stopRefreshing((RecentFilesFragment) first, (SwipeRefreshLayout) second);
                break;

            case 14:
                ResourcesCompat.FontCallback.a((ResourcesCompat.FontCallback) first, (Typeface) second);
                break;

            case 15:
                // Cases 15 and 16 hand the Runnable to a helper together with the fragment or
                // activity that goes with it.
                SafeRunner.runIfFragmentAdded((Fragment) first, (Runnable) second);
                break;

            case 16:
                SafeRunner.runIfActivityAlive((Activity) first, (Runnable) second);
                break;

            case 17:
                // Cases 17 and 18 both take a String second argument, but they expect different
                // listener interface types and call different helpers.
                SdkProperties.c((InitializationListener) first, (String) second);
                break;

            case 18:
                SdkProperties.b((IUnityAdsInitializationListener) first, (String) second);
                break;

            case 19:
                ShowOperationState.b((ShowOperationState) first, (String) second);
                break;

            case 20:
                ShowOperationState.d((ShowOperationState) first, (UnityAds.UnityAdsShowCompletionState) second);
                break;

            case 21:
                SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a((SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) first, (WindowLayoutInfo) second);
                break;

            case 22:
                SimpleBasePlayer.d((SimpleBasePlayer) first, (ListenableFuture) second);
                break;

            case 23:
                SmbTransferService.dispatchTransferFailed((SmbTransferService) first, (Exception) second);
                break;

            case 24:
                SphericalGLSurfaceView.b((SphericalGLSurfaceView) first, (SurfaceTexture) second);
                break;

            case 25:
                // Here the Integer comes first and the String second.
                Store.a((Integer) first, (String) second);
                break;

            case 26:
                SystemInfoFragment.showProgressDialogOnUi((SystemInfoFragment) first, (CustomProgressDialog) second);
                break;

            case 27:
                // The argument order is reversed compared with most cases: the Runnable is first
                // and the executor second.
                TransactionExecutor.a((Runnable) first, (TransactionExecutor) second);
                break;

            case 28:
                TrashFragment.stopRefreshing((TrashFragment) this.first, (SwipeRefreshLayout) this.second);
                break;

            default:
                // Any id outside 0 to 28 reaches this call, so a mistyped id surfaces here as a
                // ClassCastException rather than as a missing-case error.
                TrustedWebActivityServiceConnectionPool.a((TrustedWebActivityServiceConnectionPool) first, (Uri) second);
                break;
        }
    }
}
