/*
 * Plays one audio file from a file path extra or a data Uri, and lets the user step through the
 * other audio files in that file's folder. Those names are listed on a background thread and
 * posted back as a sorted list. Each playMusic call tears down the previous MediaPlayer. Once the
 * new player is prepared, it takes audio focus, starts playback and the seek bar loop, and
 * rebuilds the equalizer, bass boost, virtualizer and visualizer on the new audio session. Effect
 * settings and the chosen preset persist through EqualizerPresetManager, and their controls are
 * built in code into equalizerContainer. Picture-in-picture moves the artwork area to the root
 * layout, hides everything else and offers a play/pause broadcast action.
 */
package com.tordaro.SmartFileManager.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Rational;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BandGraphView;
import com.tordaro.SmartFileManager.classes.CustomMusicVisualizerView;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.AlbumArtManager;
import com.tordaro.SmartFileManager.util.EqualizerPresetManager;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.ViewerActivityHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The activity holds the only MediaPlayer and effect instances; every path that replaces or
 * releases them (playMusic, onPipClosed, onDestroy) also nulls the field, so later null checks
 * skip them.
 */
public class MusicPlayerActivity extends AppCompatActivity {
    ImageButton playButton, pauseButton, closeButton, pipButton;
    private SeekBar seekBar;
    private MediaPlayer mediaPlayer;
    private static final String LOG_TAG1      = "MusicPlayerActivity";
    private static final String LOG_TAG2      = "FM";
    private       FrameLayout adContainerView;
    private       FrameLayout topImageLayout;
    private       LinearLayout controlPanelLayout, equalizerContainer, bandGraphContainer;
    private       BandGraphView bandGraphView;
    private       AdmobBannerManager bannerAdManager;
    private       GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private TextView fileNameTextView, fileNameTextViewForPIP;
    private ImageButton nextButton, prevButton;
    private ImageButton btnShare;
    /**
     * Sorted audio file names, without directories, from the starting file's folder; stays null
     * until the background listing is posted back, so next, previous and auto-advance do nothing
     * before then.
     */
    private String[] musicFiles; // 파일 목록
    /**
     * Position of the playing name in musicFiles; it also stays -1 when the starting name is
     * absent from the listing, which blocks next, previous and auto-advance.
     */
    private int currentIndex = -1; // 현재 재생 중인 인덱스
    private SeekBar volumeSeekBar;
    private CheckBox repeatCheckBox;
    private ImageView speaker;
    private Visualizer visualizer;
    /**
     * Main-thread handler shared by the seek bar loop and the posted playlist result;
     * removeCallbacksAndMessages(null) in onDestroy and onPipClosed cancels both.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable seekBarUpdateRunnable;
    /**
     * Read by the seek bar runnable on each tick; setting it false ends the 500 ms loop at its
     * next run.
     */
    private boolean isUpdatingSeekBar = false;
    /**
     * Counts automatic restarts of the current track while repeat is checked; playMusic resets it
     * to 0, so each track gets its own limit of ten.
     */
    private int repeatPlayCount = 0;
    /**
     * Set true only by pauseMusic; the lifecycle pause in onPause leaves it false, which lets
     * onResume tell a user pause from a system one.
     */
    private boolean isPaused = false;
    /**
     * Position captured by pauseMusic right after pausing and sought back to by resumeMusic.
     */
    private int pausePosition = 0;
    /**
     * Written only in onPause, to whether the player was running at that moment; onResume and the
     * focus-gain branch restart playback only when it is true.
     */
    private boolean wasPlayingBeforePause = false;
    private boolean isInPipMode = false;
    /**
     * The same action string names both the PiP PendingIntent broadcast and the receiver's
     * IntentFilter, so the two must stay equal.
     */
    private static final String ACTION_PIP_PLAY_PAUSE = "com.tordaro.SmartFileManager.PIP_PLAY_PAUSE";
    private BroadcastReceiver pipReceiver;

    // ★★★ PiP 진입 전 topImageLayout 의 부모와 위치 저장 ★★★
    private ViewGroup pipOriginalParent;
    /**
     * Index of topImageLayout within pipOriginalParent, used by onPipExpanded to reinsert it at
     * the same position among its siblings.
     */
    private int pipOriginalIndex;
    private CustomMusicVisualizerView musicVisualizerView;
    private AlbumArtManager albumArtManager;
    private EqualizerPresetManager presetManager;
    private Spinner presetSpinner;
    /**
     * Makes the next onItemSelected call of presetSpinner return early: either the Spinner's
     * initial selection or the programmatic switch to the custom preset from a band slider.
     */
    private boolean isPresetSpinnerInitializing = false;

    private Equalizer equalizer;

    // ★★★ Audio Effects 관련 변수 ★★★
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private Switch bassBoostSwitch, virtualizerSwitch;
    private SeekBar bassBoostSeekBar, virtualizerSeekBar;

    private String originalFilePath;

    // 오디오 포커스 관련 변수
    private AudioManager audioManager;
    private AudioFocusRequest audioFocusRequest;
    private boolean hasAudioFocus = false;

    /**
     * Focus changes come from the request built in requestAudioFocusIfNeeded. Ducking drops to 20%
     * volume and gain restores full volume. Transient and permanent loss both pause through
     * pauseMusic, but only permanent loss clears hasAudioFocus, so the next resume asks the system
     * again.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        switch ( focusChange ) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // 잠시 볼륨만 낮춤
                if ( mediaPlayer != null && mediaPlayer.isPlaying() ) {
                    try { mediaPlayer.setVolume( 0.2f, 0.2f ); } catch ( Exception ignored ) {}
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if ( mediaPlayer != null && mediaPlayer.isPlaying() ) {
                    pauseMusic();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if ( mediaPlayer != null && mediaPlayer.isPlaying() ) {
                    pauseMusic();
                }
                hasAudioFocus = false;
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                hasAudioFocus = true;
                if ( mediaPlayer != null ) {
                    try { mediaPlayer.setVolume( 1.0f, 1.0f ); } catch ( Exception ignored ) {}
                    // Resumes only when the user-pause flag and the pre-pause flag are both set;
                    // wasPlayingBeforePause is written only in onPause, never by the focus-loss
                    // branches above.
                    if ( isPaused && wasPlayingBeforePause ) {
                        resumeMusic();
                    }
                }
                break;
        }
    };

    // 이어폰 분리 등으로 오디오 출력이 바뀌면 재생을 일시 정지
    private final BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive ( Context context, Intent intent ) {
            // Pauses only while actually playing; pauseMusic also unregisters this receiver, and
            // the prepared listener and resumeMusic register it again.
            if ( AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals( intent.getAction() )
                 && mediaPlayer != null && mediaPlayer.isPlaying() ) {
                pauseMusic();
            }
        }
    };
    /**
     * Tracks whether becomingNoisyReceiver is registered, so register and unregister can be called
     * repeatedly without registering twice or unregistering a receiver that is not registered.
     */
    private boolean becomingNoisyRegistered = false;

    /**
     * Static accessors let MusicVisualizerCaptureListener, a separate class in this package, reach
     * these private views; callers check the result for null before use.
     */
    public static BandGraphView getBandGraphView ( MusicPlayerActivity instance ) {
        return instance.bandGraphView;
    }

    public static CustomMusicVisualizerView getMusicVisualizerView ( MusicPlayerActivity instance ) {
        return instance.musicVisualizerView;
    }


    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        Logger.d( LOG_TAG1, LOG_TAG2, "onCreate()" );
        super.onCreate( savedInstanceState );
        // When the layout cannot be set, the activity finishes at once, before any view lookup or
        // player creation.
        if ( !ViewerActivityHelper.safeSetContentView( this, R.layout.activity_music_player ) ) {
            finish();
            return;
        }
        ViewerActivityHelper.setupEdgeToEdge( this );
        ViewerActivityHelper.setupActionBar( this, R.string.text_title_music_player );

        Intent intent = getIntent();
        if ( intent == null ) {
            Toast.makeText( this, getString( R.string.text_file_not_found ), Toast.LENGTH_SHORT ).show();
            finish();
            return;
        }

        // The playback source is resolved in order: a file Uri yields its path, a content Uri
        // yields getRealPathFromUri's result, and otherwise the FILE_PATH extra is used. The Uri
        // itself is still passed to playMusic as the fallback source.
        Uri uri = intent.getData();
        String filePath = intent.getStringExtra( "FILE_PATH" );
        String finalPath = null;
        originalFilePath = filePath;

        // 1. Uri에서 실제 경로 추출 시도
        if ( uri != null ) {
            String scheme = uri.getScheme();
            if ( "file".equalsIgnoreCase( scheme ) ) {
                finalPath = uri.getPath();
            }
            else if ( "content".equalsIgnoreCase( scheme ) ) {
                // getRealPathFromUri returns a display name such as "song.mp3", not a full path;
                // when no file exists under that name, playMusic's existence check fails and it
                // reads the content Uri instead.
                finalPath = getRealPathFromUri( this, uri );
            }
        }

        // 2. 경로를 추출하지 못했다면 전달받은 filePath 사용
        if ( finalPath == null ) {
            finalPath = filePath;
        }

        // 3. 최종 경로와 Uri 모두 없으면 종료
        if ( finalPath == null && uri == null ) {
            // Reached only when there is neither a path nor a Uri; a Uri alone is enough to
            // continue.
            Toast.makeText( this, getString( R.string.text_file_not_found ), Toast.LENGTH_SHORT ).show();
            finish();
            return;
        }

        // UI 초기화
        fileNameTextView = findViewById( R.id.fileNameTextView );
        fileNameTextViewForPIP = findViewById( R.id.fileNameTextViewForPIP );
        seekBar = findViewById( R.id.seekBar );
        volumeSeekBar = findViewById( R.id.volumeSeekBar );
        equalizerContainer = findViewById( R.id.equalizerContainer );
        topImageLayout = findViewById( R.id.topImageLayout );
        controlPanelLayout = findViewById( R.id.controlPanelLayout );
        bandGraphContainer = findViewById( R.id.bandGraphContainer );
        bandGraphView = findViewById( R.id.bandGraphView );
        repeatCheckBox = findViewById( R.id.repeatCheckBox );
        speaker = findViewById( R.id.speaker );
        playButton = findViewById( R.id.playButton );
        pauseButton = findViewById( R.id.pauseButton );
        closeButton = findViewById( R.id.closeButton );
        btnShare = findViewById( R.id.btnShare );
        pipButton = findViewById( R.id.pipButton );

