/*
 * One adapter class implements many single-method callback interfaces and routes each call to a
 * held target object. The constructor stores an Object target and an int kind. Each interface
 * method casts target to the type it expects, then either calls it directly or passes it to a
 * static helper. Where one interface serves several targets, kind picks the branch, and the
 * default branch takes every unlisted value. Callers must pair kind with a target of the matching
 * type, because a wrong pairing fails with ClassCastException only when the callback fires, not at
 * construction.
 */
package unnamed;

import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.FragmentKt;
import androidx.fragment.app.FragmentResultListener;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.container.ReorderingBufferQueue;
import androidx.media3.datasource.ByteArrayDataSource;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.audio.AudioCapabilitiesReceiver;
import androidx.media3.exoplayer.audio.AudioTrackAudioOutputProvider;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.scheduler.RequirementsWatcher;
import androidx.media3.exoplayer.source.preload.BasePreloadManager;
import androidx.media3.exoplayer.source.preload.RankingDataComparator;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.BinarySearchSeeker;
import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.inmobi.media.B1;
import com.microsoft.identity.common.internal.broker.InstallCertActivityLauncher;
import com.microsoft.identity.common.internal.providers.oauth2.CameraPermissionRequestHandler;
import com.tordaro.SmartFileManager.fragment.FtpFragment;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.unity3d.ads.adplayer.AndroidWebViewContainer;
import com.vungle.ads.internal.platform.AndroidPlatform;
import com.vungle.ads.internal.ui.AdActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.List;

import org.apache.commons.compress.compressors.lz4.BlockLZ4CompressorOutputStream;
import org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorInputStream;
import org.apache.commons.compress.compressors.lz77support.AbstractLZ77CompressorInputStream;
import org.apache.commons.compress.compressors.lz77support.LZ77Compressor;
import org.apache.commons.compress.compressors.snappy.FramedSnappyCompressorInputStream;
import org.apache.commons.compress.utils.ByteUtils;
import org.apache.commons.io.filefilter.MagicNumberFileFilter;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOPredicate;
import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.IOTriFunction;

public final class DispatchAdapter implements ByteUtils.ByteSupplier, OnApplyWindowInsetsListener, OnSuccessListener, AudioCapabilitiesReceiver.Listener, RankingDataComparator.InvalidationListener, LZ77Compressor.Callback, AccessibilityViewCommand, ByteArrayDataSource.UriResolver, ActivityResultCallback, DefaultTrackSelector.TrackInfo.Factory, DrmSessionManagerProvider, RequirementsWatcher.Listener, IOSupplier, BinarySearchSeeker.SeekTimestampConverter, FragmentResultListener, ReorderingBufferQueue.OutputConsumer, ConsentInfoUpdateFailureListener, IOPredicate, IOTriFunction, InputConnectionCompat.OnCommitContentListener, IOFunction, BinaryOperation, CanvasCompat.CanvasOperation {
    /**
     * Picks the branch in the methods that switch on it; methods without a switch ignore it.
     */
    public final int kind;
    /**
     * Receiver or argument for every callback; its runtime type must match the interface the
     * adapter is used through.
     */
    public final Object target;

    @Override // org.apache.commons.compress.utils.ByteUtils.ByteSupplier
    public int getAsByte() throws IOException {
        // Kind 0 reads one byte from an LZ77 stream, and kind 18 goes to the framed LZ4 stream's
        // helper. Every other kind goes to the framed Snappy stream's helper, so kind 5 with a
        // Snappy target takes the default path.
        switch (this.kind) {
            case 0:
                return ((AbstractLZ77CompressorInputStream) this.target).readOneByte();
            case 18:
                return FramedLZ4CompressorInputStream.a((FramedLZ4CompressorInputStream) this.target);
            default:
                return FramedSnappyCompressorInputStream.a((FramedSnappyCompressorInputStream) this.target);
        }
    }

    @Override // org.apache.commons.io.function.IOSupplier
    public Object get() throws IOException {
        // Each call opens a new stream on the URL; the caller owns it and must close it.
        return ((URL) this.target).openStream();
    }

    @Override // org.apache.commons.io.function.IOPredicate
    public boolean test(Object obj) {
        // Kind 22 passes the target as a predicate to a static helper; any other kind passes it as
        // an untyped first argument.
        switch (this.kind) {
            case 22:
                return IOPredicate.s((IOPredicate) this.target, obj);
            default:
                return IOPredicate.g(this.target, obj);
        }
    }

    @Override // org.apache.commons.io.function.IOFunction
    public Object apply(Object obj) {
        // The filter is the target, and the argument must be a RandomAccessFile.
        return MagicNumberFileFilter.a((MagicNumberFileFilter) this.target, (RandomAccessFile) obj);
    }

    @Override // org.apache.commons.io.function.IOTriFunction
    public Object apply(Object obj, Object obj2, Object obj3) throws IOException {
        // Unboxes offset and length from Integer, so a null argument throws NullPointerException;
        // returns the InputStream's read count, which is -1 at end of stream.
        return ((InputStream) this.target).read((byte[]) obj, ((Integer) obj2).intValue(), ((Integer) obj3).intValue());
    }

    @Override // org.apache.commons.compress.compressors.lz77support.LZ77Compressor.Callback
    public void accept(LZ77Compressor.Block block) {
        // Hands each block the LZ77 compressor emits to the LZ4 block output stream held as
        // target.
        BlockLZ4CompressorOutputStream.a((BlockLZ4CompressorOutputStream) this.target, block);
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // Kind 1 routes insets to the AdActivity target; every other kind routes them to the
        // AndroidWebViewContainer target; the helper's returned insets are passed back to the
        // caller.
        switch (this.kind) {
            case 1:
                return AdActivity.a((AdActivity) this.target, view, windowInsetsCompat);
            default:
                return AndroidWebViewContainer.b((AndroidWebViewContainer) this.target, view, windowInsetsCompat);
        }
    }

