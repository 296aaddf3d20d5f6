/*
 * Contract for a media player backend. A PlaybackSource is opened, then driven with start, pause,
 * stop and seekTo, and queried for state, position, buffering and duration. The listener, surface
 * texture, volume and options are set from outside, and use ends with reset or release.
 */
package unnamed;

import android.graphics.SurfaceTexture;

public interface PlaybackController {
    int getPlaybackState();

    PlaybackInfo getPlaybackInfo();

    long getDuration();

    PlaybackStats getPlaybackStats();

    long getCurrentPosition();

    boolean isPlaying();

    void start();

    void pause();

    void stop();

    void seekTo(long position);

    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    void setListener(PlaybackListener listener);

    void setOption(boolean enabled, String name);

    boolean setVolume(float volume);

    boolean open(PlaybackSource source);

    boolean isPrepared();

    long getBufferedPosition();

    boolean isLooping();

    void release();

    void reset();

    int getAudioSessionId();
}