        // 파일명 설정
        String displayTitle = "Unknown";
        // The title is the last segment of finalPath, else the Uri's display name, and falls back
        // to "Unknown" when both are missing or empty.
        if ( finalPath != null ) {
            File file = new File( finalPath );
            displayTitle = file.getName();
        }
        else if ( uri != null ) {
            displayTitle = getFileNameFromUri( getApplicationContext(), uri );
        }
        if ( displayTitle == null || displayTitle.isEmpty() ) {
            displayTitle = "Unknown";
        }
        fileNameTextView.setText( displayTitle );
        fileNameTextViewForPIP.setText( displayTitle );

        // 리스너 연결
        pipButton.setOnClickListener( v -> {
            // The manual PiP button clamps the artwork area's aspect ratio to the platform range
            // 0.42–2.39 and, unlike enterPipMode, sets no play/pause action. Example: 1600 x 900
            // gives 1.777…, stored as Rational(177, 100) because the int cast truncates.
            int width = topImageLayout.getWidth();
            int height = topImageLayout.getHeight();
            Logger.d( LOG_TAG1, LOG_TAG2, "pipButton onClick() width:" + width + ", height:" + height );

            Rational pipAspectRatio;
            // Width and height are 0 before the first layout pass or while the view is gone; the
            // fixed 16:9 ratio is used then.
            if ( width > 0 && height > 0 ) {
                float ratio = (float) width / height;
                // 안드로이드 시스템 제약 사항 (최소 0.42, 최대 2.39)
                if ( ratio < 0.42f ) {
                    ratio = 0.42f;
                }
                else if ( ratio > 2.39f ) {
                    ratio = 2.39f;
                }
                pipAspectRatio = new Rational( (int) (ratio * 100), 100 );
            }
            else {
                // 크기를 측정할 수 없는 경우 기본값 16:9
                pipAspectRatio = new Rational( 16, 9 );
            }

            enterPictureInPictureMode(
                    new PictureInPictureParams.Builder()
                            .setAspectRatio( pipAspectRatio )
                            .build() );
        } );
        // Effectively final copy so the click lambda can capture the path resolved above.
        final String playPath = finalPath;
        playButton.setOnClickListener( v -> {
            // A paused player is resumed at pausePosition; otherwise playMusic is called with the
            // path and Uri resolved in onCreate.
            if ( isPaused ) {
                resumeMusic();
                return;
            }
            playMusic( playPath, uri );
        } );
        pauseButton.setOnClickListener( v -> pauseMusic() );
        btnShare.setOnClickListener( v -> shareCurrentMusic() );
        closeButton.setOnClickListener( v -> finish() );
        nextButton = findViewById( R.id.nextButton );
        prevButton = findViewById( R.id.prevButton );
        // The folder list is built from the raw FILE_PATH extra, not from the Uri, so a launch
        // with only a Uri gets no playlist, and next or previous only show a toast.
        initializeMusicList( filePath );
        nextButton.setOnClickListener( v -> playNext() );
        prevButton.setOnClickListener( v -> playPrevious() );

        // 비주얼라이저 및 제어 뷰 초기화
        musicVisualizerView = findViewById( R.id.musicVisualizerView );
        // Volume setup also caches audioManager, which requestAudioFocusIfNeeded then reuses
        // instead of fetching it again.
        setupVolumeControl();
        setupSeekBarListener();

        // 재생 시작
        playMusic(finalPath, uri);

        /* Ads start */
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance( getApplicationContext() );

        // The consent manager is only queried for logging here; banner loading starts from
        // onStart.
        Logger.d( LOG_TAG1, LOG_TAG2,
                  "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR( getApplicationContext() ) );
        Logger.d( LOG_TAG1, LOG_TAG2,
                  "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds() );
        Logger.d( LOG_TAG1, LOG_TAG2,
                  "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired() );
        /* Ad end */
        FirebaseAnalyticsManager.getInstance( this )
                .logScreenView( "FILE_MusicPlayerActivity", "FILE_MusicPlayerActivity" );
    }

    /**
     * Uri 에서 표시용 파일명을 가져온다.
     */
    public static String getFileNameFromUri ( Context context, Uri uri ) {
        // For content Uris only the _display_name column is queried, and any query failure is
        // swallowed. Without a name, the last path segment is used: path "/music/a/song.mp3" gives
        // "song.mp3". Returns null only when neither source yields a name.
        String fileName = null;
        if ( "content".equalsIgnoreCase( uri.getScheme() ) ) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query( uri, new String[]{ "_display_name" }, null, null, null );
                if ( cursor != null && cursor.moveToFirst() ) {
                    fileName = cursor.getString( cursor.getColumnIndexOrThrow( "_display_name" ) );
                }
            }
            catch ( Exception ignored ) {}
            finally {
                if ( cursor != null ) cursor.close();
            }
        }
        if ( fileName == null ) {
            String path = uri.getPath();
            if ( path != null ) {
                int lastSlash = path.lastIndexOf( '/' );
                fileName = lastSlash != -1 ? path.substring( lastSlash + 1 ) : path;
            }
        }
        return fileName;
    }

