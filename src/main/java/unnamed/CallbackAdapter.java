/*
 * Adapts one target object to many callback interfaces at once: each interface method casts target
 * to the type it expects and forwards the call, mostly to a static helper on that type. A caller
 * builds an instance from a target and a kind, then hands it out as whichever single interface it
 * needs, so only that interface's methods ever run. kind matters only where interfaces share a
 * method shape: accept(Object), apply2 and get switch on it, and every other method ignores it.
 * Because each method casts target, calling a method that does not fit the target's type throws
 * ClassCastException.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.SpecialEffectsController;
import androidx.media3.common.FlagSet;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.container.ReorderingBufferQueue;
import androidx.media3.datasource.cache.CacheWriter;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.offline.ProgressiveDownloader;
import androidx.media3.exoplayer.source.ProgressiveMediaExtractor;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.RandomTrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleExtractor;
import androidx.media3.extractor.ts.SeiReader;
import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.animation.AnimatableView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.internal.StaticLayoutBuilderConfigurer;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.textfield.TextInputLayout;
import com.mbridge.msdk.config.component.vc.VCCpt;
import com.microsoft.identity.common.java.exception.ClientException;
import com.microsoft.identity.common.java.net.HttpResponse;
import com.microsoft.identity.common.java.providers.oauth2.ITokenResponseHandler;
import com.microsoft.identity.common.java.providers.oauth2.OAuth2Strategy;
import com.microsoft.identity.common.java.providers.oauth2.TokenResult;
import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.cloud.onedrive.OneDriveApiClient;
import com.tordaro.SmartFileManager.fragment.TrashFragment;
import com.vungle.ads.internal.ui.view.AdVideoView;
import com.vungle.ads.internal.ui.view.VideoContentView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.compress.compressors.lz77support.LZ77Compressor;
import org.apache.commons.compress.compressors.snappy.SnappyCompressorOutputStream;
import org.apache.commons.io.function.IOBaseStream;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IORunnable;
import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.IOTriConsumer;
import org.apache.commons.io.function.IOTriFunction;
import org.apache.commons.io.input.SequenceReader;
import org.apache.commons.io.input.UncheckedBufferedReader;
import org.apache.commons.io.input.UncheckedFilterInputStream;
import org.apache.commons.io.input.UncheckedFilterReader;
import org.apache.commons.io.output.UncheckedFilterOutputStream;

public final class CallbackAdapter
  implements MaterialShapeDrawable.OnCornerSizeChangeListener, BinaryOperation, NavigationBarView.OnItemSelectedListener, CanvasCompat.CanvasOperation, ITokenResponseHandler, OneDriveApiClient.OnProgressCallback, CacheWriter.ProgressListener, ProgressiveMediaExtractor.Factory, IOTriFunction, TrackSelectionUtil.AdaptiveTrackSelectionFactory, AnimatableView.Listener, ReorderingBufferQueue.OutputConsumer, IOSupplier, ListenerSet.IterationFinishedEvent, LZ77Compressor.Callback, CancellationSignal.OnCancelListener, SplitStrategy, Consumer, StaticLayoutBuilderConfigurer, CharMatchPredicate, ActivityResultCallback, IOTriConsumer, IOFunction, com.mbridge.msdk.config.activity.backdispatcher.b, AdVideoView.VideoTransformCallback
{
  // Selects the call made by methods that several kinds share
  public final int kind;
  /**
   * Set once in the constructor and never reassigned; every method casts it to its own expected
   * type, so one instance serves a single target.
   */
  public final Object target;
  
  public CallbackAdapter(Object paramObject, int paramInt)
  {
    kind = paramInt;
    target = paramObject;
  }
  
  @Override
  public final void onProgress(int paramInt)
  {
    // Passes the progress value through unchanged to the CloudService callback held as target.
    CloudService.ProgressCallback localProgressCallback = (CloudService.ProgressCallback)target;
    localProgressCallback.onProgress(paramInt);
  }
  
  @Override
  public final void accept(LZ77Compressor.Block paramBlock)
  {
    // Hands each block the LZ77 compressor emits to the static helper on the
    // SnappyCompressorOutputStream target.
    SnappyCompressorOutputStream.a((SnappyCompressorOutputStream)target, paramBlock);
  }
  
  @Override
  public final void accept(Object paramObject1, Object paramObject2, Object paramObject3)
  {
    UncheckedFilterOutputStream localStream = (UncheckedFilterOutputStream)target;
    // The three arguments arrive untyped and are cast to byte[], Integer and Integer before the
    // stream helper gets them; other argument types throw ClassCastException.
    UncheckedFilterOutputStream.d(localStream, (byte[])paramObject1, (Integer)paramObject2, (Integer)paramObject3);
  }
  
  @Override
  public final Object apply(Object paramObject)
    throws IOException
  {
    // Registers the given IORunnable as a close action on the IOBaseStream target and returns
    // whatever onClose returns.
    return ((IOBaseStream)target).onClose((IORunnable)paramObject);
  }
  
  @Override
  public final void accept(Object paramObject)
  {
    // kind 18 sends cues through the SubtitleExtractor target's helper; any other kind treats
    // target as a CuesOutput and calls onCues directly. For example, new
    // CallbackAdapter(extractor, 18) routes through SubtitleExtractor.a.
    switch (kind)
    {
    case 18: 
      SubtitleExtractor localSubtitleExtractor = (SubtitleExtractor)target;
      SubtitleExtractor.a(localSubtitleExtractor, (CuesWithTiming)paramObject);
      return;
    default: 
      CuesOutput localCuesOutput = (CuesOutput)target;
      localCuesOutput.onCues((CuesWithTiming)paramObject);
      return;
    }
  }
  
  @Override
  public final Object apply(Object paramObject1, Object paramObject2, Object paramObject3)
    throws IOException
  {
    // Adapts RandomAccessFile.read(buffer, offset, length) to a three-argument function that
    // returns the count of bytes read, or -1 at end of file, boxed as Integer. For example, (buf,
    // 0, 512) on a file with 100 bytes left can return 100.
    RandomAccessFile localRandomAccessFile = (RandomAccessFile)target;
    // Unboxing a null offset or length throws NullPointerException before any read happens.
    int i = ((Integer)paramObject2).intValue();
    int j = ((Integer)paramObject3).intValue();
    return Integer.valueOf(localRandomAccessFile.read((byte[])paramObject1, i, j));
  }
  
  @Override
  public final Object apply2(Object paramObject1, Object paramObject2)
  {
    // kind 1 ignores the first argument and applies the SingleArgFunction target to the second.
    // Any other kind maps every element of the second argument through an ElementMapper bound to
    // the first argument.
    int i = kind;
    Object localObject = target;
    switch (i)
    {
    case 1: 
      return ((SingleArgFunction)localObject).apply(paramObject2);
    default: 
      ElementMapper localMapper = (ElementMapper)localObject;
      // The second argument must really be a List; a Collection of another kind passes the first
      // cast but throws ClassCastException at the List cast.
      return CollectionHelpers.transformList((List)(Collection)paramObject2, new BoundElementMapper(localMapper, paramObject1));
    }
  }
  
  @Override
  public final void configure(StaticLayout.Builder paramBuilder)
  {
    // Passes the StaticLayout.Builder to the TextInputLayout target's static helper to be
    // configured.
    TextInputLayout.b((TextInputLayout)target, paramBuilder);
  }
  
  @Override
  public final void consume(long paramLong, ParsableByteArray paramParsableByteArray)
  {
    // Forwards each time-stamped buffer that the reordering queue releases to the SeiReader
    // target, keeping the timestamp with its data.
    SeiReader.a((SeiReader)target, paramLong, paramParsableByteArray);
  }
  
  @Override
  public final ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition paramDefinition)
  {
    // Leaves the creation of every adaptive selection to the RandomTrackSelection.Factory target.
    return RandomTrackSelection.Factory.a((RandomTrackSelection.Factory)target, paramDefinition);
  }
  
  @Override
  public final ProgressiveMediaExtractor createProgressiveMediaExtractor(PlayerId paramPlayerId)
  {
    // Builds a progressive extractor from the ExtractorsFactory target and passes the player id
    // along with it.
    return ProgressiveMediaSource.Factory.a((ExtractorsFactory)target, paramPlayerId);
  }
  
  @Override
  public final boolean matches(char paramChar)
  {
    // A char matches when the bit at its code is set. For example, 'a' (97) matches only if bit 97
    // is set, and codes beyond the set's length read as false.
    return ((BitSet)target).get(paramChar);
  }
  
  @Override
  public final Iterator splitIterator(SplitterConfig paramConfig, CharSequence paramCharSequence)
  {
    SeparatorMatcher localMatcher = (SeparatorMatcher)target;
    // Each call builds a new SplitIterator over the given text, so separate splits of the same
    // text share no position.
    return new SplitIterator(paramConfig, paramCharSequence, localMatcher, 0);
  }
  
  @Override
  public final Object get()
  {
    // kind 13, 23 and 24 expect a SequenceReader, an UncheckedBufferedReader.Builder and an
    // UncheckedFilterInputStream.Builder target; any other kind assumes an
    // UncheckedFilterReader.Builder. For example, kind 23 returns whatever the buffered-reader
    // builder helper returns.
    int i = kind;
    Object localObject = target;
    switch (i)
    {
    case 13: 
      return SequenceReader.a((SequenceReader)localObject);
    case 23: 
      return UncheckedBufferedReader.Builder.b((UncheckedBufferedReader.Builder)localObject);
    case 24: 
      return UncheckedFilterInputStream.Builder.b((UncheckedFilterInputStream.Builder)localObject);
    default: 
      return UncheckedFilterReader.Builder.b((UncheckedFilterReader.Builder)localObject);
    }
  }
  
  @Override
  public final TokenResult handleTokenResponse(HttpResponse paramHttpResponse)
    throws ClientException
  {
    // Turns the HTTP response into a token result through the OAuth2Strategy target; a
    // ClientException thrown there propagates unchanged.
    return ((OAuth2Strategy)target).getTokenResultFromHttpResponse(paramHttpResponse);
  }
  
  @Override
  public final void invoke(Object paramObject1, FlagSet paramFlagSet)
  {
    // Hands each listener and the collected event flags from a ListenerSet iteration to the
    // SimpleBasePlayer target's helper.
    SimpleBasePlayer.y((SimpleBasePlayer)target, (Player.Listener)paramObject1, paramFlagSet);
  }
  
  @Override
  public final void onActivityResult(Object paramObject)
  {
    // Passes the launched activity's result to TrashFragment's handler; the result must be an
    // ActivityResult.
    TrashFragment.onActivityResultReceived((TrashFragment)target, (ActivityResult)paramObject);
  }
  
  /**
   * Starts the Animator target again each time the animatable view reports an end, so the
   * animation repeats for as long as those reports keep arriving.
   */
  @Override
  public final void onAnimationEnd()
  {
    ((Animator)target).start();
  }
  
  @Override
  public final void onCancel()
  {
    // On cancellation, hands the SpecialEffectsController.Operation target to its static helper.
    SpecialEffectsController.Operation.a((SpecialEffectsController.Operation)target);
  }
  
  @Override
  public final void a()
  {
    // Implements the single method of interface b by calling VCCpt.g on the target.
    VCCpt.g((VCCpt)target);
  }
  
  @Override
  public final void onCornerSizeChange(float paramFloat)
  {
    // Forwards the new corner size to the MaterialButton target's helper.
    MaterialButton.b((MaterialButton)target, paramFloat);
  }
  
  @Override
  public final boolean onNavigationItemSelected(MenuItem paramMenuItem)
  {
    // Returns NavigationUI's result for the NavController target and the chosen item, which the
    // navigation bar reads as whether to show the item as selected.
    return NavigationUI.e((NavController)target, paramMenuItem);
  }
  
  @Override
  public final void onProgress(long paramLong1, long paramLong2, long paramLong3)
  {
    // Passes the three progress values to the ProgressiveDownloader target in the same order the
    // cache writer reports them.
    ProgressiveDownloader.a((ProgressiveDownloader)target, paramLong1, paramLong2, paramLong3);
  }
  
  @Override
  public final void onVideoTransformed(float paramFloat1, float paramFloat2)
  {
    // Forwards both transform values to the VideoContentView target.
    VideoContentView.b((VideoContentView)target, paramFloat1, paramFloat2);
  }
  
  @Override
  public final void run(Canvas paramCanvas)
  {
    // Carries out the canvas operation by letting the NavigationView target's helper draw on the
    // given canvas.
    NavigationView.a((NavigationView)target, paramCanvas);
  }
}
