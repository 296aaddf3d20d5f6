/*
 * Plays one local video with media3 ExoPlayer behind a custom control bar, auto-loads a matching
 * subtitle file as WebVTT, saves frame captures to the gallery and supports Picture-in-Picture
 * with a single play/pause action. The video comes from the intent data or a "FILE_PATH" extra,
 * and content URIs are mapped back to a file path when possible so that sibling subtitle files can
 * be found. The lifecycle drives the player: onStart builds it through initializePlayer when it is
 * null, onResume plays, onPause pauses outside PiP, and onStop in PiP or onDestroy releases it. A
 * main-looper handler carries the 500 ms seek bar refresh, the delayed control hiding and
 * PixelCopy results, and the playerReleased flag keeps release from running twice.
 */
package com.tordaro.SmartFileManager.activity;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Rational;
import android.util.TypedValue;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.SubtitleConverter;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.ViewerActivityHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 비디오 재생 액티비티 (ExoPlayer / media3)
 *
 * - 하단 컨트롤: 재생/정지, 회전, 확대/축소, 전체화면, 음소거, 볼륨, 정지(종료), 탐색바
 * - 제목: 상단 (layout: topBar)
 * - 윈도우 인셋(display cutout / system bars)을 적용하여 노치가 시계/배터리와 겹치지 않도록 처리
 * - Picture-in-Picture (PiP) 지원
 *    PiP에서는 재생/정지 액션만 유지
 * - 화면 캡처: btnCapture 클릭 시 Pictures/SmartFileManager 에 PNG로 저장하여 갤러리에 등록
 * - 자막: 같은 폴더에 자막 파일이 있으면 자동 로드 및 토글 버튼 제공 (토글 구현)
 */
