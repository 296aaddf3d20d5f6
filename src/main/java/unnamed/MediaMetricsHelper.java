/*
 * Collects static one-line wrappers over Android platform APIs. They cover builders for playback
 * metrics, error, state, network and track-change events, setters on the track-change builder, an
 * expedited-job flag, an OutcomeReceiver cast and a surface transaction tied to drawing. Each
 * method makes exactly one platform call and adds no checks, so the wrapped call's API-level
 * requirement falls on whoever calls it.
 */
package unnamed;

import android.app.job.JobInfo;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.os.OutcomeReceiver;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;

public abstract class MediaMetricsHelper
{
  public static void enableTrackState(TrackChangeEvent.Builder paramBuilder)
  {
    // Track state 1 marks the track as on; disableTrackState writes 0 for off.
    paramBuilder.setTrackState(1);
  }
  
  public static NetworkEvent.Builder newNetworkEventBuilder()
  {
    return new NetworkEvent.Builder();
  }
  
  public static PlaybackErrorEvent.Builder newPlaybackErrorEventBuilder()
  {
    return new PlaybackErrorEvent.Builder();
  }
  
  public static PlaybackMetrics.Builder newPlaybackMetricsBuilder()
  {
    return new PlaybackMetrics.Builder();
  }
  
  public static PlaybackStateEvent.Builder newPlaybackStateEventBuilder()
  {
    return new PlaybackStateEvent.Builder();
  }
  
  public static TrackChangeEvent.Builder newTrackChangeEventBuilder(int paramInt)
  {
    // The int is the track type handed to the TrackChangeEvent.Builder constructor, such as audio,
    // video or text.
    return new TrackChangeEvent.Builder(paramInt);
  }
  
  public static OutcomeReceiver toOutcomeReceiver(Object paramObject)
  {
    // A plain cast: an object that is not an OutcomeReceiver throws ClassCastException.
    return (OutcomeReceiver)paramObject;
  }
  
  public static void setExpedited(JobInfo.Builder paramBuilder)
  {
    paramBuilder.setExpedited(true);
  }
  
  public static void disableTrackState(TrackChangeEvent.Builder paramBuilder)
  {
    paramBuilder.setTrackState(0);
  }
  
  public static void setVideoFrameRate(TrackChangeEvent.Builder paramBuilder, float paramFloat)
  {
    paramBuilder.setVideoFrameRate(paramFloat);
  }
  
  public static void setTrackChangeReason(TrackChangeEvent.Builder paramBuilder, int paramInt)
  {
    paramBuilder.setTrackChangeReason(paramInt);
  }
  
  public static void setLanguageRegion(TrackChangeEvent.Builder paramBuilder, String paramString)
  {
    paramBuilder.setLanguageRegion(paramString);
  }
  
  public static void applyTransactionOnDraw(AttachedSurfaceControl paramAttachedSurfaceControl, SurfaceControl.Transaction paramTransaction)
  {
    // The transaction is applied together with the next frame drawn for the attached surface, not
    // immediately.
    paramAttachedSurfaceControl.applyTransactionOnDraw(paramTransaction);
  }
}
