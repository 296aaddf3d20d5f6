/*
 * Runnable that stores a kind code, a target and an argument, and when run casts both objects to
 * the types that kind expects before calling one routine. Most kinds forward the pair unchanged to
 * one static method; kinds 7 and 8 open a connection through a UsbSession's connectionManager
 * inline. Because the casts happen only in run, a target or argument that does not match its kind
 * fails with ClassCastException when the task runs, not when it is built.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Util;
import androidx.media3.common.util.WakeLockManager;
import androidx.media3.common.util.WifiLockManager;
import androidx.media3.exoplayer.CodecParameters;
import androidx.media3.exoplayer.video.VideoRendererEventListener;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewStartUpResult;

import com.google.common.util.concurrent.ListenableFuture;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.media.Uk;
import com.inmobi.media.V1;
import com.inmobi.media.W1;
import com.mbridge.msdk.config.component.wei.WeiCpt;
import com.tordaro.SmartFileManager.activity.VaultActivity;
import com.tordaro.SmartFileManager.activity.VideoPlayerActivity;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.services.ads.UnityAdsImplementation;
import com.vungle.ads.BidTokenCallback;
import com.vungle.ads.internal.VungleInternal;
import com.vungle.ads.internal.session.UnclosedAdDetector;
import com.yubico.yubikit.android.ui.YubiKeyPromptActivity;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SwitchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public SwitchRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;
        // Kinds 0 to 28 have their own case; 29 and any other value, negatives included, reach
        // default.
        switch (kind) {
            case 0:
                // Kinds 0 to 4 all call Uk.a; the cast on argument selects which overload runs.
                Uk.a((Uk) target, (V1) argument);
                return;
            case 1:
                Uk.a((Uk) target, (AdMetaInfo) argument);
                return;
            case 2:
                Uk.a((Uk) target, (com.inmobi.media.xk) argument);
                return;
            case 3:
                Uk.a((Uk) target, (InMobiAdRequestStatus) argument);
                return;
            case 4:
                Uk.a((Uk) target, (String) argument);
                return;
            case 5:
                UnclosedAdDetector.a((UnclosedAdDetector) target, (String) argument);
                return;
            case 6:
                UnityAdsImplementation.c((IUnityAdsLoadListener) target, (String) argument);
                return;
            case 7: {
                // For kind 7, target must be a UsbSession and argument a ResultCallback2.
                UsbSession session = (UsbSession) target;
                ResultCallback2 callback = (ResultCallback2) argument;
                // Hand an open connection to the callback and close it afterwards; I/O failures go to the callback
                try (Closeable connection = session.connectionManager.openConnection(DeviceConnection.class)) {
                    // If close throws IOException after this success call, the catch below also
                    // runs, so the callback sees a failure as well.
                    callback.invoke(new ConnectionResult(connection, null));
                } catch (IOException e) {
                    // Non-IO exceptions from the callback are not caught here and leave run once
                    // the connection is closed.
                    callback.invoke(ConnectionResult.failure(e));
                }
                return;
            }
            case 8: {
                // Kind 8 uses the worker's session for the connection and its queue for pending
                // callbacks.
                OtpConnectionWorker worker = (OtpConnectionWorker) target;
                OtpResultCallback callback = (OtpResultCallback) argument;
                // Serve queued callbacks on one OTP connection until the close signal is taken from the queue
                try (Closeable connection = worker.session.connectionManager.openConnection(OtpDeviceConnection.class)) {
                    // Every queued callback gets the same open connection, which closes only after
                    // the loop ends.
                    while (true) {
                        try {
                            // take blocks until an entry arrives.
                            ResultCallback2 pending = (ResultCallback2) worker.queue.take();
                            // Identity comparison: only the exact closeSignal object ends the
                            // loop.
                            if (pending == UsbSession.closeSignal) {
                                UsbSession.logger.debug("Closing CachedOtpConnection");
                                // Breaking leaves the try, which closes the connection.
                                break;
                            }
                            try {
                                pending.invoke(new ConnectionResult(connection, null));
                            } catch (Exception e) {
                                // A throwing callback is logged and skipped so later callbacks
                                // still run.
                                Logging.logWithThrowable(1, UsbSession.logger, "OtpConnection callback threw an exception", e);
                            }
                        } catch (InterruptedException e) {
                            // Interruption is only logged and the loop goes on waiting, so the
                            // close signal is the sole way out.
                            Logging.logWithThrowable(1, UsbSession.logger, "InterruptedException when processing OtpConnection: ", e);
                        }
                    }
                } catch (IOException e) {
                    // The callback passed as argument is used only when opening or closing the
                    // connection fails.
                    callback.invoke(ConnectionResult.failure(e));
                }
                return;
            }
            // Kinds 9 to 29 pass target and argument, cast, straight to one static method each.
            case 9:
                Util.b((PendingFuture) target, (ListenableFuture) argument);
                return;
            case 10:
                // Kinds 10 and 11 call VaultActivity lambdas with an ArrayList and a List
                // respectively.
                VaultActivity.addUrisTask$lambda$109((VaultActivity) target, (ArrayList) argument);
                return;
            case 11:
                VaultActivity.applyEntries$lambda$102((VaultActivity) target, (List) argument);
                return;
            case 12:
                VideoPlayerActivity.saveBitmapInBackground$lambda$18((VideoPlayerActivity) target, (Bitmap) argument);
                return;
            case 13:
                // Kinds 13 to 16 each call a different EventDispatcher static with a String,
                // VideoSize, Exception or CodecParameters.
                VideoRendererEventListener.EventDispatcher.i((VideoRendererEventListener.EventDispatcher) target, (String) argument);
                return;
            case 14:
                VideoRendererEventListener.EventDispatcher.f((VideoRendererEventListener.EventDispatcher) target, (VideoSize) argument);
                return;
            case 15:
                VideoRendererEventListener.EventDispatcher.b((VideoRendererEventListener.EventDispatcher) target, (Exception) argument);
                return;
            case 16:
                VideoRendererEventListener.EventDispatcher.k((VideoRendererEventListener.EventDispatcher) target, (CodecParameters) argument);
                return;
            case 17:
                ViewTransition.a((ViewTransition) target, (View[]) argument);
                return;
            case 18:
                VungleInternal.a((BidTokenCallback) target, (BidTokenPayload) argument);
                return;
            case 19:
                W1.a((W1) target, (RelativeLayout) argument);
                return;
            case 20:
                // Kinds 20 and 23 hand an AtomicBoolean to the wake-lock and wifi-lock managers'
                // static b methods.
                WakeLockManager.b((WakeLockManager) target, (AtomicBoolean) argument);
                return;
            case 21:
                WebViewCompat.d((WebViewCompat.WebViewStartUpCallback) target, (WebViewStartUpResult) argument);
                return;
            case 22:
                WeiCpt.g((WeiCpt) target, (com.mbridge.msdk.config.component.wei.model.a) argument);
                return;
            case 23:
                WifiLockManager.b((WifiLockManager) target, (AtomicBoolean) argument);
                return;
            case 24:
                YubiKeyPromptActivity.c((YubiKeyPromptActivity) target, (KeyDevice) argument);
                return;
            case 25:
                com.mbridge.msdk.config.component.info.provider.subprovider.a.a((com.mbridge.msdk.config.component.info.provider.subprovider.a) target, (com.mbridge.msdk.config.component.info.provider.listener.a) argument);
                return;
            case 26:
                com.mbridge.msdk.config.component.pipeline.a.c((com.mbridge.msdk.config.component.pipeline.a) target, (com.mbridge.msdk.config.component.base.b) argument);
                return;
            case 27:
                com.inmobi.media.ak.a((Intent) target, (Context) argument);
                return;
            case 28:
                com.mbridge.msdk.config.dynamic.utils.image.b.i((ImageView) target, (com.mbridge.msdk.video.dynview.shape.a) argument);
                return;
            // Default swaps the roles of case 28: the Bitmap array is the target and the ImageView
            // the argument.
            default:
                com.mbridge.msdk.config.dynamic.utils.image.b.b((Bitmap[]) target, (ImageView) argument);
                return;
        }
    }
}