public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * Broadcast action sent by the PiP window's play/pause button; the same string builds both the
     * PendingIntent and the receiver's IntentFilter, so the two must stay equal or taps in PiP
     * stop reaching the receiver.
     */
    private static final String ACTION_PIP_VIDEO = "com.tordaro.SmartFileManager.PIP_VIDEO_PLAY_PAUSE";

    private PlayerView playerView;
    /**
     * Null before onStart first builds it and again after releasePlayer, so every handler checks
     * it before use; a new instance is created only in initializePlayer.
     */
    private ExoPlayer player;

    private TextView currentTimeText, totalTimeText;
    private ImageView ivMuteIndicator;

    private ImageButton btnPlayPause, btnRotate, btnZoomIn, btnZoomOut, btnFullscreen,
            btnMute, btnVolume, btnStop, btnFirst, btnRewind10, btnForward10, btnEnd;
    private Button btnSpeed;
    private SeekBar seekBar;
    private LinearLayout customControls;
    private ImageButton btnCapture, btnPip, btnSubtitle;

    /**
     * Flipped by the mute button; when a player exists its volume becomes 0 or 1, which also
     * replaces any level chosen in the volume dialog.
     */
    private boolean isMuted = false;
    /**
     * Scale applied to playerView on both axes; zoomOut keeps it at or above 1.0, while zoomIn
     * adds 0.1 per tap with no upper bound.
     */
    private float zoomLevel = 1f;

    /**
     * Main-thread handler shared by the seek bar refresher, the auto-hide task and PixelCopy
     * callbacks; onDestroy and onPipClosed drop everything posted on it at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable seekBarUpdateRunnable;
    private Runnable hideControlsRunnable;

    /**
     * Single background thread that runs PNG encoding and the storage write for captures;
     * onDestroy calls shutdownNow on it.
     */
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

    /**
     * Labels listed in the speed dialog and parsed with Float.parseFloat when one is picked; index
     * 3 ("1.0") is the default label set in setupSpeedSelection, so reordering the array means
     * updating that index too.
     */
    private final String[] speeds = {"0.25", "0.5", "0.75", "1.0", "1.25", "1.5", "2.0"};

    // topBar (상단 제목)
    private View topBar;

    // PiP 모드 여부
    private boolean isInPipMode = false;

    // 중복 release 방지
    private boolean playerReleased = false;

    // BroadcastReceiver registered dynamically
    private BroadcastReceiver pipVideoReceiver;

    /**
     * Passed as the first two arguments to the Logger calls in this class.
     */
    private static final String LOG_TAG1 = "VideoPlayerActivity";
    private static final String LOG_TAG2 = "FM";

    // ── 자막 관련 ──────────────────────────────────────────────────────────
    private boolean subtitleEnabled = true;
    /** initializePlayer 에서 구성한 MediaItem 에 포함된 자막 URI */
    private android.net.Uri subtitleUri    = null;
    /** 플레이어 재구성을 위해 비디오 URI를 보관 */
    private android.net.Uri videoUriForReload = null;

    // ── onCreate ──────────────────────────────────────────────────────────

    @OptIn(markerClass = UnstableApi.class)
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("VideoPlayerActivity","FM","onCreate()");
        super.onCreate(savedInstanceState);

        // Starts in sensor landscape; toggleOrientation reads the requested orientation back to
        // choose the next one.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // When the helper reports that the layout could not be set, the activity finishes and
        // returns before any view lookup, so none of the view fields are assigned.
        if (!ViewerActivityHelper.safeSetContentView(this, R.layout.activity_video_player)) {
            finish();
            return;
        }

        // View 초기화
        playerView = findViewById(R.id.playerView);
        currentTimeText = findViewById(R.id.currentTimeText);
        totalTimeText = findViewById(R.id.totalTimeText);
        ivMuteIndicator = findViewById(R.id.ivMuteIndicator);

        btnPlayPause = findViewById(R.id.btnPlayPause);
        btnRotate = findViewById(R.id.btnRotate);
        btnZoomIn = findViewById(R.id.btnZoomIn);
        btnZoomOut = findViewById(R.id.btnZoomOut);
        btnFullscreen = findViewById(R.id.btnFullscreen);
        btnMute = findViewById(R.id.btnMute);
        btnVolume = findViewById(R.id.btnVolume);
        btnStop = findViewById(R.id.btnStop);

        btnFirst = findViewById(R.id.btnFirst);
        btnRewind10 = findViewById(R.id.btnRewind10);
        btnForward10 = findViewById(R.id.btnForward10);
        btnEnd = findViewById(R.id.btnEnd);

        btnSpeed = findViewById(R.id.btnSpeed);

        seekBar = findViewById(R.id.seekBar);
        customControls = findViewById(R.id.customControls);
        topBar = findViewById(R.id.topBar);

        // 화면 캡처 버튼
        btnCapture = findViewById(R.id.btnCapture);
        // Each of the three buttons below is looked up and wired directly here, while the
        // remaining controls get their listeners in the setup methods that follow.
        btnCapture.setOnClickListener(v -> handleCaptureClick(v));

        // PiP 버튼 (XML에 존재)
        btnPip = findViewById(R.id.btnPip);
        btnPip.setOnClickListener(v -> handlePipClick(v));

        // 자막 토글 버튼 (XML에 btnSubtitle 존재)
        btnSubtitle = findViewById(R.id.btnSubtitle);
        btnSubtitle.setOnClickListener(v -> handleSubtitleClick(v));

        // 음소거 표시 초기화
        ivMuteIndicator.setVisibility(View.GONE);

        // 컨트롤 구성
        setupControls();
        // These setup calls must come after all the findViewById lookups above, because they
        // attach listeners to those button fields.
        setupSpeedSelection();
        setupVolumeSelection();
        setupJumpControls();

        // 자동 숨김 컨트롤
        hideControlsRunnable = this::hideControls;
        // 기본으로 컨트롤과 상단 바를 보이게 함
        customControls.setVisibility(View.VISIBLE);
        if (topBar != null) topBar.setVisibility(View.VISIBLE);
        // Controls start visible and hide after 5 s; later taps on the video reschedule the hiding
        // with a 10 s delay instead.
        handler.postDelayed(hideControlsRunnable, 5000L);

        // PlayerView 탭 핸들링
        playerView.setOnClickListener(v -> handlePlayerTap(v));

        // Apply window insets to main container (handles display cutout / system bars)
        View rootView = findViewById(R.id.rootView);
        // Insets are handled by applyInsets, which pads the bars rather than the whole root view.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> applyInsets(v, insets));

        // SubtitleView 위치를 컨트롤 UI보다 위로 올림
        SubtitleView subtitleView = playerView.findViewById(R.id.exo_subtitles);
        // The media3 subtitle view may be absent from the layout, so it is only adjusted when
        // found: shifted up by 20 dp converted to pixels so captions sit above the bottom
        // controls, with its text fixed at 20 sp.
        if (subtitleView != null) {
            subtitleView.setTranslationY(-TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20f, getResources().getDisplayMetrics()));
            // 자막 글자 크기 확대
            subtitleView.setFixedTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 20f);
        }

        // 화면 이름 보고
        FirebaseAnalyticsManager.getInstance(this).logScreenView(
                "FILE_VideoPlayerActivity", "FILE_VideoPlayerActivity");
    }

    /**
     * Merges system-bar and cutout insets into one value and adds fixed dp margins on top of them;
     * for example, with density 2.75 and a 100 px left cutout, customControls gets 100 + (int)
     * 27.5 = 127 px left padding. The controls' top padding and the topBar's bottom padding are
     * kept as they are. Returning CONSUMED stops child views from applying the same insets a
     * second time.
     */
    private WindowInsetsCompat applyInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        // getInsets(Type.systemBars() | Type.displayCutout()) 사용
        androidx.core.graphics.Insets systemInsets =
                insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

        // 하단 컨트롤 패딩 보정 (시스템 바 영역을 피하기 위함)
        customControls.setPadding(
                systemInsets.left + (int) (10 * getResources().getDisplayMetrics().density),
                customControls.getPaddingTop(), // 기존 상단 패딩 유지
                systemInsets.right + (int) (10 * getResources().getDisplayMetrics().density),
                systemInsets.bottom + (int) (8 * getResources().getDisplayMetrics().density)
        );

        // topBar 상단 인셋 보정 (노치 / 상단 시스템 바 회피)
        if (topBar != null) {
            topBar.setPadding(
                    systemInsets.left + (int) (16 * getResources().getDisplayMetrics().density),
                    systemInsets.top,
                    systemInsets.right + (int) (16 * getResources().getDisplayMetrics().density),
                    topBar.getPaddingBottom()
            );
        }

        // 소비하여 하위 뷰에 중복 적용 방지
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Shows or hides both bars together; hiding cancels any pending auto-hide, while showing
     * removes the pending one first and posts a fresh 10 s delay, so only one hide task is ever
     * queued.
     */
    private void handlePlayerTap(@NonNull View v) {
        // 컨트롤 보이기/숨기기 토글
        if (customControls.getVisibility() == View.VISIBLE) {
            customControls.setVisibility(View.GONE);
            if (topBar != null) topBar.setVisibility(View.GONE);
            handler.removeCallbacks(hideControlsRunnable);
        } else {
            customControls.setVisibility(View.VISIBLE);
            if (topBar != null) topBar.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, 10000L);
        }
    }

    private void hideControls() {
        // The delayed hide can still fire between finish() and onDestroy, so it does nothing once
        // the activity is going away.
        if (isFinishing() || isDestroyed()) return;
        customControls.setVisibility(View.GONE);
        if (topBar != null) topBar.setVisibility(View.GONE);
    }

    // --- 플레이어 제어 핸들러 ------------------------------------------------

    private void togglePlayPause(@NonNull View v) {
        // The icon shows the action the next tap will perform: play when paused, pause while
        // playing. Nothing happens when there is no player.
        if (player != null && player.isPlaying()) {
            player.pause();
            btnPlayPause.setImageResource(R.drawable.ic_play_circle_24px); // 정지 상태일 때 “재생” 아이콘
        } else if (player != null) {
            player.play();
            btnPlayPause.setImageResource(R.drawable.ic_pause_circle_24px); // 재생 상태일 때 “일시정지” 아이콘
        }
    }

    private void toggleOrientation(@NonNull View v) {
        int orientation = getRequestedOrientation();
        // Only a landscape or sensor-landscape request switches to portrait; anything else,
        // including portrait, switches to fixed landscape, so after the first tap the
        // sensor-landscape mode is not requested again.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void zoomIn(@NonNull View v) {
        // Each tap adds 0.1 to the scale, 1.0 → 1.1 → 1.2, and the view grows around its centre
        // because only the scale is changed.
        zoomLevel += 0.1f;
        playerView.setScaleX(zoomLevel);
        playerView.setScaleY(zoomLevel);
    }

    private void zoomOut(@NonNull View v) {
        // Clamped at 1.0, so at 1.05 a tap gives max(1, 0.95) = 1.0 and the video never shrinks
        // below its laid-out size.
        zoomLevel = Math.max(1f, zoomLevel - 0.1f);
        playerView.setScaleX(zoomLevel);
        playerView.setScaleY(zoomLevel);
    }

    private void toggleFullscreen(@NonNull View v) {
        // Switches between ZOOM (fill and crop) and FIT (letterbox); the icon is updated on each
        // switch. initializePlayer sets the mode back to FIT each time it builds a player.
        if (playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            btnFullscreen.setImageResource(R.drawable.ic_fit_screen_24px);
        } else {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            btnFullscreen.setImageResource(R.drawable.ic_fullscreen_24px);
        }
    }

    private void toggleMute(@NonNull View v) {
        // The flag flips even when there is no player, but the volume, the icon and the on-screen
        // indicator only change when a player exists.
        isMuted = !isMuted;
        if (player != null) {
            player.setVolume(isMuted ? 0f : 1f);
            // 음소거 버튼 아이콘 변경
            btnMute.setImageResource(isMuted ? R.drawable.ic_volume_off_24px : R.drawable.ic_volume_up_24px);
            // 음소거 인디케이터 표시/숨김
            ivMuteIndicator.setVisibility(isMuted ? View.VISIBLE : View.GONE);
        }
    }

    private void stopPlayback(@NonNull View v) {
        // 중복 release 방지 및 액티비티 종료
        releasePlayer();
        finish();
    }

    /** 10초 뒤로 탐색 */
    private void rewind10(@NonNull View v) {
        if (player != null) {
            // Clamped at zero: from 4000 ms the seek goes to 0 rather than to -6000.
            long newPos = Math.max(player.getCurrentPosition() - 10000, 0);
            player.seekTo(newPos);
        }
    }

    /** 10초 앞으로 탐색 */
    private void forward10(@NonNull View v) {
        if (player != null) {
            // Clamped at the duration: at 95000 ms of a 100000 ms video the seek goes to 100000.
            long newPos = Math.min(player.getCurrentPosition() + 10000, player.getDuration());
            player.seekTo(newPos);
        }
    }

    /** 마지막으로 이동 */
    private void seekToEnd(@NonNull View v) {
        if (player != null) player.seekTo(player.getDuration());
    }

    /** 처음으로 이동 */
    private void seekToStart(@NonNull View v) {
        if (player != null) player.seekTo(0);
    }

    private void applySpeed(@NonNull DialogInterface dialog, int i) {
        // i is the row tapped in the dialog, which matches the index in speeds; the same label
        // becomes the button text, e.g. "1.5" → "1.5x".
        float speed = Float.parseFloat(speeds[i]);
        if (player != null) {
            player.setPlaybackSpeed(speed);
        }
        btnSpeed.setText(speeds[i] + "x");
    }

    private void openSpeedDialog(@NonNull View v) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_keyboard_double_arrow_right_24px)
                .setTitle(getString(R.string.text_speed_dialog_title))
                .setItems(speeds, this::applySpeed)
                .show();
    }

    private void openVolumeDialog(@NonNull View v) {
        SeekBar volumeSeekBar = new SeekBar(this);
        volumeSeekBar.setMax(100);
        // The slider shows the current volume as 0..100, e.g. 0.5 → 50, or 50 when there is no
        // player. Its listener is attached after the dialog is shown and applies each change live,
        // so OK only closes the dialog. isMuted is not touched here.
        volumeSeekBar.setProgress(player != null ? (int) (player.getVolume() * 100) : 50);

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_tune_24px)
                .setTitle(getString(R.string.text_volume_dialog_title))
                .setView(volumeSeekBar)
                .setPositiveButton(android.R.string.ok, null)
                .show();

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(@NonNull SeekBar bar, int progress, boolean fromUser) {
                if (player != null) player.setVolume(progress / 100f);
            }
            public void onStartTrackingTouch(@NonNull SeekBar bar) {}
            public void onStopTrackingTouch(@NonNull SeekBar bar) {}
        });
    }

    // ── ExoPlayer 초기화 ──────────────────────────────────────────────────

    /**
     * {@link MediaItem} 을 구성하고 ExoPlayer 에 설정한다.
     *
     * @param videoUri    재생할 영상 URI
     * @param subUri      자막 URI
     * @param withSubtitle true 이면 자막(subUri) 포함, false 이면 순수 영상만
     */
    private void buildAndSetMediaItem(@NonNull Uri videoUri, @Nullable Uri subUri, boolean withSubtitle) {
        // The subtitle is attached only when the flag is on and a URI exists. It is always
        // declared as VTT because initializePlayer converts other formats to .vtt first, tagged
        // with the device's default language, and marked default so the track selector enables it
        // without user action.
        if (withSubtitle && subUri != null) {
            String lang = Locale.getDefault().getLanguage();
            MediaItem.SubtitleConfiguration subConfig =
                    new MediaItem.SubtitleConfiguration.Builder(subUri)
                            .setMimeType(MimeTypes.TEXT_VTT)
                            .setLanguage(lang)
                            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                            .build();
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(videoUri)
                    .setSubtitleConfigurations(Collections.singletonList(subConfig))
                    .build();
            player.setMediaItem(mediaItem);
        } else {
            // Without the subtitle configuration the item carries only the video, so toggling
            // subtitles off rebuilds it this way.
            player.setMediaItem(MediaItem.fromUri(videoUri));
        }
    }

    @OptIn(markerClass = UnstableApi.class)
    private void initializePlayer() {
        Logger.d(LOG_TAG1, LOG_TAG2, "initializePlayer()");

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Uri videoUri = intent.getData();
        if (videoUri == null) {
            String path = intent.getStringExtra("FILE_PATH");
            if (path != null) videoUri = Uri.fromFile(new File(path));
        }

        if (videoUri == null) {
            Logger.e(LOG_TAG1, LOG_TAG2, "initializePlayer() - no video URI");
            Toast.makeText(this, R.string.text_invalid_file_uri, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // content:// URI 처리
        boolean deferAsync = false;
        String baseName = null;
        File videoFile = null;
        File parentDir = null;

        if ("content".equals(videoUri.getScheme())) {
            String realPath = getRealPathFromContentUri(videoUri);
            if (realPath != null) {
                videoFile = new File(realPath);
                if (videoFile.exists()) {
                    videoUri = Uri.fromFile(videoFile);
                    deferAsync = false;
                } else {
                    deferAsync = true;
                }
            } else {
                deferAsync = true;
            }
        }

        // Takes the folder and base name for the subtitle search, cutting at the last dot:
        // "movie.part1.mkv" → "movie.part1", and a name without a dot is kept whole.
        if (!deferAsync && videoUri.getPath() != null) {
            videoFile = new File(videoUri.getPath());
            parentDir = videoFile.getParentFile();
            String videoName = videoFile.getName();
            baseName = videoName.contains(".") ? videoName.substring(0, videoName.lastIndexOf('.')) : videoName;
        }

        // A file URI whose file does not exist closes the activity with a toast. Content URIs that
        // could not be mapped skip this check, and any load error reaches onPlayerError instead.
        if (!deferAsync && (videoFile == null || !videoFile.exists())) {
            Logger.e(LOG_TAG1, LOG_TAG2, "initializePlayer() - video file not found: " + videoUri);
            Toast.makeText(this, R.string.text_invalid_file_uri, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // playerReleased is reset for the new instance so a later releasePlayer acts again after
        // an earlier release, for example when onStart rebuilds the player after PiP was closed.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        player = new ExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .build();
        playerReleased = false;

        // Playback errors are logged and shown as a toast only if the activity is still alive; the
        // activity stays open.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Logger.e(LOG_TAG1, LOG_TAG2, "ExoPlayer error: " + error.getMessage());
                if (!isFinishing() && !isDestroyed()) {
                    Toast.makeText(VideoPlayerActivity.this,
                            getString(R.string.text_failed) + ": " + error.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        playerView.setPlayer(player);
        // The resize mode goes back to FIT each time a player is built.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        // ── 자막 탐색 ────────────────────────────────────────────────────
        // 이전 값 초기화
        subtitleUri     = null;
        // Kept so toggleSubtitle can rebuild the MediaItem for the same source; subtitleUri is
        // cleared first so a track from an earlier build is not reused.
        videoUriForReload = videoUri;

        // Runs only when a file path is known. A .vtt file is used as it is; any other extension
        // is converted synchronously on this thread, with the detected FPS passed to convertToVtt.
        // Any exception is logged and playback goes on without subtitles.
        if (parentDir != null && baseName != null) {
            File subFile = SubtitleConverter.findSubtitleFile(parentDir, baseName);
            if (subFile != null) {
                String ext = SubtitleConverter.getSubtitleExtension(subFile);
                Logger.d(LOG_TAG1, LOG_TAG2, "Subtitle found: " + subFile.getName() + " (ext=" + ext + ")");
                try {
                    File vttFile;
                    if (".vtt".equals(ext)) {
                        vttFile = subFile; // 이미 VTT
                    } else {
                        // 비디오 FPS 를 기준으로 VTT 로 동기 변환
                        double fps = detectVideoFps(videoUri);
                        vttFile = SubtitleConverter.convertToVtt(subFile, ext, fps);
                    }
                    // Only a converted file that actually exists on disk becomes the subtitle
                    // source.
                    if (vttFile != null && vttFile.exists()) {
                        subtitleUri = Uri.fromFile(vttFile);
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "Subtitle conversion failed: " + e.getMessage());
                }
            }
        }

        // 자막이 준비됐으면 btnSubtitle 버튼을 "켜진" 상태로 표시
        if (subtitleUri != null) {
            // The button is shown and set to "on" only when a subtitle was prepared; otherwise its
            // visibility is left as the layout defines it. subtitleEnabled is reset to true on
            // each build.
            btnSubtitle.setVisibility(View.VISIBLE);
            btnSubtitle.setImageResource(R.drawable.ic_subtitles_24px);
            subtitleEnabled = true;
        }

        // MediaItem 구성 및 플레이어 시작 (단일 진입점)
        buildAndSetMediaItem(videoUri, subtitleUri, subtitleEnabled);
        // prepare must come before play so the item set just above starts loading; updateSeekBar
        // then starts the periodic refresh.
        player.prepare();
        player.play();

        updateSeekBar();
    }

    // ── 자막 토글 ──────────────────────────────────────────────────────────

    /**
     * 자막 ON/OFF 토글.
     * - 켜기: 현재 재생 위치를 저장 → 세팅 재구성 → 해당 위치에서 재생 재개
     * - 끄기: 동일하게 자막 없는 MediaItem 으로 재구성 후 재생 재개
     */
    @OptIn(markerClass = UnstableApi.class)
    private void toggleSubtitle() {
        // Does nothing when no subtitle was found, when there is no player, or after release.
        if (player == null || playerReleased || subtitleUri == null) return;

        // Position and play state are saved because setting a new MediaItem resets playback; after
        // prepare the player seeks back and resumes only if it was playing, so a video paused at
        // 61000 ms stays paused at 61000 ms.
        long pos       = player.getCurrentPosition();
        boolean wasPlaying = player.isPlaying();

        // The flag and the icon change before the rebuild, and buildAndSetMediaItem reads the new
        // flag value.
        subtitleEnabled = !subtitleEnabled;
        btnSubtitle.setImageResource(
                subtitleEnabled ? R.drawable.ic_subtitles_24px : R.drawable.ic_subtitles_off_24px);

        // 같은 URI + 새 자막 설정으로 MediaItem 재구성
        buildAndSetMediaItem(videoUriForReload, subtitleUri, subtitleEnabled);
        player.prepare();
        player.seekTo(pos);
        if (wasPlaying) player.play();

        Toast.makeText(this,
                subtitleEnabled ? R.string.text_subtitle_on : R.string.text_subtitle_off,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 비디오 파일의 실제 FPS를 추출합니다.
     * {@link MediaExtractor} 를 사용하여 비디오 트랙의 {@code MediaFormat} 에서
     * {@code KEY_FRAME_RATE} 를 읽습니다.
     *
     * <p>FPS 정보를 찾을 수 없으면 24.0 을 기본값으로 반환합니다.
     *
     * @param videoUri 비디오 URI
     * @return 추출된 FPS 값. 실패 시 24.0
     */
    private double detectVideoFps(@NonNull Uri videoUri) {
        // Returns KEY_FRAME_RATE of the first video track that has it, read with getInteger so
        // only a whole number reaches the caller. Any missing track, missing key or exception
        // yields 24.0, and the extractor is released in finally on every path.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(this, videoUri, null);
            int numTracks = extractor.getTrackCount();
            for (int i = 0; i < numTracks; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    double fps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    Logger.d(LOG_TAG1, LOG_TAG2, "Detected video FPS: " + fps);
                    return fps;
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "FPS detection failed, using default 24.0: " + e.getMessage());
        } finally {
            extractor.release();
        }
        return 24.0; // fallback
    }


    // ── 화면 캡처 ────────────────────────────────────────────────────────

    private void handleCaptureClick(@NonNull View v) {
        capturePlayerView();
    }

    @OptIn(markerClass = UnstableApi.class)
    private void capturePlayerView() {
        // The capture method depends on which surface PlayerView created for the video.
        View surface = playerView.getVideoSurfaceView();
        // TextureView copies the current frame synchronously; OutOfMemoryError and runtime errors
        // are caught, and a null bitmap ends in a failure toast.
        if (surface instanceof TextureView) {
            Bitmap bitmap = null;
            try {
                bitmap = ((TextureView) surface).getBitmap();
            } catch (OutOfMemoryError e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "TextureView bitmap OOM");
            } catch (RuntimeException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "TextureView bitmap RuntimeException: " + e.getMessage());
            }
            if (bitmap != null) {
                saveBitmapToGallery(bitmap);
            } else {
                Toast.makeText(this, getString(R.string.text_failed), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // SurfaceView content is not drawn through the view hierarchy, so PixelCopy fills a bitmap
        // of the surface's size asynchronously and delivers the result on the main-thread handler.
        // A surface that has not been laid out (zero size) fails early.
        if (surface instanceof SurfaceView) {
            int w = surface.getWidth(), h = surface.getHeight();
            if (w <= 0 || h <= 0) {
                Toast.makeText(this, getString(R.string.text_failed), Toast.LENGTH_SHORT).show();
                return;
            }

            Bitmap bitmap;
            try {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "Bitmap OOM: " + w + "x" + h);
                Toast.makeText(this, getString(R.string.text_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            PixelCopy.request((SurfaceView) surface, bitmap,
                    copyResult -> onPixelCopyFinished(bitmap, copyResult), handler);
            return;
        }
        // Reached for any other surface type or when there is no surface.
        Toast.makeText(this, getString(R.string.text_failed), Toast.LENGTH_SHORT).show();
    }

    private void onPixelCopyFinished(@NonNull Bitmap bitmap, int copyResult) {
        // Results arriving after the activity started finishing are dropped.
        if (isFinishing() || isDestroyed()) return;
        if (copyResult == PixelCopy.SUCCESS) {
            saveBitmapToGallery(bitmap);
            return;
        }
        Toast.makeText(this, getString(R.string.text_failed), Toast.LENGTH_SHORT).show();
    }

    private void saveBitmapToGallery(@Nullable Bitmap bitmap) {
        if (bitmap == null) return;
        // Encoding and writing run on ioExecutor; saveBitmapToFile posts its result back to the UI
        // thread itself.
        ioExecutor.execute(() -> saveBitmapToFile(bitmap));
    }

    private void saveBitmapToFile(@NonNull Bitmap bitmap) {
        String resultMsg = null;
        String errMsg = null;
        try {
            // Timestamp to the second plus a random 0–999 suffix, so two captures in the same
            // second are unlikely to share a name.
            String filename = "SmartFileManager_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                    .format(new Date()) + "_" + new Random().nextInt(1000) + ".png";

            // On API 29+ the image is inserted through MediaStore under Pictures/SmartFileManager
            // with IS_PENDING = 1, which keeps it hidden from other apps until the PNG is written;
            // IS_PENDING = 0 then publishes it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/SmartFileManager");
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                Uri uri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                        if (out != null) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                    }
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    getContentResolver().update(uri, values, null, null);
                }
                resultMsg = getString(R.string.text_saved_to_gallery_fmt, filename);
            } else {
                // Before API 29 the file is written straight into the public
                // Pictures/SmartFileManager folder, created if missing, and then passed to
                // MediaScannerConnection so the gallery indexes it.
                File picturesDir = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "SmartFileManager");
                if (!picturesDir.exists()) picturesDir.mkdirs();

                File file = new File(picturesDir, filename);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }

                MediaScannerConnection.scanFile(
                        getApplicationContext(),
                        new String[]{file.getAbsolutePath()},
                        new String[]{"image/png"},
                        null);

                resultMsg = getString(R.string.text_saved_to_gallery_fmt, filename);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "saveBitmapToGallery error: " + e.getMessage());
            errMsg = e.getMessage();
        }

        // Effectively final copies for the lambda; showSaveResultMessage gives errMsg priority
        // over resultMsg.
        String finalResultMsg = resultMsg;
        String finalErrMsg = errMsg;
        runOnUiThread(() -> showSaveResultMessage(finalErrMsg, finalResultMsg));
    }

    private void showSaveResultMessage(@Nullable String errMsg, @Nullable String resultMsg) {
        // The toast is skipped when the activity is already finishing, since the save can finish
        // after the user leaves.
        if (isFinishing() || isDestroyed()) return;
        if (errMsg != null) {
            Toast.makeText(this, getString(R.string.text_failed) + " : " + errMsg, Toast.LENGTH_SHORT).show();
        } else if (resultMsg != null) {
            Toast.makeText(this, resultMsg, Toast.LENGTH_LONG).show();
        }
    }

    // ── Picture-in-Picture (PiP) ──────────────────────────────────────────
    /**
     * PiP 버튼 클릭 핸들러.
     */
    private void handlePipClick(@NonNull View v) {
        enterPipMode();
    }

    /**
     * 자막 버튼 클릭 핸들러.
     */
    private void handleSubtitleClick(@NonNull View v) {
        toggleSubtitle();
    }

    /**
     * 현재 비디오가 사용하는 비율을 기반으로 PiP 모드를 진입합니다.
     */
    private void enterPipMode() {
        // Aspect ratio sources in order: the decoded video size, then the view size, then 16:9
        // when both are zero.
        try {
            // VideoSize에서 실제 비디오 비율을 가져옴
            int videoWidth = 0, videoHeight = 0;
            if (player != null) {
                VideoSize videoSize = player.getVideoSize();
                videoWidth = videoSize.width;
                videoHeight = videoSize.height;
            }

            if (videoWidth <= 0 || videoHeight <= 0) {
                videoWidth = playerView.getWidth();
                videoHeight = playerView.getHeight();
            }

            if (videoWidth <= 0 || videoHeight <= 0) {
                videoWidth = 16;
                videoHeight = 9;
            }

            // Ratios outside 2.35 and its inverse 100/235 are clamped, e.g. 2560x1080 gives 2.37
            // and becomes 235:100, and 1080x2560 becomes 100:235.
            float ratio = (float) videoWidth / (float) videoHeight;
            // 비율 제한 범위 (안드로이드 권장값 이내)
            if (ratio > 2.35F) {
                videoWidth = 235; videoHeight = 100;
            } else if (ratio < 0.42553192F) {
                videoWidth = 100; videoHeight = 235;
            }

            // Request code 0 with FLAG_UPDATE_CURRENT; updateVideoPipActions builds an equal
            // intent, so both refer to the same PendingIntent. FLAG_IMMUTABLE is required for
            // PendingIntents on API 31+.
            PendingIntent pi = PendingIntent.getBroadcast(
                    this,
                    0,
                    new Intent(ACTION_PIP_VIDEO),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            // The action reflects the state at call time: a playing video shows the pause icon and
            // a paused one shows the play icon.
            boolean isPlaying = (player != null) && player.isPlaying();
            int iconRes = isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
            String title = getString(isPlaying ? R.string.text_pause : R.string.text_play);

            Icon icon = Icon.createWithResource(this, iconRes);

            RemoteAction action =
                    new RemoteAction(
                            icon,
                            title,
                            title,
                            pi
                    );

            java.util.ArrayList<RemoteAction> actions = new java.util.ArrayList<>();
            actions.add(action);

            PictureInPictureParams params =
                    new PictureInPictureParams.Builder()
                            .setAspectRatio(new Rational(videoWidth, videoHeight))
                            .setActions(actions)
                            .build();

            // The whole block sits in one try, so any exception, such as the system refusing PiP,
            // is only logged.
            enterPictureInPictureMode(params);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "enterPipMode() failed: " + e.getMessage());
        }
    }

    /**
     * PiP 모드 종료 후 해제 로직.
     * - 브로드캐스트 리시버 해제, 핸들러 콜백 제거, 플레이어 해제
     */
    private void onPipClosed() {
        // Same cleanup as onDestroy except for the executor shutdown. Afterwards player is null,
        // so the next onStart rebuilds it through initializePlayer.
        Logger.d(LOG_TAG1, LOG_TAG2, "onPipClosed()");
        // 브로드캐스트 receiver 제거
        if (pipVideoReceiver != null) {
            try { unregisterReceiver(pipVideoReceiver); } catch (Exception ignored) {}
            pipVideoReceiver = null;
        }
        // Passing null removes every callback and message on the handler, including the seek bar
        // refresher and the auto-hide task.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
    }

    // ── 레이아웃 업데이트 ──────────────────────────────────────────────────
    @OptIn(markerClass = UnstableApi.class)
    private void setupControls() {
        Logger.d(LOG_TAG1,LOG_TAG2,"setupControls()");
        // Each button is bound to a handler method taking the clicked View.
        btnPlayPause.setOnClickListener(this::togglePlayPause);
        btnRotate.setOnClickListener(this::toggleOrientation);
        btnZoomIn.setOnClickListener(this::zoomIn);
        btnZoomOut.setOnClickListener(this::zoomOut);
        btnFullscreen.setOnClickListener(this::toggleFullscreen);

        // 전체화면 버튼 초기 아이콘 설정
        btnFullscreen.setImageResource(playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_ZOOM ?
                R.drawable.ic_fullscreen_24px : R.drawable.ic_fit_screen_24px);

        // The icon is set from the current isMuted value, which is false when onCreate runs.
        btnMute.setOnClickListener(this::toggleMute);
        // 초기 음소거 아이콘 설정
        btnMute.setImageResource(isMuted ? R.drawable.ic_volume_off_24px : R.drawable.ic_volume_up_24px);

        btnStop.setOnClickListener(this::stopPlayback);

        // SeekBar 리스너 -> 탭할 때 position 적용
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the refresher's setProgress calls arrive with fromUser
                // false, so they do not trigger a seek back. Progress is a percentage: duration
                // 200000 ms and progress 25 → seek to 50000 ms.
                if (fromUser && player != null) {
                    long duration = player.getDuration();
                    if (duration > 0) {
                        long newPos = duration * progress / 100;
                        player.seekTo(newPos);
                    }
                }
            }

            // Dragging cancels the auto-hide so the bar stays up while in use, and lifting the
            // finger schedules it again after 10 s.
            @Override
            public void onStartTrackingTouch(@NonNull SeekBar seekBar) {
                // 사용자가 조작 중이면 자동 숨김을 취소
                handler.removeCallbacks(hideControlsRunnable);
            }

            @Override
            public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
                // 사용자가 조작을 끝내면 자동 숨김을 다시 예약
                handler.postDelayed(hideControlsRunnable, 10000L);
            }
        });
    }

    private void setupJumpControls() {
        Logger.d(LOG_TAG1,LOG_TAG2,"setupJumpControls()");
        // Start, back 10 s, forward 10 s and end buttons each map to one seek method.
        btnFirst.setOnClickListener(this::seekToStart);
        btnRewind10.setOnClickListener(this::rewind10);
        btnForward10.setOnClickListener(this::forward10);
        btnEnd.setOnClickListener(this::seekToEnd);
    }

    private void setupSpeedSelection() {
        Logger.d(LOG_TAG1,LOG_TAG2,"setupSpeedSelection()");
        // Shows "1.0x" at start; the player's speed itself is not set here.
        btnSpeed.setText(speeds[3] + "x"); // 1.0 기본값
        btnSpeed.setOnClickListener(this::openSpeedDialog);
    }

    private void setupVolumeSelection() {
        Logger.d(LOG_TAG1,LOG_TAG2,"setupVolumeSelection()");
        btnVolume.setOnClickListener(this::openVolumeDialog);
    }

    // ── SeekBar 메서드 ───────────────────────────────────────────────────────
    private void updateSeekBar() {
        // Called from initializePlayer, onStart and onResume.
        startSeekBarUpdate();
    }

    private void startSeekBarUpdate() {
        // Any earlier loop is removed first, so repeated calls keep a single loop that reposts
        // itself every 500 ms and stops when the player is gone or the activity is ending.
        // Progress is a percentage: 30000 of 120000 ms gives 25. The bar is skipped while the
        // duration is unknown, but the labels still update.
        if (seekBarUpdateRunnable != null) handler.removeCallbacks(seekBarUpdateRunnable);
        seekBarUpdateRunnable = new Runnable() {
            @Override public void run() {
                if (player == null || isFinishing() || isDestroyed()) return;
                long duration = player.getDuration();
                long position = player.getCurrentPosition();
                if (duration > 0 && duration != C.TIME_UNSET && seekBar != null) {
                    int progress = (int) ((position * 100) / duration);
                    seekBar.setProgress(progress);
                }
                currentTimeText.setText(formatTime(position));
                totalTimeText.setText(formatTime(duration));
                handler.postDelayed(this, 500);
            }
        };
        handler.post(seekBarUpdateRunnable);
    }

    private void stopSeekBarUpdate() {
        // Removes only the refresher, leaving other handler tasks queued.
        if (seekBarUpdateRunnable != null)
            handler.removeCallbacks(seekBarUpdateRunnable);
    }

    private String formatTime(long millis) {
        // Negative values and TIME_UNSET show "00:00:00". Otherwise, for example 3725000 ms → 3725
        // s → 1 h, 2 min, 5 s → "01:02:05".
        if (millis < 0 || millis == C.TIME_UNSET) return "00:00:00";
        int totalSec = (int) (millis / 1000);
        int h = totalSec / 3600;
        int m = (totalSec % 3600) / 60;
        int s = totalSec % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
    }

    // ── 생명주기 ──────────────────────────────────────────────────────────
    private void releasePlayer() {
        // Guarded by both the null check and the flag; stop comes before release, and clearing
        // player makes the lifecycle methods treat it as absent.
        if (player != null && !playerReleased) {
            Logger.d(LOG_TAG1, LOG_TAG2, "releasePlayer()");
            player.stop();
            player.release();
            player = null;
            playerReleased = true;
        }
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onPause()");
        super.onPause();
        // PiP 모드에서는 플레이어를 유지
        if (isInPictureInPictureMode()) return;
        if (player != null) player.pause();
        stopSeekBarUpdate();
        handler.removeCallbacks(hideControlsRunnable);
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onStop()");
        super.onStop();
        // In PiP, onStop means the PiP window was sent to the background or dismissed, so the
        // receiver, handler tasks and player are torn down here.
        if (isInPictureInPictureMode()) {
            // PiP 모드에서 백그라운드로 가거나 PiP가 닫혔을 때 리소스 해제
            Logger.d(LOG_TAG1, LOG_TAG2, "onStop() - PiP mode, releasing resources");
            onPipClosed();
        }
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onStart()");
        super.onStart();
        // A null player, on first start or after release, means a full rebuild from the intent;
        // otherwise the existing player is reattached to the view and the refresher restarted.
        if (player == null) {
            initializePlayer();
        } else {
            playerView.setPlayer(player);
            updateSeekBar();
        }
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onResume()");
        super.onResume();
        // Outside PiP this resumes playback, schedules hiding after 5 s and restarts the
        // refresher.
        if (!isInPictureInPictureMode()) {
            if (player != null) {
                player.play();
                handler.postDelayed(hideControlsRunnable, 5000L);
                updateSeekBar();
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onDestroy()");
        super.onDestroy();
        // shutdownNow drops queued captures and interrupts one in progress.
        ioExecutor.shutdownNow();
        // 브로드캐스트 receiver 제거
        if (pipVideoReceiver != null) {
            try { unregisterReceiver(pipVideoReceiver); } catch (Exception ignored) {}
            pipVideoReceiver = null;
        }
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
    }

    @Override
    public void onPictureInPictureModeChanged(
            boolean isInPictureInPictureMode,
            @NonNull Configuration newConfig) {

        super.onPictureInPictureModeChanged(
                isInPictureInPictureMode, newConfig);

        Logger.d(LOG_TAG1,LOG_TAG2,
                "onPictureInPictureModeChanged() - isInPip:" + isInPictureInPictureMode);

        this.isInPipMode = isInPictureInPictureMode;

        // Entering PiP hides both bars and cancels the auto-hide; the null check keeps the
        // receiver from being registered twice.
        if (isInPictureInPictureMode) {

            // 컨트롤 숨김
            customControls.setVisibility(View.GONE);
            if (topBar != null)
                topBar.setVisibility(View.GONE);

            handler.removeCallbacks(hideControlsRunnable);

            /*
             * PiP 브로드캐스트 리시버 등록
             * PiP 창의 액션 버튼 클릭 시 play/pause 토글
             */
            if (pipVideoReceiver == null) {
                pipVideoReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Flips playWhenReady against the current playing state, then rebuilds the
                        // PiP action so its icon shows the next action.
                        if (ACTION_PIP_VIDEO.equals(intent.getAction())) {
                            if (player != null) {
                                boolean playing = player.isPlaying();
                                player.setPlayWhenReady(!playing);
                                updateVideoPipActions();
                            }
                        }
                    }
                };

                // On API 33+, registerReceiver needs an explicit export flag; older versions use
                // the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(
                            pipVideoReceiver,
                            new IntentFilter(ACTION_PIP_VIDEO),
                            Context.RECEIVER_EXPORTED
                    );
                } else {
                    registerReceiver(
                            pipVideoReceiver,
                            new IntentFilter(ACTION_PIP_VIDEO)
                    );
                }
            }

        } else {
            // PiP 종료
            if (pipVideoReceiver != null) {
                // Leaving PiP always unregisters the receiver; the full cleanup runs only when the
                // activity is finishing, so expanding back to full screen keeps the player.
                try {
                    unregisterReceiver(pipVideoReceiver);
                } catch (Exception ignored) {}
                pipVideoReceiver = null;
            }

            if (isFinishing()) {
                onPipClosed();
            }
        }
    }

    /**
     * Rebuilds only the action list, with the same PendingIntent as enterPipMode, and pushes it to
     * the open PiP window.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void updateVideoPipActions() {
        try {
            Intent playPauseIntent = new Intent(ACTION_PIP_VIDEO);

            PendingIntent playPausePI = PendingIntent.getBroadcast(
                    this,
                    0,
                    playPauseIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            // The icon and title follow the state after the toggle, so a paused video shows play.
            boolean isPlaying = player != null && player.isPlaying();
            int iconRes = isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
            String title = getString(isPlaying ? R.string.text_pause : R.string.text_play);

            Icon icon = Icon.createWithResource(this, iconRes);

            RemoteAction playPauseAction =
                    new RemoteAction(
                            icon,
                            title,
                            title,
                            playPausePI
                    );

            java.util.ArrayList<RemoteAction> actions = new java.util.ArrayList<>();
            actions.add(playPauseAction);

            PictureInPictureParams params =
                    new PictureInPictureParams.Builder()
                            .setActions(actions)
                            .build();

            setPictureInPictureParams(params);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "updateVideoPipActions() failed: " + e.getMessage());
        }
    }

    @Override
    public void onUserLeaveHint() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onUserLeaveHint()");
        super.onUserLeaveHint();

        // 사용자가 Home / 최근 버튼을 눌러 앱을 벗어나려는 시점
        // 콜백 시점의 player 상태로 액션을 구성하여 PiP 진입
        enterPipMode();
    }

    /**
     * Reads the MediaStore DATA column for the URI and returns it only when that file exists; a
     * missing column, a query failure or any exception gives null, and the cursor is closed in
     * finally.
     */
    private String getRealPathFromContentUri(@NonNull Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.MediaColumns.DATA};
            cursor = getContentResolver().query(contentUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (columnIndex >= 0) {
                    String path = cursor.getString(columnIndex);
                    if (path != null && new File(path).exists()) return path;
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "getRealPathFromContentUri() failed: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }
}