    /**
     * content Uri 는 표시 이름을, file Uri 는 파일명을 돌려준다. (실제 전체 경로가 아님)
     */
    public static String getRealPathFromUri ( Context context, Uri uri ) {
        // Used by onCreate to turn a content Uri into a name. It queries all columns and reads
        // _display_name when present. Query failures are logged and give "Unknown", as do schemes
        // other than content and file.
        if ( "content".equals( uri.getScheme() ) ) {
            String fileName = "Unknown";
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query( uri, null, null, null, null );
                if ( cursor != null && cursor.moveToFirst() ) {
                    int columnIndex = cursor.getColumnIndex( "_display_name" );
                    if ( columnIndex >= 0 ) {
                        fileName = cursor.getString( columnIndex );
                    }
                }
            }
            catch ( Exception e ) {
                Logger.e( LOG_TAG1, LOG_TAG2, e );
            }
            finally {
                if ( cursor != null ) cursor.close();
            }
            return fileName;
        }
        if ( "file".equals( uri.getScheme() ) ) {
            return new File( uri.getPath() ).getName();
        }
        return "Unknown";
    }

    @Override
    public boolean onOptionsItemSelected ( MenuItem item ) {
        // The Up arrow goes through the back dispatcher, so any registered back callbacks apply
        // instead of a direct finish.
        if ( item.getItemId() == android.R.id.home ) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onStart () {
        Logger.d( LOG_TAG1, LOG_TAG2, "onStart()" );

        // After super.onStart, the ad container is looked up and showBannerAd is posted to it, so
        // it runs after the view's pending layout pass rather than inside onStart.
        super.onStart();

        // ★★★ adContainerView 초기화 ★★★
        adContainerView = findViewById( R.id.ad_view_container );

        // ★ 레이아웃 완료 후 광고 초기화
        adContainerView.post( this::showBannerAd );
    }

    @Override
    public void onResume () {

        Logger.d( LOG_TAG1, LOG_TAG2, "onResume" );

        super.onResume();

        // 일시 정지 이전부터 재생 중이었어야 하며, 사용자가 직접 일시 정지하지 않은 경우에만 재생
        if ( mediaPlayer != null && wasPlayingBeforePause && !isPaused ) {
            // Restarts only a player that onPause paused: wasPlayingBeforePause marks that it had
            // been running, and !isPaused excludes a pause the user made with the pause button.
            mediaPlayer.start();
        }

        if ( bannerAdManager != null ) bannerAdManager.resume();

    }

    @Override
    public void onStop () {
        Logger.d( LOG_TAG1, LOG_TAG2, "onStop()" );

        super.onStop();

        // Stopping while still in PiP is treated as the PiP window being dismissed, so playback
        // and effects are torn down here instead of waiting for onDestroy.
        if ( isInPictureInPictureMode() ) {
            Logger.d( LOG_TAG1, LOG_TAG2, "onStop() - PiP mode, releasing resources" );
            onPipClosed();
        }
    }

    @Override
    public void onDestroy () {
        Logger.d( LOG_TAG1, LOG_TAG2, "onDestroy()" );

        // Receivers and audio focus are dropped first, then the seek bar loop, the player, the
        // three effects, the visualizer, the album art loader and the banner. Player, effect and
        // visualizer releases each sit in their own try/catch, so one failure does not skip the
        // rest.
        super.onDestroy();
        if ( pipReceiver != null ) {
            try { unregisterReceiver( pipReceiver ); } catch ( Exception ignored ) {}
            pipReceiver = null;
        }

        unregisterBecomingNoisyReceiver();
        abandonAudioFocusIfHeld();
        isUpdatingSeekBar = false;
        // Removes every pending post on the shared handler, including a playlist result that has
        // not been delivered yet.
        handler.removeCallbacksAndMessages( null );
        seekBarUpdateRunnable = null;

        if ( mediaPlayer != null ) {
            try {
                // isPlaying is checked inside the try because it throws IllegalStateException once
                // the player is in an error or released state.
                if ( mediaPlayer.isPlaying() ) mediaPlayer.stop();
            }
            catch ( Exception ignored ) {}
            try { mediaPlayer.release(); } catch ( Exception ignored ) {}
            mediaPlayer = null;
        }

        if ( equalizer != null ) {
            try { equalizer.release(); } catch ( Exception ignored ) {}
            equalizer = null;
        }
        if ( bassBoost != null ) {
            try { bassBoost.release(); } catch ( Exception ignored ) {}
            bassBoost = null;
        }
        if ( virtualizer != null ) {
            try { virtualizer.release(); } catch ( Exception ignored ) {}
            virtualizer = null;
        }

        if ( visualizer != null ) {
            try {
                visualizer.setEnabled( false );
                visualizer.release();
            }
            catch ( Exception ignored ) {}
            visualizer = null;
        }

        if ( albumArtManager != null ) {
            albumArtManager.shutdown();
            albumArtManager = null;
        }

        if ( bannerAdManager != null ) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
    }

    /**
     * Starts or restarts a 500 ms polling loop that copies the player position into seekBar, whose
     * max is the duration in milliseconds. The previous runnable is removed first, so two loops
     * never tick together.
     */
    private void startSeekBarUpdate () {
        isUpdatingSeekBar = true;
        if ( seekBarUpdateRunnable != null ) {
            handler.removeCallbacks( seekBarUpdateRunnable );
        }
        seekBarUpdateRunnable = new Runnable() {
            @Override
            public void run () {
                // The loop ends when the flag is cleared or the activity is going away; in both
                // cases it does not reschedule itself.
                if ( !isUpdatingSeekBar ) return;
                if ( isFinishing() || isDestroyed() ) return;

                // A null player still reschedules, so the loop keeps ticking between tracks; an
                // IllegalStateException from an unusable player ends it until startSeekBarUpdate
                // is called again.
                if ( mediaPlayer != null ) {
                    try {
                        seekBar.setProgress( mediaPlayer.getCurrentPosition() );
                    }
                    catch ( IllegalStateException ignored ) {
                        return;
                    }
                }
                handler.postDelayed( this, 500 );
            }
        };
        handler.post( seekBarUpdateRunnable );
    }

    private void setupSeekBarListener () {
        // Only user drags seek the player; the update loop's setProgress arrives with fromUser
        // false and is ignored, which keeps the loop from seeking to its own position.
        seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged ( SeekBar seekBar, int progress, boolean fromUser ) {
                if ( fromUser && mediaPlayer != null ) {
                    mediaPlayer.seekTo( progress );
                }
            }

            @Override
            public void onStartTrackingTouch ( SeekBar seekBar ) {
            }

            @Override
            public void onStopTrackingTouch ( SeekBar seekBar ) {
            }
        } );
    }

    /**
     * Replaces the current track: it resets the visuals and the repeat counter, releases the old
     * player, then prepares a new one asynchronously. Audio focus, playback, the seek loop and all
     * effects start only in the prepared callback, because they need the new audio session. An
     * existing file at filePath wins over dataUri.
     */
    @SuppressLint ( "WrongConstant" )
    private void playMusic ( String filePath, Uri dataUri ) {

        Logger.d( LOG_TAG1, LOG_TAG2, "playMusic() - filePath:" + filePath );

        // ★ 이전 앨범 아트 초기화
        if ( musicVisualizerView != null ) musicVisualizerView.reset();

        Logger.d( LOG_TAG1, LOG_TAG2, "playMusic() - dataUri:" + dataUri );

        if ( bandGraphView != null ) {
            bandGraphView.updateVisualizer( null );
        }

        repeatPlayCount = 0;
        // The old player is stopped and released before the new one is created, so only one player
        // and session are active; both calls are guarded because a player in an error state
        // throws.
        if ( mediaPlayer != null ) {
            try {
                if ( mediaPlayer.isPlaying() ) {
                    mediaPlayer.stop();
                }
            }
            catch ( Exception ignored ) {}
            try {
                mediaPlayer.release();
            }
            catch ( Exception ignored ) {}
            mediaPlayer = null;
        }

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage( AudioAttributes.USAGE_MEDIA )
                            .setContentType( AudioAttributes.CONTENT_TYPE_MUSIC )
                            .build() );
        }
        catch ( Exception ignored ) {}

        try {
            // An existing file path is preferred. For next and previous, both arguments point at
            // the same file, so the Uri matters only when the path is missing or does not exist.
            if ( filePath != null && !filePath.isEmpty() && new File( filePath ).exists() ) {
                mediaPlayer.setDataSource( filePath );
            }
            else if ( dataUri != null ) {
                mediaPlayer.setDataSource( this, dataUri );
            }
            else {
                Logger.e( LOG_TAG1, LOG_TAG2, "음악 파일을 찾을 수 없습니다. filePath:" + filePath + " uri:" + dataUri );
                Toast.makeText( this, getString( R.string.text_file_not_found ), Toast.LENGTH_SHORT ).show();
                // Returns before prepareAsync, so no prepared callback runs and the play and pause
                // buttons keep their current state.
                return;
            }

            // The prepared callback first skips everything when the activity is already finishing
            // or destroyed. Otherwise it uses its own player argument rather than the field, so
            // effects attach to the session of the player that actually prepared.
            mediaPlayer.setOnPreparedListener( mediaPlayer1 -> {
                // ★★★ Activity 상태 체크 ★★★
                if ( isFinishing() || isDestroyed() ) {
                    return;
                }

                // ★★★ 이 부분이 핵심! ★★★
                requestAudioFocusIfNeeded();
                // Playback below starts regardless of the focus result; resumeMusic is the path
                // that requires granted focus before starting.
                registerBecomingNoisyReceiver();

                // 1. 재생 시작 (Audio Session ID를 확정시키는 트리거)
                mediaPlayer1.start();

                // isPaused is cleared and the buttons are swapped here rather than in playMusic,
                // so they change only once the track is actually playing.
                isPaused = false;
                playButton.setVisibility( View.GONE );
                pauseButton.setVisibility( View.VISIBLE );
                // seekBar works in milliseconds: max is the duration and the loop writes
                // getCurrentPosition, so a 3:30 track gives max 210000.
                seekBar.setMax( mediaPlayer1.getDuration() );
                startSeekBarUpdate();

                // ★★★ 핵심 로직: 정보 읽기만 하고 '할당'은 절대 하지 않음 ★★★

                // 2. Equalizer 초기화 (세션 ID만 넘겨줌)
                // 내부에서 'this.mediaPlayer' 같은 클래스 변수를 건드리면 안 됩니다.
                // 로컬 변수 mediaPlayer1을 직접 사용해야 합니다.
                int sessionId = mediaPlayer1.getAudioSessionId();
                // initializeEqualizer also recreates bass boost and virtualizer and rebuilds the
                // whole equalizerContainer, so each track change regenerates those controls from
                // the saved settings.
                initializeEqualizer( sessionId ); // ★★★ 내부 변수(equalizer, presetSpinner 등)만 사용 ★★★

                Logger.d( LOG_TAG1, LOG_TAG2, "playMusic() - Audio Session ID: " + sessionId );

                // 3. Visualizer 초기화
                if ( sessionId != -1 ) {
                    initializeVisualizer( sessionId );
                }
                else {
                    Logger.e( LOG_TAG1, LOG_TAG2, "playMusic() - 유효하지 않은 Audio Session ID입니다." );
                }
            } );
            // prepareAsync returns immediately, and the listeners set below are in place before
            // any callback. The callbacks are delivered through the main looper, which is busy
            // running this method until it returns.
            mediaPlayer.prepareAsync();

            // ★★★ 재생 중 앨범 아트 로드 ★★★
            loadAlbumArt( filePath, dataUri );

            // Returning false tells MediaPlayer the error was not handled, so it goes on to call
            // the completion listener.
            mediaPlayer.setOnErrorListener( ( mp, what, extra ) -> {
                Logger.e( LOG_TAG1, LOG_TAG2, "MediaPlayer error: what=" + what + " extra=" + extra );
                return false;
            } );

            mediaPlayer.setOnCompletionListener( mediaPlayer1 -> {
                // Ignores completions from a player that playMusic has since replaced.
                if ( mediaPlayer1 != mediaPlayer ) return;
                if ( isFinishing() || isDestroyed() ) return;

                boolean isRepeatEnabled = repeatCheckBox.isChecked();
                final int MAX_REPEAT_COUNT = 10;
                // Repeat restarts the same track up to MAX_REPEAT_COUNT times: with repeat
                // checked, completions 1–10 seek to 0 and restart, and the 11th falls through to
                // advance or stop.
                if ( isRepeatEnabled && repeatPlayCount < MAX_REPEAT_COUNT ) {
                    repeatPlayCount++;
                    mediaPlayer.seekTo( 0 );
                    mediaPlayer.start();
                    return;
                }

                // Auto-advance uses the same bounds as playNext: with three files and currentIndex
                // 2 there is no next track, so playback stops. The next path is the starting
                // file's folder plus the listed name.
                if ( musicFiles != null && currentIndex >= 0 && currentIndex < musicFiles.length - 1 ) {
                    currentIndex++;
                    String folderPath = null;
                    if ( originalFilePath != null ) {
                        File original = new File( originalFilePath );
                        File parent = original.getParentFile();
                        if ( parent != null ) folderPath = parent.getAbsolutePath();
                    }
                    if ( folderPath != null ) {
                        String nextFilePath = folderPath + File.separator + musicFiles[ currentIndex ];
                        // playMusic resets repeatPlayCount, so the new track gets its own ten
                        // repeats; the title views are updated after playMusic returns.
                        playMusic( nextFilePath, Uri.fromFile( new File( nextFilePath ) ) );
                        fileNameTextView.setText( musicFiles[ currentIndex ] );
                        fileNameTextViewForPIP.setText( musicFiles[ currentIndex ] );
                        return;
                    }
                }

                // With nowhere to advance, the visualizer is released and the band graph cleared;
                // the player itself stays in mediaPlayer.
                if ( visualizer != null ) {
                    visualizer.setEnabled( false );
                    visualizer.release();
                    visualizer = null;
                }

                if ( bandGraphView != null ) {
                    bandGraphView.updateVisualizer( null );
                }
            } );
        }
        catch ( IllegalArgumentException e ) {
            // IllegalArgumentException comes from setDataSource for a malformed path or Uri, and
            // IOException for an unreadable source; anything else is logged and its message shown
            // in the toast.
            Logger.e( LOG_TAG1, LOG_TAG2, "잘못된 filePath 또는 Uri 형식: " + e );
            Toast.makeText( this, getString( R.string.text_error ), Toast.LENGTH_SHORT ).show();
        }
        catch ( IOException e ) {
            Logger.e( LOG_TAG1, LOG_TAG2, "MediaPlayer 초기화 오류: " + e.getMessage() );
            Toast.makeText( this, getString( R.string.text_file_not_found ), Toast.LENGTH_SHORT ).show();
        }
        catch ( Exception e ) {
            Logger.e( LOG_TAG1, LOG_TAG2, "예상치 못한 오류: " + e.getMessage() );
            Toast.makeText( this, getString( R.string.text_error ) + " : " + e.getMessage(), Toast.LENGTH_SHORT )
                    .show();
        }
    }

    /**
     * Moves one step forward in the sorted list. It needs a loaded list and a known index, and
     * shows the "no music" toast at the end of the list or when the index is -1.
     */
    private void playNext () {
        if ( musicFiles != null && currentIndex >= 0 && currentIndex < musicFiles.length - 1 ) {
            currentIndex++;
            String folderPath = null;
            if ( originalFilePath != null ) {
                File parent = new File( originalFilePath ).getParentFile();
                if ( parent != null ) folderPath = parent.getAbsolutePath();
            }
            // Next paths are rebuilt from originalFilePath's folder, so a path with no parent
            // directory stops here with a toast.
            if ( folderPath == null ) {
                Toast.makeText( this, getString( R.string.text_dir_not_found ), Toast.LENGTH_SHORT ).show();
                return;
            }
            String nextFilePath = folderPath + File.separator + musicFiles[ currentIndex ];
            Uri nextUri = Uri.fromFile( new File( nextFilePath ) );
            if ( musicVisualizerView != null ) musicVisualizerView.reset();
            playMusic( nextFilePath, nextUri );
            fileNameTextView.setText( musicFiles[ currentIndex ] );
            fileNameTextViewForPIP.setText( musicFiles[ currentIndex ] );
            return;
        }
        Toast.makeText( this, getString( R.string.text_no_music ), Toast.LENGTH_SHORT ).show();
    }

    /**
     * Mirror of playNext: it needs currentIndex above 0, so index 0 or -1 shows the toast instead
     * of wrapping around.
     */
    private void playPrevious () {
        if ( musicFiles != null && currentIndex > 0 ) {
            currentIndex--;
            String folderPath = null;
            if ( originalFilePath != null ) {
                File parent = new File( originalFilePath ).getParentFile();
                if ( parent != null ) folderPath = parent.getAbsolutePath();
            }
            if ( folderPath == null ) {
                Toast.makeText( this, getString( R.string.text_dir_not_found ), Toast.LENGTH_SHORT ).show();
                return;
            }
            String prevFilePath = folderPath + File.separator + musicFiles[ currentIndex ];
            Uri prevUri = Uri.fromFile( new File( prevFilePath ) );
            if ( musicVisualizerView != null ) musicVisualizerView.reset();
            playMusic( prevFilePath, prevUri );
            fileNameTextView.setText( musicFiles[ currentIndex ] );
            fileNameTextViewForPIP.setText( musicFiles[ currentIndex ] );
            return;
        }
        Toast.makeText( this, getString( R.string.text_no_music ), Toast.LENGTH_SHORT ).show();
    }

    /**
     * Does nothing unless a user pause is pending. Focus must be granted first, which is immediate
     * when already held. The seek restores the position saved by pauseMusic before start.
     */
    private void resumeMusic () {
        if ( mediaPlayer != null && isPaused ) {
            try {
                if ( !requestAudioFocusIfNeeded() ) {
                    Logger.d( LOG_TAG1, LOG_TAG2, "resumeMusic() - focus not granted, skipping" );
                    return;
                }
                registerBecomingNoisyReceiver();

                mediaPlayer.seekTo( pausePosition );
                mediaPlayer.start();
                isPaused = false;
                playButton.setVisibility( View.GONE );
                pauseButton.setVisibility( View.VISIBLE );
            }
            catch ( IllegalStateException e ) {
                Logger.e( LOG_TAG1, LOG_TAG2, "resumeMusic() failed: " + e.getMessage() );
            }
        }
    }

    /**
     * A pause is recorded only when the player was running, so a second call does nothing. The
     * position is read right after pausing so resume lands on the same spot, and the noisy
     * receiver is dropped while paused.
     */
    private void pauseMusic () {
        if ( mediaPlayer != null && mediaPlayer.isPlaying() ) {
            mediaPlayer.pause();
            isPaused = true;
            pausePosition = mediaPlayer.getCurrentPosition();
            playButton.setVisibility( View.VISIBLE );
            pauseButton.setVisibility( View.GONE );
            unregisterBecomingNoisyReceiver();
        }
    }

    /**
     * Requests permanent media focus and caches the result in hasAudioFocus. Later calls return
     * true without asking again until a permanent loss or abandonAudioFocusIfHeld clears it.
     * Delayed gain is off, so the answer is granted or failed, never delayed.
     */
    private boolean requestAudioFocusIfNeeded () {
        if ( hasAudioFocus ) return true;

        if ( audioManager == null ) {
            audioManager = (AudioManager) getSystemService( AUDIO_SERVICE );
        }
        if ( audioManager == null ) return false;

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage( AudioAttributes.USAGE_MEDIA )
                .setContentType( AudioAttributes.CONTENT_TYPE_MUSIC )
                .build();
        audioFocusRequest = new AudioFocusRequest.Builder( AudioManager.AUDIOFOCUS_GAIN )
                .setAudioAttributes( attributes )
                .setAcceptsDelayedFocusGain( false )
                .setWillPauseWhenDucked( false )
                .setOnAudioFocusChangeListener( audioFocusListener )
                .build();
        // Each request builds a new AudioFocusRequest and overwrites audioFocusRequest, which
        // abandonAudioFocusIfHeld later uses to give focus back.
        hasAudioFocus = audioManager.requestAudioFocus( audioFocusRequest ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return hasAudioFocus;
    }

    /**
     * Clears the flag even when nothing was requested, so the next request always goes to the
     * system.
     */
    private void abandonAudioFocusIfHeld () {
        if ( audioFocusRequest != null && audioManager != null ) {
            try { audioManager.abandonAudioFocusRequest( audioFocusRequest ); } catch ( Exception ignored ) {}
        }
        hasAudioFocus = false;
    }

    private void registerBecomingNoisyReceiver () {
        if ( becomingNoisyRegistered ) return;
        // A failed registration leaves the flag false, so the next call tries again.
        try {
            registerReceiver( becomingNoisyReceiver, new IntentFilter( AudioManager.ACTION_AUDIO_BECOMING_NOISY ) );
            becomingNoisyRegistered = true;
        }
        catch ( Exception e ) {
            Logger.e( LOG_TAG1, LOG_TAG2, "registerBecomingNoisyReceiver() failed: " + e.getMessage() );
        }
    }

    private void unregisterBecomingNoisyReceiver () {
        if ( !becomingNoisyRegistered ) return;
        try { unregisterReceiver( becomingNoisyReceiver ); } catch ( Exception ignored ) {}
        becomingNoisyRegistered = false;
    }

    /**
     * Only a path whose parent is an existing directory starts the listing, and the listing runs
     * on its own thread to keep directory I/O off the main thread.
     */
    private void initializeMusicList ( String filePath ) {
        if ( filePath == null ) return;

        File currentFile = new File( filePath );
        File parentDir = currentFile.getParentFile();
        if ( parentDir != null && parentDir.isDirectory() ) {
            String currentFileName = currentFile.getName();
            new Thread( () -> loadMusicList( parentDir, currentFileName ), "MusicListInit" ).start();
        }
    }

    /**
     * Keeps names ending in one of eight audio extensions, lower-cased with Locale.US so the check
     * does not depend on the device language, then sorts them case-insensitively. The current name
     * must match exactly, otherwise index -1 is posted. The result reaches the main thread through
     * the handler.
     */
    private void loadMusicList ( File currentDir, String currentFileName ) {
        // 음악 파일 확장자만 골라낸다
        String[] files = currentDir.list( ( dir, name ) -> {
            String lowerName = name.toLowerCase( Locale.US );
            return lowerName.endsWith( ".mp3" ) || lowerName.endsWith( ".wav" ) || lowerName.endsWith( ".m4a" )
                   || lowerName.endsWith( ".flac" ) || lowerName.endsWith( ".ogg" ) || lowerName.endsWith( ".opus" )
                   || lowerName.endsWith( ".aac" ) || lowerName.endsWith( ".wma" );
        } );
        // File.list returns null when the folder cannot be read; nothing is posted then, and
        // musicFiles stays null.
        if ( files == null ) return;

        Arrays.sort( files, String.CASE_INSENSITIVE_ORDER );
        // Example: ["B.mp3", "a.mp3", "c.ogg"] sorts to ["a.mp3", "B.mp3", "c.ogg"], and starting
        // name "B.mp3" gives index 1.
        int matchedIndex = Arrays.asList( files )
                .indexOf( currentFileName );

        handler.post( () -> updateMusicPlaylist( files, matchedIndex ) );
    }

    /**
     * Runs on the main thread, so musicFiles and currentIndex are only written there; the result
     * is dropped if the activity is finishing.
     */
    private void updateMusicPlaylist ( String[] files, int index ) {
        if ( isFinishing() || isDestroyed() ) return;
        musicFiles = files;
        currentIndex = index;
    }

    /**
     * Returns early when the activity is going away, because the post may run late. The banner
     * manager is created on the first call and reused by later starts, with showBannerIfAllowed
     * called each time.
     */
    private void showBannerAd () {
        if ( isFinishing() || isDestroyed() ) return;
        if ( bannerAdManager == null ) {
            bannerAdManager = new AdmobBannerManager( this, adContainerView, ADMOB_AD_UNIT_ID );
        }
        bannerAdManager.showBannerIfAllowed();
    }

    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Called from onUserLeaveHint while playing. It uses the same ratio clamp as the PiP button,
     * plus one play/pause RemoteAction whose icon and title follow the current state (the pause
     * icon while playing). A failure to enter PiP is only logged.
     */
    @RequiresApi ( api = Build.VERSION_CODES.O )
    private void enterPipMode () {
        // topImageLayout의 실제 뷰 크기를 가져옴
        int width = topImageLayout.getWidth();
        int height = topImageLayout.getHeight();
        Logger.d( LOG_TAG1, LOG_TAG2, "enterPipMode() width:" + width + ", height:" + height );

        Rational pipAspectRatio;

        if ( width > 0 && height > 0 ) {
            float ratio = (float) width / height;
            // 안드로이드 시스템 제약 사항 (최소 0.42, 최대 2.39) 계산
            if ( ratio < 0.42f ) {
                ratio = 0.42f;
            }
            else if ( ratio > 2.39f ) {
                ratio = 2.39f;
            }

            // Rational 객체 생성 (분자/분모 형태로 넘겨야 함)
            // 정수형 정밀도를 위해 100을 곱해서 Rational 생성
            pipAspectRatio = new Rational( (int) (ratio * 100), 100 );
        }
        else {
            // 크기를 측정할 수 없는 경우 기본값 16:9
            pipAspectRatio = new Rational( 16, 9 );
        }

        try {
            // ★ 1. PiP 창에 버튼을 띄우기 위한 Action 설정 ★
            final Intent intent = new Intent( ACTION_PIP_PLAY_PAUSE );
            // Request code 0 with FLAG_UPDATE_CURRENT makes this call and updatePipActions share
            // one PendingIntent; a mutability flag must be given on Android 12 and later.
            int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            final PendingIntent pendingIntent = PendingIntent.getBroadcast( this, 0, intent,
                                                                            pendingIntentFlags );

            // 아이콘 및 제목 설정 (상태에 따라 바꾸기 위해 변수 정의)
            int iconResId = (mediaPlayer != null && mediaPlayer.isPlaying())
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
            String actionTitle = (mediaPlayer != null && mediaPlayer.isPlaying())
                    ? getString( R.string.text_pause ) : getString( R.string.text_play );

            final RemoteAction playPauseAction =
                    new RemoteAction( Icon.createWithResource( this, iconResId ), actionTitle,
                                      actionTitle, pendingIntent );

            final List< RemoteAction > actions = new ArrayList<>();
            actions.add( playPauseAction );

            // 2. setPictureInPictureParams 대신 enterPictureInPictureMode 사용
            enterPictureInPictureMode(
                    new PictureInPictureParams.Builder()
                            .setAspectRatio( pipAspectRatio )
                            .setActions( actions )
                            .build()
            );
        } catch (final Exception ex) {
            Logger.e( LOG_TAG1, LOG_TAG2, "enterPipMode() failed: " + ex.getMessage() );
        }
    }

    /**
     * Rebuilds the play/pause action after the PiP button toggled playback, so its icon matches
     * the new state, and pushes it with setPictureInPictureParams while already in PiP.
     */
    @RequiresApi ( api = Build.VERSION_CODES.O )
    private void updatePipActions () {
        try {
            final Intent intent = new Intent( ACTION_PIP_PLAY_PAUSE );

            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            final PendingIntent pendingIntent = PendingIntent.getBroadcast( this, 0, intent,
                                                                            flags );

            // 아이콘 및 텍스트 결정
            int iconResId = (mediaPlayer != null && mediaPlayer.isPlaying())
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;

            String actionTitle = (mediaPlayer != null && mediaPlayer.isPlaying())
                    ? getString( R.string.text_pause ) : getString( R.string.text_play );

            final RemoteAction playPauseAction =
                    new RemoteAction( Icon.createWithResource( this, iconResId ), actionTitle,
                                      actionTitle, pendingIntent );

            final List< RemoteAction > actions = new ArrayList<>();
            actions.add( playPauseAction );

            // 새로운 Params 생성 후 업데이트
            PictureInPictureParams params =
                    new PictureInPictureParams.Builder()
                            .setActions( actions )
                            .build();

            setPictureInPictureParams( params );
        } catch (final Exception e ) {
            Logger.e( LOG_TAG1, LOG_TAG2, "updatePipActions() failed: " + e.getMessage() );
        }
    }

    // PiP 모드 진입/종료 처리
    @Override
    public void onPictureInPictureModeChanged ( boolean isInPictureInPictureMode,
                                                Configuration newConfig ) {
        // Each transition goes to onPipEntered or onPipExpanded, and isInPipMode mirrors the
        // latest state.
        super.onPictureInPictureModeChanged( isInPictureInPictureMode, newConfig );

        Logger.d( LOG_TAG1, LOG_TAG2,
                  "onPictureInPictureModeChanged() - isInPip:" + isInPictureInPictureMode );

        isInPipMode = isInPictureInPictureMode;

        if ( isInPictureInPictureMode ) {
            // ★ PiP 진입 시 ★
            onPipEntered();
        }
        else {
            // ★ PiP 종료 시 (Full 화면으로 복귀) ★
            onPipExpanded();
        }
    }

    /**
     * Releases the same player, effect, visualizer, album art and banner objects as onDestroy and
     * nulls them, so a later onDestroy skips them; receivers and audio focus are left to
     * onDestroy.
     */
    private void onPipClosed () {
        // 미디어 재생 정지 및 리소스 해제
        Logger.d( LOG_TAG1, LOG_TAG2, "onPipClosed()" );
        isUpdatingSeekBar = false;
        // Also drops a playlist result still waiting on the handler.
        handler.removeCallbacksAndMessages( null );

        if ( mediaPlayer != null ) {
            try { mediaPlayer.release(); } catch ( Exception ignored ) {}
            mediaPlayer = null;
        }
        if ( equalizer != null ) {
            try { equalizer.release(); } catch ( Exception ignored ) {}
            equalizer = null;
        }
        if ( bassBoost != null ) {
            try { bassBoost.release(); } catch ( Exception ignored ) {}
            bassBoost = null;
        }
        if ( virtualizer != null ) {
            try { virtualizer.release(); } catch ( Exception ignored ) {}
            virtualizer = null;
        }
        if ( visualizer != null ) {
            try {
                visualizer.setEnabled( false );
                visualizer.release();
            }
            catch ( Exception ignored ) {}
            visualizer = null;
        }
        if ( albumArtManager != null ) {
            albumArtManager.shutdown();
            albumArtManager = null;
        }
        if ( bannerAdManager != null ) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
    }

    /**
     * Strips the screen down to the artwork area: hides the top bar, the banner and the control
     * panel's grandparent. It then moves topImageLayout to index 0 of the root LinearLayout with
     * height 0 and weight 1, so it takes all remaining height. The old parent and index are saved
     * first for onPipExpanded.
     */
    private void onPipEntered () {
        Logger.d( LOG_TAG1, LOG_TAG2, "onPipEntered()" );

        // 1. 앱 바(ActionBar/Toolbar) 숨기기
        android.view.View topBar = findViewById( R.id.topBar );
        if ( topBar != null ) topBar.setVisibility( android.view.View.GONE );

        // 2. 광고 배너 완전히 제거/일시정지
        if ( bannerAdManager != null ) bannerAdManager.pause();
        adContainerView.setVisibility( View.GONE );

        // 3. 컨트롤 패널의 조부모 뷰 숨기기
        ViewParent panelParent = controlPanelLayout.getParent();
        // Hides the view two levels above controlPanelLayout; the instanceof check avoids a cast
        // failure when that ancestor is not a View.
        if ( panelParent != null && panelParent.getParent() instanceof View ) {
            ( (View) panelParent.getParent() ).setVisibility( View.GONE );
        }

        // ★★★ 현재 부모와 인덱스 저장
        pipOriginalParent = (ViewGroup) topImageLayout.getParent();
        // Must be read before removeView, because indexOfChild returns -1 once the view is
        // detached.
        pipOriginalIndex = pipOriginalParent.indexOfChild( topImageLayout );

        // 4. topImageLayout을 루트로 이동시켜 부모 제약 탈출
        pipOriginalParent.removeView( topImageLayout );

        // 루트 레이아웃에 추가 (가중치 1 부여)
        LinearLayout rootLayout = findViewById( R.id.main_layout );
        LinearLayout.LayoutParams pipParams =
                new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f );
        rootLayout.addView( topImageLayout, 0, pipParams );

        // 5. visualizerView가 이미지를 가득 채우도록 설정
        FrameLayout.LayoutParams vParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,
                                                                         FrameLayout.LayoutParams.MATCH_PARENT );
        musicVisualizerView.setLayoutParams( vParams );

        // ★ PiP 모드 플래그 설정
        if ( musicVisualizerView != null ) musicVisualizerView.setPipMode( true );


        updateBandGraphContainer( true );

        // PiP 창 내 버튼 리시버 등록
        if ( pipReceiver == null ) {
            // Created and registered only while pipReceiver is null, and unregistered in
            // onPipExpanded, so entering PiP again without expanding does not register a second
            // receiver.
            pipReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive ( Context context, Intent intent ) {
                    // Toggles based on the live player state, then refreshes the action so the PiP
                    // icon follows.
                    if ( ACTION_PIP_PLAY_PAUSE.equals( intent.getAction() ) ) {
                        if ( mediaPlayer != null && mediaPlayer.isPlaying() ) {
                            pauseMusic();
                        }
                        else {
                            resumeMusic();
                        }
                        // ✅ PiP 버튼 상태 업데이트
                        updatePipActions();
                    }
                }
            };
            // From API 33, runtime receiver registration takes an explicit export flag; older
            // releases use the two-argument form.
            if ( Build.VERSION.SDK_INT >= 33 ) {
                registerReceiver( pipReceiver, new IntentFilter( ACTION_PIP_PLAY_PAUSE ),
                                  Context.RECEIVER_EXPORTED );
            }
            else {
                registerReceiver( pipReceiver, new IntentFilter( ACTION_PIP_PLAY_PAUSE ) );
            }
        }
    }

    /**
     * Reverses onPipEntered: detaches topImageLayout from the root and reinserts it at the saved
     * parent and index with new params (full width, wrap height, 16dp side and 8dp bottom
     * margins). It also sets the visualizer back to 160dp height, shows the hidden views and
     * banner again, and unregisters the PiP receiver.
     */
    private void onPipExpanded () {
        Logger.d( LOG_TAG1, LOG_TAG2, "onPipExpanded()" );

        // 1. 루트 레이아웃에서 분리
        LinearLayout rootLayout = findViewById( R.id.main_layout );
        rootLayout.removeView( topImageLayout );

        // 2. 원래 부모에 저장해둔 포지션으로 복원
        if ( pipOriginalParent != null ) {
            // 마진이 사라졌을 수 있으므로 다시 설정
            LinearLayout.MarginLayoutParams restoreParams =
                    new LinearLayout.MarginLayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                                                         ViewGroup.LayoutParams.WRAP_CONTENT );
            // Margins are given in dp and converted: at density 3.0 the sides get 48px and the
            // bottom 24px.
            int margin = dpToPx( 16 );
            restoreParams.setMargins( margin, 0, margin, dpToPx( 8 ) );

            pipOriginalParent.addView( topImageLayout, pipOriginalIndex, restoreParams );
        }

        // 3. 비주얼라이저 사이즈와 로직 모드 복구
        FrameLayout.LayoutParams vParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,
                                                                         dpToPx( 160 ) );
        musicVisualizerView.setLayoutParams( vParams );

        // ★ PiP 모드 플래그 해제
        if ( musicVisualizerView != null ) musicVisualizerView.setPipMode( false );

        updateBandGraphContainer( false );

        // 4. 가려뒀던 UI들 다시 보이기
        ViewParent panelParent = controlPanelLayout.getParent();
        if ( panelParent != null && panelParent.getParent() instanceof View ) {
            ( (View) panelParent.getParent() ).setVisibility( View.VISIBLE );
        }

        // 앱 바 보이기
        android.view.View topBar = findViewById( R.id.topBar );
        if ( topBar != null ) topBar.setVisibility( android.view.View.VISIBLE );

        // 패널 보이기
        controlPanelLayout.setVisibility( View.VISIBLE );
        equalizerContainer.setVisibility( View.VISIBLE );
        adContainerView.setVisibility( View.VISIBLE );

        if ( bannerAdManager != null ) bannerAdManager.resume();

        // 브로드캐스트 리시버 해제
        if ( pipReceiver != null ) {
            try { unregisterReceiver( pipReceiver ); } catch ( Exception ignored ) {}
            pipReceiver = null;
        }
    }

    /**
     * Rounds instead of truncating: at density 2.75, 7dp is 19.25, which gives 19px, and 16dp is
     * exactly 44px.
     */
    private int dpToPx ( int dp ) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round( (float) dp * density );
    }

    @Override
    public void onPause () {
        // PiP 모드가 아니면 재생을 멈추고, onResume 에서 다시 재생할지 기억해 둔다.
        super.onPause();
        Logger.d( LOG_TAG1, LOG_TAG2, "onPause()" );

        // In PiP the activity is paused but still on screen, so playback continues and
        // wasPlayingBeforePause keeps its value.
        if ( isInPictureInPictureMode() ) {
            Logger.d( LOG_TAG1, LOG_TAG2, "onPause() here1" );
            return;
        }

        // Pauses the player directly instead of through pauseMusic, so isPaused, the buttons and
        // the noisy receiver stay as they are and onResume can restart playback.
        if ( mediaPlayer != null && mediaPlayer.isPlaying() ) {
            mediaPlayer.pause();
            wasPlayingBeforePause = true;
        }
        else {
            wasPlayingBeforePause = false;
        }

        if ( bannerAdManager != null ) bannerAdManager.pause();
    }

    @Override
    public void onUserLeaveHint () {
        // Leaving through Home while playing enters PiP; when nothing is playing, no PiP is
        // entered.
        super.onUserLeaveHint();

        // 미디어가 재생 중일 때만 PiP 모드 진입
        if ( mediaPlayer != null && mediaPlayer.isPlaying() ) {
            enterPipMode();
        }
    }

    /**
     * Only switches the PiP title label: visible in PiP, gone otherwise.
     */
    private void updateBandGraphContainer ( boolean isPipMode ) {
        Logger.d( LOG_TAG1, LOG_TAG2, "updateBandGraphContainer() - isPipMode:" + isPipMode );

        if ( isPipMode ) {
            Logger.d( LOG_TAG1, LOG_TAG2, "updateBandGraphContainer() - PIP 모드 진입" );
            fileNameTextViewForPIP.setVisibility( View.VISIBLE );
        }
        else {
            Logger.d( LOG_TAG1, LOG_TAG2, "updateBandGraphContainer() - PIP 모드 해제" );
            fileNameTextViewForPIP.setVisibility( View.GONE );
        }
    }

    /**
     * Builds all three effects on the given session at priority 0, then rebuilds the equalizer
     * panel. If Equalizer creation fails it returns early, so no bass boost, virtualizer or
     * controls exist for that track. A bass boost or virtualizer failure only nulls that field and
     * drops its control row.
     */
    @SuppressLint ( "SetTextI18n" )
    private void initializeEqualizer ( int audioSessionId ) {
        Logger.d( LOG_TAG1, LOG_TAG2, "initializeEqualizer()" );

        // ★★★ presetManager null이면 먼저 초기화 ★★★
        if ( presetManager == null ) {
            presetManager = new EqualizerPresetManager( this );
        }

        if ( equalizer != null ) {
            equalizer.release();
        }

        // ✅ Audio Effects 해제
        if ( bassBoost != null ) {
            bassBoost.release();
        }
        if ( virtualizer != null ) {
            virtualizer.release();
        }

        try {
            equalizer = new Equalizer( 0, audioSessionId );
            equalizer.setEnabled( true );
        }
        catch ( RuntimeException e ) {
            Logger.e( LOG_TAG1, LOG_TAG2, "Equalizer not supported: " + e.getMessage() );
            equalizer = null;
            return;
        }

        // ✅ BassBoost 초기화 (일부 기기에서 미지원 가능)
        try {
            bassBoost = new android.media.audiofx.BassBoost( 0, audioSessionId );
            // The saved on/off state and strength from presetManager are applied at once, so a new
            // track keeps the previous settings; strength is set only when the device supports it.
            bassBoost.setEnabled( presetManager.isBassBoostEnabled() );
            if ( bassBoost.getStrengthSupported() ) {
                bassBoost.setStrength( (short) presetManager.getBassBoostStrength() );
            }
        }
        catch ( Exception e ) {
            // Unlike the Equalizer block, this catches any Exception; either way the field is
            // nulled, so later null checks skip the effect.
            Logger.e( LOG_TAG1, LOG_TAG2, "BassBoost not supported: " + e.getMessage() );
            bassBoost = null;
        }

        // ✅ Virtualizer 초기화 (일부 기기에서 미지원 가능)
        try {
            virtualizer = new android.media.audiofx.Virtualizer( 0, audioSessionId );
            virtualizer.setEnabled( presetManager.isVirtualizerEnabled() );
            if ( virtualizer.getStrengthSupported() ) {
                virtualizer.setStrength( (short) presetManager.getVirtualizerStrength() );
            }
        }
        catch ( Exception e ) {
            Logger.e( LOG_TAG1, LOG_TAG2, "Virtualizer not supported: " + e.getMessage() );
            virtualizer = null;
        }

        // Clears every child, including the previous presetSpinner, band sliders and effect rows
        // built for the earlier session.
        equalizerContainer.removeAllViews();

        // The level range is in millibels; for a range of -1500 to 1500 the band sliders span
        // 0–3000, and progress 1500 means 0 mB.
        short bands = equalizer.getNumberOfBands();
        final short minEQLevel = equalizer.getBandLevelRange()[0];
        final short maxEQLevel = equalizer.getBandLevelRange()[1];

        // 저장된 프리셋 적용
        int currentPreset = presetManager.getCurrentPreset();
        // The saved preset is applied to the equalizer before the sliders are built, because
        // addBandControls reads each band's current level for its starting progress.
        applyPreset( currentPreset, bands, minEQLevel );

        // Preset Spinner 추가
        addPresetSpinner( bands, minEQLevel, maxEQLevel );

        // 밴드별 SeekBar 추가
        addBandControls( bands, minEQLevel, maxEQLevel );

        // ✅ Audio Effects 섹션 추가 (BassBoost, Virtualizer)
        addAudioEffectsControls();
    }

    /**
     * Adds a label and an eight-entry preset Spinner; positions 0–7 are the preset ids passed to
     * presetManager, and 7 is the custom preset that band sliders switch to.
     */
    @SuppressLint ( "SetTextI18n" )
    private void addPresetSpinner ( final short bands, final short minEQLevel, final short maxEQLevel ) {
        TextView presetLabel = new TextView( this );
        presetLabel.setText( R.string.text_eq_preset_label );
        presetLabel.setTextSize( 14 );
        presetLabel.setTextColor( ContextCompat.getColor( this, R.color.text_primary ) );
        presetLabel.setTypeface( ResourcesCompat.getFont( this, R.font.app_main_font_01 ), Typeface.BOLD );
        presetLabel.setPadding( dpToPx( 12 ), dpToPx( 8 ), dpToPx( 12 ), dpToPx( 4 ) );
        equalizerContainer.addView( presetLabel );

        presetSpinner = new Spinner( this );

        String[] presetNames = {
                getString( R.string.text_eq_preset_flat ),
                getString( R.string.text_eq_preset_rock ),
                getString( R.string.text_eq_preset_pop ),
                getString( R.string.text_eq_preset_jazz ),
                getString( R.string.text_eq_preset_classical ),
                getString( R.string.text_eq_preset_bass_boost ),
                getString( R.string.text_eq_preset_vocal ),
                getString( R.string.text_eq_preset_custom )
        };

        ArrayAdapter< String > adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                presetNames
        );
        adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        presetSpinner.setAdapter( adapter );

        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        spinnerParams.setMargins( dpToPx( 12 ), 0, dpToPx( 12 ), dpToPx( 8 ) );
        presetSpinner.setLayoutParams( spinnerParams );

        // ★★★ 초기화 플래그 설정 (첫 선택 이벤트 무시용) ★★★
        isPresetSpinnerInitializing = true;

        // ★★★ 먼저 Spinner 선택값만 설정 (이때 리스너가 트리거될 수 있음) ★★★
        presetSpinner.setSelection( presetManager.getCurrentPreset() );

        // ★★★ 그 다음 리스너 등록 ★★★
        presetSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected ( AdapterView< ? > parent, View view, int position, long id ) {
                // ★★★ 첫 선택 이벤트는 무시 (Activity 시작 시 자동 트리거) ★★★
                if ( isPresetSpinnerInitializing ) {
                    // Cleared on first use, so each time the flag is set exactly one selection
                    // callback is swallowed.
                    isPresetSpinnerInitializing = false;
                    return;
                }

                // 프리셋 저장
                presetManager.setCurrentPreset( position );
                // A real selection persists the preset, pushes its levels to the equalizer and
                // moves the band sliders. Those setProgress calls report fromUser false, so the
                // band listeners do not flip the spinner back to custom.
                applyPreset( position, bands, minEQLevel );
                updateBandSeekBars( bands, minEQLevel, maxEQLevel );
            }

            @Override
            public void onNothingSelected ( AdapterView< ? > parent ) {
            }
        } );

        equalizerContainer.addView( presetSpinner );
    }

    /**
     * 각 밴드별 SeekBar 컨트롤 추가
     */
    private void addBandControls ( final short bands, final short minEQLevel, final short maxEQLevel ) {
        // For each band, adds a Hz label and a SeekBar tagged "band_<i>", whose progress is the
        // level minus minEQLevel so the scale starts at 0. Dragging writes the band level,
        // switches the preset to custom (7) and saves bands 0–4 as custom levels.
        for ( short i = 0; i < bands; i++ ) {
            TextView freqTextView = new TextView( this );
            freqTextView.setTextSize( 13 );
            // getCenterFreq returns milliHertz, and dividing by 1000 truncates to whole Hz: 60000
            // becomes "60 Hz", 910000 becomes "910 Hz".
            freqTextView.setText( equalizer.getCenterFreq( i ) / 1000 + " Hz" );
            freqTextView.setGravity( Gravity.START );
            freqTextView.setTextColor( ContextCompat.getColor( this, R.color.text_primary ) );
            freqTextView.setTypeface( ResourcesCompat.getFont( this, R.font.app_main_font_01 ) );
            freqTextView.setPadding( dpToPx( 12 ), freqTextView.getPaddingTop(), freqTextView
                    .getPaddingRight(), freqTextView.getPaddingBottom() );
            equalizerContainer.addView( freqTextView );

            SeekBar bandSeekBar = new SeekBar( this );
            bandSeekBar.setTag( "band_" + i );
            bandSeekBar.setMax( maxEQLevel - minEQLevel );
            bandSeekBar.setProgress( equalizer.getBandLevel( i ) - minEQLevel );
            bandSeekBar.setProgressDrawable( ContextCompat.getDrawable(
                    this,
                    R.drawable.custom_seekbar_progress_small
            ) );
            bandSeekBar.setThumb( ContextCompat.getDrawable( this, R.drawable.custom_seekbar_thumb_small ) );
            bandSeekBar.setPadding( 0, 0, 0, 0 );
            bandSeekBar.setMinimumHeight( 0 );
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                bandSeekBar.setMaxHeight( dpToPx( 7 ) );
            }
            // Effectively final copy of the loop counter for the listener.
            final short bandIndex = i;
            bandSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged ( SeekBar seekBar, int progress, boolean fromUser ) {
                    if ( fromUser ) {
                        equalizer.setBandLevel( bandIndex, (short) (progress + minEQLevel) );

                        // ★★★ 밴드 값 조정 → Preset을 CUSTOM(7)으로 자동 전환 ★★★
                        if ( presetManager.getCurrentPreset() != 7 ) {
                            // The flag makes the resulting onItemSelected return early, so the
                            // custom preset's stored levels are not applied over the level just
                            // set.
                            isPresetSpinnerInitializing = true;  // ★ 플래그 설정
                            presetSpinner.setSelection( 7 );
                            presetManager.setCurrentPreset( 7 );
                        }

                        // Band 값을 CustomBandLevel로도 저장
                        if ( bandIndex < 5 ) {
                            // Only bands 0–4 are stored as custom levels; higher bands still
                            // change the equalizer but are not saved.
                            presetManager.setCustomBandLevel( bandIndex, (short) (progress + minEQLevel) );
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch ( SeekBar seekBar ) {
                }

                @Override
                public void onStopTrackingTouch ( SeekBar seekBar ) {
                }
            } );
            LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            seekBarParams.setMargins( 0, 3, 0, 3 );
            bandSeekBar.setLayoutParams( seekBarParams );
            equalizerContainer.addView( bandSeekBar );
        }
    }

    /**
     * 밴드 SeekBar 값 업데이트 (프리셋 변경 시)
     */
    private void updateBandSeekBars ( short bands, short minEQLevel, short maxEQLevel ) {
        // Finds band sliders by their "band_" tag ("band_3" gives index 3) and sets each to the
        // equalizer's current level offset by minEQLevel. Tags that fail to parse or exceed the
        // band count are skipped.
        for ( int i = 0; i < equalizerContainer.getChildCount(); i++ ) {
            View child = equalizerContainer.getChildAt( i );
            if ( child instanceof SeekBar ) {
                SeekBar seekBar = (SeekBar) child;
                if ( seekBar.getTag() != null && seekBar.getTag()
                        .toString()
                        .startsWith( "band_" ) ) {
                    String tagText = seekBar.getTag()
                            .toString();
                    int bandIndex;
                    try {
                        bandIndex = Integer.parseInt( tagText.replace( "band_", "" ) );
                        if ( bandIndex < bands ) {
                            seekBar.setProgress( equalizer.getBandLevel( (short) bandIndex ) - minEQLevel );
                        }
                    }
                    catch ( NumberFormatException ignored ) {
                    }
                }
            }
        }
    }

    /**
     * 프리셋 적용
     */
    private void applyPreset ( int preset, short bands, short minEQLevel ) {
        // Writes presetManager's levels for the preset band by band, stopping at the shorter of
        // the band count and the returned array; does nothing without an equalizer or manager.
        if ( equalizer == null || presetManager == null ) return;

        short[] presetLevels = presetManager.getBandLevels( preset, bands );
        for ( short i = 0; i < bands && i < presetLevels.length; i++ ) {
            equalizer.setBandLevel( i, presetLevels[i] );
        }
    }

    /**
     * Binds volumeSeekBar to STREAM_MUSIC from 0 to its max index and shows mute in the speaker
     * icon. User drags set the stream volume with flags 0, so no system volume UI appears.
     */
    private void setupVolumeControl () {
        Logger.d( LOG_TAG1, LOG_TAG2, "setupVolumeControl()" );

        audioManager = (AudioManager) getSystemService( AUDIO_SERVICE );
        if ( audioManager == null ) return;
        int maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        int currentVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );

        if ( currentVolume == 0 ) {
            speaker.setImageResource( R.drawable.ic_volume_off_24px );
        }
        else {
            speaker.setImageResource( R.drawable.ic_volume_up_24px );
        }

        volumeSeekBar.setMax( maxVolume );
        volumeSeekBar.setProgress( currentVolume );

        final ImageView speakerView = findViewById( R.id.speaker );

        volumeSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged ( SeekBar seekBar, int progress, boolean fromUser ) {
                if ( fromUser ) {
                    audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, progress, 0 );
                    if ( progress == 0 ) {
                        speakerView.setImageResource( R.drawable.ic_volume_off_24px );
                    }
                    else {
                        speakerView.setImageResource( R.drawable.ic_volume_up_24px );
                    }
                }
            }

            @Override
            public void onStartTrackingTouch ( SeekBar seekBar ) {
            }

            @Override
            public void onStopTrackingTouch ( SeekBar seekBar ) {
            }
        } );
    }

    /**
     * Replaces any previous Visualizer with one on the new session, using the largest capture size
     * and fastest rate, with FFT data only and waveform off. A creation or setup failure is logged
     * and leaves visualizer null, so the graphs just receive no data.
     */
    private void initializeVisualizer ( int audioSessionId ) {
        Logger.d( LOG_TAG1, LOG_TAG2, "initializeVisualizer()" );

        if ( visualizer != null ) {
            try {
                visualizer.setEnabled( false );
                visualizer.release();
            }
            catch ( Exception ignored ) {}
            visualizer = null;
        }

        try {
            visualizer = new Visualizer( audioSessionId );
            // Capture size can only be changed while the visualizer is disabled, so it is set
            // before setEnabled(true).
            visualizer.setCaptureSize( Visualizer.getCaptureSizeRange()[ 1 ] );
            visualizer.setDataCaptureListener(
                    new MusicVisualizerCaptureListener( this ),
                    Visualizer.getMaxCaptureRate(),
                    false,
                    true );
            visualizer.setEnabled( true );
        }
        catch ( Exception e ) {
            Logger.e( LOG_TAG1, LOG_TAG2, "Visualizer not supported: " + e.getMessage() );
            visualizer = null;
        }
    }

    private void updateTopImageLayoutForPip ( boolean isPipMode ) {
        Logger.d( LOG_TAG1, LOG_TAG2, "updateTopImageLayoutForPip() - isPipMode:" + isPipMode );

        if ( topImageLayout == null || musicVisualizerView == null ) return;

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topImageLayout.getLayoutParams();
        FrameLayout.LayoutParams vParams = (FrameLayout.LayoutParams) musicVisualizerView.getLayoutParams();

        if ( isPipMode ) {
            // PIP 모드: 전체 화면 꽉 채우기
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.setMargins( 0, 0, 0, 0 );

            // Visualizer도 부모 전체 크기
            vParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            vParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            vParams.gravity = Gravity.CENTER;
        }
        else {
            // 일반 모드: 기존 크기 복원
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            int margin = dpToPx( 16 );
            layoutParams.setMargins( margin, 0, margin, dpToPx( 8 ) );

            // Visualizer 복원
            vParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            vParams.height = dpToPx( 160 );
            vParams.gravity = Gravity.NO_GRAVITY;
        }

        topImageLayout.setLayoutParams( layoutParams );
        musicVisualizerView.setLayoutParams( vParams );
        topImageLayout.requestLayout();
    }

    /**
     * Creates the loader once and reuses it for later tracks. Results go to musicVisualizerView,
     * which gets the art with its palette colours or is cleared when there is no art.
     */
    private void loadAlbumArt ( String filePath, Uri dataUri ) {
        if ( albumArtManager == null ) {
            albumArtManager = new AlbumArtManager( this );
        }

        albumArtManager.loadAlbumArt( filePath, dataUri, new AlbumArtManager.AlbumArtCallback() {
            @Override
            public void onAlbumArtLoaded ( Bitmap albumArt, Bitmap paletteSource, int dominantColor, int textColor ) {
                if ( musicVisualizerView != null ) {
                    musicVisualizerView.setAlbumArt( albumArt, paletteSource, dominantColor, textColor );
                }
            }

            @Override
            public void onNoAlbumArt () {
                if ( musicVisualizerView != null ) {
                    musicVisualizerView.clearAlbumArt();
                }
            }
        } );
    }

    @SuppressLint ( "SetTextI18n" )
    private void shareCurrentMusic () {
        String targetFilePath = originalFilePath;

        if ( musicFiles != null && currentIndex >= 0 && currentIndex < musicFiles.length ) {
            String folderPath = null;
            if ( currentIndex >= 0 && originalFilePath != null ) {
                File original = new File( originalFilePath );
                File parent = original.getParentFile();
                if ( parent != null ) folderPath = parent.getAbsolutePath();
            }

            if ( folderPath != null ) {
                targetFilePath = folderPath + File.separator + musicFiles[ currentIndex ];
            }
            else {
                Toast.makeText( this, getString( R.string.text_file_not_found ), Toast.LENGTH_SHORT ).show();
                return;
            }
        }

        if ( targetFilePath == null ) {
            Toast.makeText( this, getString( R.string.text_file_not_found ), Toast.LENGTH_SHORT ).show();
            return;
        }

        File shareFile = new File( targetFilePath );
        // Existence is checked so the chooser never opens for a missing file.
        if ( !shareFile.exists() ) {
            Toast.makeText( this, getString( R.string.text_file_not_found ), Toast.LENGTH_SHORT ).show();
            return;
        }


        Uri contentUri;
        try {
            // The authority must match the FileProvider declared for this package, and
            // getUriForFile throws IllegalArgumentException for a file outside its configured
            // paths.
            contentUri = FileProvider.getUriForFile( this, getPackageName() + ".fileprovider", shareFile );
        }
        catch ( IllegalArgumentException e ) {
            Logger.e( LOG_TAG1, LOG_TAG2, "FileProvider getUriForFile failed: " + e.getMessage() );
            Toast.makeText( this, getString( R.string.text_error ), Toast.LENGTH_SHORT ).show();
            return;
        }

        Intent share = new Intent( Intent.ACTION_SEND );
        share.setType( "audio/*" );
        share.putExtra( Intent.EXTRA_STREAM, contentUri );
        share.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
        String fileName = shareFile.getName();

        try {
            startActivity( Intent.createChooser( share, getString( R.string.text_send ) + " " + fileName ) );
        }
        catch ( Exception e ) {
            Logger.e( LOG_TAG1, LOG_TAG2, "Share failed: " + e.getMessage() );
        }
    }

    /**
     * ✅ Audio Effects 제어 (BassBoost, Virtualizer) 추가
     */
    @SuppressLint ( "SetTextI18n" )
    private void addAudioEffectsControls () {
        // 섹션 타이틀
        TextView effectsLabel = new TextView( this );
        // The section label is always added; each effect row follows only when that effect was
        // created for this session.
        effectsLabel.setText( R.string.text_eq_effects_label );
        effectsLabel.setTextSize( 14 );
        effectsLabel.setTextColor( ContextCompat.getColor( this, R.color.text_primary ) );
        effectsLabel.setTypeface( ResourcesCompat.getFont( this, R.font.app_main_font_01 ), Typeface.BOLD );
        effectsLabel.setPadding( dpToPx( 12 ), dpToPx( 16 ), dpToPx( 12 ), dpToPx( 8 ) );
        equalizerContainer.addView( effectsLabel );

        // BassBoost 컨트롤 (일부 기기만 지원)
        if ( bassBoost != null ) {
            addBassBoostControl();
        }

        // Virtualizer 컨트롤 (일부 기기만 지원)
        if ( virtualizer != null ) {
            addVirtualizerControl();
        }
    }

    /**
     * ✅ BassBoost 컨트롤 추가
     */
    @SuppressLint ( "SetTextI18n" )
    private void addBassBoostControl () {
        // Builds a horizontal row of label, switch and slider. The slider's 0–1000 range matches
        // the BassBoost strength scale; it starts at the saved strength and is disabled while the
        // switch is off.
        LinearLayout bassBoostLayout = new LinearLayout( this );
        bassBoostLayout.setOrientation( LinearLayout.HORIZONTAL );
        bassBoostLayout.setGravity( Gravity.CENTER_VERTICAL );

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins( dpToPx( 12 ), dpToPx( 4 ), dpToPx( 12 ), dpToPx( 4 ) );
        bassBoostLayout.setLayoutParams( layoutParams );

        // Bass Boost 라벨
        TextView bassBoostLabel = new TextView( this );
        bassBoostLabel.setText( R.string.text_eq_bass_boost );
        bassBoostLabel.setTextSize( 13 );
        bassBoostLabel.setTextColor( ContextCompat.getColor( this, R.color.text_primary ) );
        bassBoostLabel.setTypeface( ResourcesCompat.getFont( this, R.font.app_main_font_01 ) );
        bassBoostLabel.setLayoutParams( new LinearLayout.LayoutParams( dpToPx( 80 ),
                                                                       LinearLayout.LayoutParams.WRAP_CONTENT ) );
        bassBoostLayout.addView( bassBoostLabel );

        // Bass Boost Switch
        bassBoostSwitch = new Switch( this );
        bassBoostSwitch.setChecked( presetManager.isBassBoostEnabled() );
        LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        switchParams.setMargins( dpToPx( 8 ), 0, dpToPx( 8 ), 0 );
        bassBoostSwitch.setLayoutParams( switchParams );
        bassBoostLayout.addView( bassBoostSwitch );

        // Bass Boost SeekBar
        bassBoostSeekBar = new SeekBar( this );
        bassBoostSeekBar.setMax( 1000 );
        bassBoostSeekBar.setProgress( presetManager.getBassBoostStrength() );
        bassBoostSeekBar.setEnabled( presetManager.isBassBoostEnabled() );
        bassBoostSeekBar.setProgressDrawable( ContextCompat.getDrawable( this, R.drawable.custom_seekbar_progress_small ) );
        bassBoostSeekBar.setThumb( ContextCompat.getDrawable( this, R.drawable.custom_seekbar_thumb_small ) );
        bassBoostSeekBar.setPadding( 0, 0, 0, 0 );
        bassBoostSeekBar.setMinimumHeight( 0 );
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            bassBoostSeekBar.setMaxHeight( dpToPx( 7 ) );
        }
        LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        bassBoostSeekBar.setLayoutParams( seekBarParams );
        bassBoostLayout.addView( bassBoostSeekBar );

        // 리스너 등록
        bassBoostSwitch.setOnCheckedChangeListener( this::onBassBoostSwitchChanged );

        // The switch listener is attached after setChecked, so restoring the saved state does not
        // write it back. Slider changes apply only on user drags, and only when strength is
        // supported; the new value is then persisted.
        bassBoostSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged ( SeekBar seekBar, int progress, boolean fromUser ) {
                if ( fromUser && bassBoost != null && bassBoost.getStrengthSupported() ) {
                    short strength = (short) progress;
                    bassBoost.setStrength( strength );
                    presetManager.setBassBoostStrength( strength );
                }
            }

            @Override
            public void onStartTrackingTouch ( SeekBar seekBar ) {
            }

            @Override
            public void onStopTrackingTouch ( SeekBar seekBar ) {
            }
        } );

        equalizerContainer.addView( bassBoostLayout );
    }

    /**
     * ✅ Virtualizer 컨트롤 추가
     */
    @SuppressLint ( "SetTextI18n" )
    private void addVirtualizerControl () {
        // Same layout and rules as the bass boost row, for the virtualizer with its own saved
        // enable flag and 0–1000 strength.
        LinearLayout virtualizerLayout = new LinearLayout( this );
        virtualizerLayout.setOrientation( LinearLayout.HORIZONTAL );
        virtualizerLayout.setGravity( Gravity.CENTER_VERTICAL );

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins( dpToPx( 12 ), dpToPx( 4 ), dpToPx( 12 ), dpToPx( 4 ) );
        virtualizerLayout.setLayoutParams( layoutParams );

        // Virtualizer 라벨
        TextView virtualizerLabel = new TextView( this );
        virtualizerLabel.setText( R.string.text_eq_virtualizer );
        virtualizerLabel.setTextSize( 13 );
        virtualizerLabel.setTextColor( ContextCompat.getColor( this, R.color.text_primary ) );
        virtualizerLabel.setTypeface( ResourcesCompat.getFont( this, R.font.app_main_font_01 ) );
        virtualizerLabel.setLayoutParams( new LinearLayout.LayoutParams( dpToPx( 80 ),
                                                                         LinearLayout.LayoutParams.WRAP_CONTENT ) );
        virtualizerLayout.addView( virtualizerLabel );

        // Virtualizer Switch
        virtualizerSwitch = new Switch( this );
        virtualizerSwitch.setChecked( presetManager.isVirtualizerEnabled() );
        LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        switchParams.setMargins( dpToPx( 8 ), 0, dpToPx( 8 ), 0 );
        virtualizerSwitch.setLayoutParams( switchParams );
        virtualizerLayout.addView( virtualizerSwitch );

        // Virtualizer SeekBar
        virtualizerSeekBar = new SeekBar( this );
        virtualizerSeekBar.setMax( 1000 );
        virtualizerSeekBar.setProgress( presetManager.getVirtualizerStrength() );
        virtualizerSeekBar.setEnabled( presetManager.isVirtualizerEnabled() );
        virtualizerSeekBar.setProgressDrawable( ContextCompat.getDrawable( this, R.drawable.custom_seekbar_progress_small ) );
        virtualizerSeekBar.setThumb( ContextCompat.getDrawable( this, R.drawable.custom_seekbar_thumb_small ) );
        virtualizerSeekBar.setPadding( 0, 0, 0, 0 );
        virtualizerSeekBar.setMinimumHeight( 0 );
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            virtualizerSeekBar.setMaxHeight( dpToPx( 7 ) );
        }
        LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        virtualizerSeekBar.setLayoutParams( seekBarParams );
        virtualizerLayout.addView( virtualizerSeekBar );

        // 리스너 등록
        virtualizerSwitch.setOnCheckedChangeListener( this::onVirtualizerSwitchChanged );

        virtualizerSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged ( SeekBar seekBar, int progress, boolean fromUser ) {
                if ( fromUser && virtualizer != null && virtualizer.getStrengthSupported() ) {
                    // Progress never exceeds the slider max of 1000, so the cast to short keeps
                    // the value unchanged.
                    short strength = (short) progress;
                    virtualizer.setStrength( strength );
                    presetManager.setVirtualizerStrength( strength );
                }
            }

            @Override
            public void onStartTrackingTouch ( SeekBar seekBar ) {
            }

            @Override
            public void onStopTrackingTouch ( SeekBar seekBar ) {
            }
        } );

        equalizerContainer.addView( virtualizerLayout );
    }

    /**
     * Persists the new state first, then applies it to the live effect when one exists, and
     * enables or disables the slider to match.
     */
    private void onBassBoostSwitchChanged ( CompoundButton buttonView, boolean isChecked ) {
        // ★★★ 설정 저장 ★★★
        presetManager.setBassBoostEnabled( isChecked );

        if ( bassBoost != null ) {
            bassBoost.setEnabled( isChecked );
        }
        bassBoostSeekBar.setEnabled( isChecked );
    }

    /**
     * Virtualizer counterpart of onBassBoostSwitchChanged, with the same order of saving, applying
     * and enabling the slider.
     */
    private void onVirtualizerSwitchChanged ( CompoundButton buttonView, boolean isChecked ) {
        // ★★★ 설정 저장 ★★★
        presetManager.setVirtualizerEnabled( isChecked );

        if ( virtualizer != null ) {
            virtualizer.setEnabled( isChecked );
        }
        virtualizerSeekBar.setEnabled( isChecked );
    }

}