    /**
     * Forwards new audio capabilities unchanged to the output provider, whatever kind holds.
     */
    @Override // androidx.media3.exoplayer.audio.AudioCapabilitiesReceiver.Listener
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        ((AudioTrackAudioOutputProvider) this.target).onAudioCapabilitiesChanged(audioCapabilities);
    }

    @Override // androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener
    public boolean onCommitContent(InputContentInfoCompat inputContentInfoCompat, int i, Bundle bundle) {
        // The target is the View; the flags int and options bundle pass through unchanged.
        return InputConnectionCompat.a((View) this.target, inputContentInfoCompat, i, bundle);
    }

    /**
     * A consent info update failure is reported as completion, with the error handed to the
     * listener held as target.
     */
    @Override // unnamed.ConsentInfoUpdateFailureListener
    public void onConsentInfoUpdateFailure(ConsentFormError error) {
        ((GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener) this.target).consentGatheringComplete(error);
    }

    @Override // androidx.fragment.app.FragmentResultListener
    public void onFragmentResult(String str, Bundle bundle) {
        // Passes the request key and result bundle, together with the target handler, to a static
        // helper.
        FragmentKt.a((FragmentResultHandler) this.target, str, bundle);
    }

    /**
     * Any change to ranking data makes the held preload manager invalidate.
     */
    @Override // androidx.media3.exoplayer.source.preload.RankingDataComparator.InvalidationListener
    public void onRankingDataComparatorInvalidated() {
        ((BasePreloadManager) this.target).invalidate();
    }

    @Override // androidx.media3.exoplayer.scheduler.RequirementsWatcher.Listener
    public void onRequirementsStateChanged(RequirementsWatcher requirementsWatcher, int i) {
        // The watcher and the requirements state int it reports are passed on with the download
        // manager.
        DownloadManager.a((DownloadManager) this.target, requirementsWatcher, i);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        // Kind 2 expects an AppSetIdInfo result; every other kind passes the raw result untyped.
        switch (this.kind) {
            case 2:
                AndroidPlatform.b((AndroidPlatform) this.target, (AppSetIdInfo) obj);
                return;
            default:
                B1.a((SuccessHandler) this.target, obj);
                return;
        }
    }

    @Override // androidx.media3.extractor.BinarySearchSeeker.SeekTimestampConverter
    public long timeUsToTargetTime(long j) {
        // Converts a seek time in microseconds to a FLAC sample number, so at a 44100 Hz sample
        // rate one second maps to sample 44100.
        return ((FlacStreamMetadata) this.target).getSampleNumber(j);
    }

    @Override // unnamed.BinaryOperation
    public Object apply2(Object obj, Object obj2) {
        // Ignores the first operand and applies the target function to the second.
        return ((UnaryFunction) this.target).apply(obj2);
    }

    @Override // androidx.media3.container.ReorderingBufferQueue.OutputConsumer
    public void consume(long j, ParsableByteArray parsableByteArray) {
        // Receives each item with its timestamp once the queue releases it, and hands both to the
        // extractor.
        FragmentedMp4Extractor.c((FragmentedMp4Extractor) this.target, j, parsableByteArray);
    }

    @Override // androidx.core.view.accessibility.AccessibilityViewCommand
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        // Runs an accessibility action for the drag handle view held as target.
        return BottomSheetDragHandleView.a((BottomSheetDragHandleView) this.target, view, commandArguments);
    }

    @Override // androidx.media3.datasource.ByteArrayDataSource.UriResolver
    public byte[] resolve(Uri uri) {
        // The target is the byte array; the helper gets it along with the requested URI.
        return ByteArrayDataSource.b((byte[]) this.target, uri);
    }

    @Override // androidx.media3.exoplayer.trackselection.DefaultTrackSelector.TrackInfo.Factory
    public List create(int i, TrackGroup trackGroup, int[] iArr) {
        // The held selector parameters are passed with the renderer index, track group and
        // per-format support flags.
        return DefaultTrackSelector.b((DefaultTrackSelector.Parameters) this.target, i, trackGroup, iArr);
    }

    @Override // androidx.media3.exoplayer.drm.DrmSessionManagerProvider
    public DrmSessionManager get(MediaItem mediaItem) {
        // The same held DRM session manager is passed along with each media item.
        return DownloadHelper.c((DrmSessionManager) this.target, mediaItem);
    }

    @Override // com.google.android.material.canvas.CanvasCompat.CanvasOperation
    public void run(Canvas canvas) {
        // Lets the held layout draw on the given canvas through a static helper.
        MaskableFrameLayout.b((MaskableFrameLayout) this.target, canvas);
    }

    /**
     * Argument order is target first, then kind.
     */
    public DispatchAdapter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object obj) {
        // Kind 10 expects a Boolean result, kind 20 a picked Uri, and every other kind an
        // ActivityResult; a result of another type throws ClassCastException.
        switch (this.kind) {
            case 10:
                CameraPermissionRequestHandler.c((CameraPermissionRequestHandler) this.target, (Boolean) obj);
                return;
            case 20:
                FtpFragment.onKeyFilePicked((FtpFragment) this.target, (Uri) obj);
                return;
            default:
                InstallCertActivityLauncher.l((InstallCertActivityLauncher) this.target, (ActivityResult) obj);
                return;
        }
    }
}
