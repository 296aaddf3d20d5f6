/*
 * Plays one video, given by the launching intent's data URI, with an ExoPlayer bound to a
 * PlayerView. If a subtitle file with the same base name sits in the same folder, it is attached,
 * after conversion to WebVTT when needed. A custom control panel adds buttons, a percent-based
 * seek bar, and dialogs for speed and volume. The player field is created in onStart when null and
 * is set back to null by every release path, so listeners and lifecycle methods check it before
 * use. One shared Handler carries both the 500 ms seek-bar refresh loop and the runnable that
 * auto-hides the panel.
 */
package com.tordaro.SmartFileManager.activities;

import android.app.PictureInPictureParams;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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

import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.SubtitleConverter;
import com.tordaro.SmartFileManager.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

// PlayerView를 ExoPlayer에 연결하고, 사용자가 직접 만든
// play/pause 토글, 회전, 줌, 풀스크린, 음소거, 소리, 정지 기능 제공 커스텀 버튼과 SeekBar 구현,
// PlayerView의 자막 위치와 글자 크기 조정

public class VideoPlayerActivity extends AppCompatActivity {

    private static final String LOG_TAG1 = "VideoPlayerActivity";
    private static final String LOG_TAG2 = "FM";

    /**
     * Null before initializePlayer runs and after any release (the stop button, onPipClosed,
     * onDestroy); every listener guards on it, and onStart rebuilds the player when it finds null
     * here.
     */
    private ExoPlayer player;
    private PlayerView playerView;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView ivMuteIndicator;

    ImageButton btnCapture;
    ImageButton btnPip;

    private ImageButton btnPlayPause;
    private ImageButton btnRotate;
    private ImageButton btnZoomIn;
    private ImageButton btnZoomOut;
    private ImageButton btnFullscreen;
    private ImageButton btnMute;
    private ImageButton btnVolume;
    private ImageButton btnStop;

    private ImageButton btnFirst;
    private ImageButton btnRewind10;
    private ImageButton btnForward10;
    private ImageButton btnEnd;

    private Button btnSpeed;
    private SeekBar seekBar;
    private LinearLayout customControls;

    // 기능 플래그/상태
    private boolean isMuted = false;
    /**
     * Scale factor applied equally to both axes of playerView; zoom out clamps it at 1.0, while
     * zoom in keeps adding 0.1 with no upper limit.
     */
    private float zoomLevel = 1.0f;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread. Because it is shared, removeCallbacksAndMessages(null) cancels the seek-bar loop and
     * the auto-hide at once.
     */
    private final Handler handler = new Handler();
    /**
     * Assigned in onCreate after the setup methods run; the seek-bar and toggle listeners post it
     * with a 5 s delay, onCreate and onResume with 3 s.
     */
    private Runnable hideControlsRunnable;

    /**
     * Used both as the dialog item labels and, parsed with Float.parseFloat, as playback speeds,
     * so every entry must stay a valid float string; index 3 is shown as the initial label.
     */
    private final String[] speeds = {
            "0.25", "0.5", "0.75", "1.0", "1.25", "1.5", "2.0"
    };
    /**
     * Mirrors the last value passed to onPictureInPictureModeChanged; onStop reads it to decide
     * whether to release the player.
     */
    private boolean isInPipMode = false;

    /**
     * A TextureView frame can be read synchronously with getBitmap. SurfaceView content has to be
     * copied asynchronously with PixelCopy into a bitmap sized to the surface, with the result
     * posted back through a new Handler. Any other surface type just shows the failure toast.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void capturePlayerView() {

        View videoSurface = playerView.getVideoSurfaceView();

        // TextureView 또는 SurfaceView 에서 비디오 프레임 추출
        if (videoSurface instanceof TextureView) {
            TextureView textureView = (TextureView) videoSurface;
            Bitmap bitmap = textureView.getBitmap();
            saveBitmapToGallery(bitmap);

        } else if (videoSurface instanceof SurfaceView) {

            SurfaceView surfaceView = (SurfaceView) videoSurface;

            Bitmap bitmap = Bitmap.createBitmap(
                    surfaceView.getWidth(),
                    surfaceView.getHeight(),
                    Bitmap.Config.ARGB_8888
            );

            PixelCopy.request(surfaceView, bitmap, result -> {
                if (result == PixelCopy.SUCCESS) {
                    saveBitmapToGallery(bitmap);
                } else {
                    Toast.makeText(this, getString(R.string.text_failed), Toast.LENGTH_SHORT).show();
                }
            }, new Handler());
        } else {
            Toast.makeText(this, getString(R.string.text_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Integer division drops the milliseconds, and hours are not wrapped at 24. Example: 3,725,500
     * ms gives totalSec 3725, hour 1, min 125/60 = 2, sec 5, so the text is "01:02:05".
     */
    private String formatTime(long ms) {
        int totalSec = (int) (ms / 1000);
        int hour = totalSec / 3600;
        int min = (totalSec % 3600) / 60;
        int sec = totalSec % 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
    }

    /**
     * Builds the player and attaches it to the view with FIT resizing. It then looks for a sidecar
     * subtitle, sets the media item, prepares, starts playback and begins the seek-bar refresh
     * loop.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void initializePlayer() {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);

        player = new ExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .build();

        playerView.setPlayer(player);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        // The URI's path is used as a file-system path so that subtitle files can be searched for
        // in the same folder as the video.
        Uri videoUri = getIntent().getData();

        // 1. 자막 파일 확장자 우선순위
        String[] exts = {".vtt", ".srt", ".ass", ".ssa", ".smi", ".sub"};
        File videoFile = new File(videoUri.getPath());
        File folder = videoFile.getParentFile();
        String baseName = videoFile.getName();
        // Only the last extension is removed: "clip.part1.mp4" becomes "clip.part1", and a name
        // with no dot is kept whole.
        if (baseName.contains(".")) baseName = baseName.substring(0, baseName.lastIndexOf('.'));

        // The first extension in array order that exists wins. For example, with movie.srt and
        // movie.smi both present, movie.srt is chosen because .srt comes before .smi.
        File subtitleFile = null;
        String ext = null;
        for (String e : exts) {
            File f = new File(folder, baseName + e);
            if (f.exists()) {
                subtitleFile = f;
                ext = e;
                break;
            }
        }
        Uri subtitleUri = null;
        String mimeType = null;
        if (subtitleFile != null) {
            try {
                // A .vtt file is used as is. A .sub file goes through convertSubToVtt, and every
                // other extension goes through convertToVtt. Both converters receive the same 24.0
                // argument, and either result is treated as WebVTT.
                if (!ext.equals(".vtt")) {
                    if (ext.equals(".sub")) {
                        subtitleFile = SubtitleConverter.convertSubToVtt(subtitleFile, 24.0);
                    } else {
                        subtitleFile = SubtitleConverter.convertToVtt(subtitleFile, ext, 24.0);
                    }
                }
                subtitleUri = Uri.fromFile(subtitleFile);
                mimeType = MimeTypes.TEXT_VTT;
            } catch (Exception e) {
                subtitleUri = null;
            }
        }

        // 자막 정보 포함 미디어 생성
        if (subtitleUri != null) {
            // The subtitle track is tagged "ko" and marked as the default selection, so it shows
            // without the user picking it.
            MediaItem.SubtitleConfiguration subtitleConfig =
                    new MediaItem.SubtitleConfiguration.Builder(subtitleUri)
                            .setMimeType(mimeType)
                            .setLanguage("ko")
                            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                            .build();
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(videoUri)
                    .setSubtitleConfigurations(Collections.singletonList(subtitleConfig))
                    .build();
            player.setMediaItem(mediaItem);
        } else {
            player.setMediaItem(MediaItem.fromUri(videoUri));
        }
        player.prepare();
        player.play();

        // updateSeekBar reschedules itself every 500 ms, so this single call starts the repeating
        // time and progress refresh.
        updateSeekBar();
    }

    /**
     * Wires up the listeners for play/pause, rotate, zoom, resize mode, mute and stop, and for the
     * seek bar. It also sets the initial icons for the resize and mute buttons.
     */
    @OptIn(markerClass = UnstableApi.class)
    private void setupControls() {
        Logger.d(LOG_TAG1, LOG_TAG2, "setupControls()");

        // ▶️ Play/Pause
        btnPlayPause.setOnClickListener(view -> {
            if (player != null && player.isPlaying()) {
                player.pause();
                btnPlayPause.setImageResource(R.drawable.ic_play_circle_24px);
            } else if (player != null) {
                player.play();
                btnPlayPause.setImageResource(R.drawable.ic_pause_circle_24px);
            }
        });

        // 🔁 Rotate
        btnRotate.setOnClickListener(view -> {
            // Any requested orientation other than LANDSCAPE, including the SENSOR_LANDSCAPE set
            // in onCreate, switches to LANDSCAPE. For example, the first tap after launch locks
            // landscape, and a second tap switches to portrait.
            int newOrientation = (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            setRequestedOrientation(newOrientation);
        });

        // 🔍 Zoom In
        btnZoomIn.setOnClickListener(view -> {
            // Each tap adds 0.1, for example 1.0 to 1.1 to 1.2. Repeated float additions can
            // gather small rounding errors.
            zoomLevel += 0.1f;
            playerView.setScaleX(zoomLevel);
            playerView.setScaleY(zoomLevel);
        });

        // 🔍 Zoom Out
        btnZoomOut.setOnClickListener(view -> {
            // Clamped at 1.0: a level of 1.05 gives max(1, 0.95), which is 1.0, so the view never
            // shrinks below its laid-out size.
            zoomLevel = Math.max(1f, zoomLevel - 0.1f);
            playerView.setScaleX(zoomLevel);
            playerView.setScaleY(zoomLevel);
        });

        // 🖼️ Fullscreen (Resize)
        btnFullscreen.setOnClickListener(view -> {
            // Switches between FILL and FIT. If the view is in any other resize mode, a tap
            // switches it to FILL.
            if (playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                btnFullscreen.setImageResource(R.drawable.ic_fit_screen_24px);
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                btnFullscreen.setImageResource(R.drawable.ic_fullscreen_24px);
            }
        });

        // onCreate calls setupControls before onStart runs initializePlayer, so this initial icon
        // follows the resize mode from the layout, not the FIT mode set later.
        btnFullscreen.setImageResource(
                playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FILL
                        ? R.drawable.ic_fullscreen_24px
                        : R.drawable.ic_fit_screen_24px
        );

        // 🔇 Mute
        btnMute.setOnClickListener(view -> {
            // The flag flips even when no player exists, but the volume, icon and indicator change
            // only when a player is present. Unmuting sets the volume to 1, not to a level chosen
            // earlier in the volume dialog.
            isMuted = !isMuted;
            if (player != null) {
                player.setVolume(isMuted ? 0f : 1f);
                btnMute.setImageResource(isMuted
                        ? R.drawable.ic_volume_up_24px
                        : R.drawable.ic_volume_off_24px);
                ivMuteIndicator.setVisibility(isMuted ? View.VISIBLE : View.GONE);
            }
        });
        btnMute.setImageResource(isMuted
                ? R.drawable.ic_volume_up_24px
                : R.drawable.ic_volume_off_24px);

        // 🛑 Stop
        btnStop.setOnClickListener(view -> {
            // Releases the player and nulls the field before finish(), so the later onDestroy
            // skips its own release through the null check.
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            finish();
        });

        // ⏩ SeekBar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; updateSeekBar calls setProgress with fromUser false, so
                // the refresh loop does not trigger seeks. Progress is read as a percentage: with
                // a 200,000 ms duration and progress 25, the seek goes to 50,000 ms.
                if (fromUser && player != null) {
                    player.seekTo((player.getDuration() * progress) / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels the auto-hide while the user drags, so the panel cannot disappear
                // mid-drag; release rearms it for 5 s.
                handler.removeCallbacks(hideControlsRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.postDelayed(hideControlsRunnable, 5000);
            }
        });
    }

    /**
     * Wires the four buttons that jump to the start, back 10 s, forward 10 s and to the end. Each
     * one does nothing while the player is null.
     */
    private void setupJumpControls() {
        Logger.d(LOG_TAG1, LOG_TAG2, "setupJumpControls()");

        btnFirst.setOnClickListener(v -> {
            if (player != null) {
                player.seekTo(0);
            }
        });

        btnRewind10.setOnClickListener(v -> {
            if (player != null) {
                // Clamped at zero: from a position of 4,000 ms, 4,000 − 10,000 = −6,000 becomes 0.
                long newPos = Math.max(player.getCurrentPosition() - 10000, 0);
                player.seekTo(newPos);
            }
        });

        btnForward10.setOnClickListener(v -> {
            if (player != null) {
                // Clamped at the duration: at 195,000 ms of a 200,000 ms video, the target 205,000
                // becomes 200,000.
                long newPos = Math.min(player.getCurrentPosition() + 10000, player.getDuration());
                player.seekTo(newPos);
            }
        });

        btnEnd.setOnClickListener(v -> {
            if (player != null) {
                player.seekTo(player.getDuration());
            }
        });
    }

    private void setupSpeedSelection() {
        Logger.d(LOG_TAG1, LOG_TAG2, "setupSpeedSelection()");
        // Only the label is set here; the player's playback speed is not changed until an item is
        // picked.
        btnSpeed.setText(speeds[3] + "x"); // 기본값 표시

        btnSpeed.setOnClickListener(v -> {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_keyboard_double_arrow_right_24px)
                    .setTitle(getString(R.string.text_speed_dialog_title))
                    .setItems(speeds, (dialog, which) -> {
                        // which indexes the same array used for the labels. For example, which 5
                        // gives "1.5", which becomes 1.5f.
                        float selectedSpeed = Float.parseFloat(speeds[which]);
                        if (player != null) {
                            player.setPlaybackSpeed(selectedSpeed);
                        }
                        btnSpeed.setText(speeds[which] + "x");
                    })
                    .show();
        });
    }

    /**
     * Each tap builds a new 0–100 SeekBar inside a dialog and maps its value to player volume as
     * progress/100. For example, a volume of 0.8 starts it at 80, and with no player it starts at
     * 50.
     */
    private void setupVolumeSelection() {
        Logger.d(LOG_TAG1, LOG_TAG2, "setupVolumeSelection()");

        btnVolume.setOnClickListener(v -> {
            SeekBar seekBar = new SeekBar(this);
            seekBar.setMax(100);
            seekBar.setProgress(player != null ? (int)(player.getVolume() * 100) : 50);

            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_tune_24px)
                    .setTitle(getString(R.string.text_volume_dialog_title))
                    .setView(seekBar)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

            // Every progress change is applied to the player at once, so OK only closes the
            // dialog; there is no cancel step that restores the earlier volume.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (player != null) {
                        player.setVolume(progress / 100f);
                    }
                 }

                 @Override public void onStartTrackingTouch(SeekBar seekBar) {}
                 @Override public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        });
    }

    /**
     * PiP 모드 상태가 변할 때마다 호출된다.
     * PiP창으로 진입하거나 PiP창에서 풀 화면으로 복귀할 때 호출된다.
     * @param isInPictureInPictureMode
     * Returns a Boolean indicating the new Picture-in-Picture mode.
     * @param newConfig
     * Returns the configurations that changed.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        Logger.d(LOG_TAG1, LOG_TAG2, "onPictureInPictureModeChanged() - isInPip:" + isInPictureInPictureMode);
        // Stored so that onStop can still tell whether PiP was active when the window is
        // dismissed.
        isInPipMode = isInPictureInPictureMode;

        if (isInPictureInPictureMode) {
            onPipEntered();
        } else {
            onPipExpanded();
        }
    }

    /**
     * PiP 창이 닫힐 때(onStop) 호출
     */
    private void onPipClosed() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPipClosed()");

        // 핸들러/콜백 중단 - Handler 콜백/Runnable이 남아 있으면 메모리 누수 위험 있음
        handler.removeCallbacksAndMessages(null);

        // 플레이어 정지 및 해제 - 이후 복귀 시 다시 생성 필요
        if (player != null) {
            // With the field null, the next onStart calls initializePlayer, which loads the intent
            // URI again from the start; the earlier playback position is not kept.
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * PiP모드 진입 시 호출
     * 커스텀 컨트롤을 숨긴다.
     */
    private void onPipEntered() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPipEntered()");

        // 커스텀 컨트롤 숨기기
        customControls.setVisibility(View.GONE);

        // 자동 컨트롤 감추기 핸들러 중단
        handler.removeCallbacks(hideControlsRunnable);
    }

    /**
     * PiP 상태에서 다시 풀화면으로 복귀할 때 호출
     */
    private void onPipExpanded() {
        // Only logs; the panel hidden by onPipEntered stays hidden until the user taps the player
        // view.
        Logger.d(LOG_TAG1, LOG_TAG2, "onPipExpanded()");
    }

    // -- 스크린 캡쳐 및 사진파일 저장 (Android 10+ 대응)
    private void saveBitmapToGallery(Bitmap bitmap) {
        // The file name combines a yyyyMMdd_HHmmss timestamp with a random number from 0 to 999,
        // which makes name clashes unlikely between captures taken within the same second.
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            int random = new Random().nextInt(1000);
            String fileName = "SmartFileManager_" + timeStamp + "_" + random + ".png";
            OutputStream fos;

            // On Android 10 and above the image is inserted through MediaStore with RELATIVE_PATH,
            // so no direct file path is used. Older versions write the file straight into Pictures
            // and send a media scan broadcast so the gallery lists it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/SmartFileManagerCaptures");

                Uri imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                fos = getContentResolver().openOutputStream(imageUri);
                Toast.makeText(this,
                        getString(R.string.text_completed) + ":\n" + "Pictures/SmartFileManagerCaptures/" + fileName,
                        Toast.LENGTH_LONG).show();
            } else { // -- Android 9 이하
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "SmartFileManagerCaptures");
                if (!dir.exists()) dir.mkdirs();
                File imageFile = new File(dir, fileName);
                fos = new FileOutputStream(imageFile);
                // -- 갤러리 인식 위한 미디어 스캔
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri picUri = Uri.fromFile(imageFile);
                mediaScanIntent.setData(picUri);
                sendBroadcast(mediaScanIntent);
                Toast.makeText(this,
                        getString(R.string.text_completed) + ":\n" + imageFile.getAbsolutePath(),
                        Toast.LENGTH_LONG).show();
            }

            // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            if (fos != null) {
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,
                    getString(R.string.text_failed) + " : " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hiding the panel cancels the pending auto-hide. Showing it removes any pending auto-hide
     * before posting a new one, so only one 5 s timer is ever queued.
     */
    private void toggleControlsVisibility() {
        Logger.d(LOG_TAG1, LOG_TAG2, "toggleControlsVisibility()");
        if (customControls.getVisibility() == View.VISIBLE) {
            customControls.setVisibility(View.GONE);
            handler.removeCallbacks(hideControlsRunnable);
        } else {
            customControls.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, 5000); // 5초 후 자동 숨김
        }
    }

    /**
     * Returns without rescheduling when the player is null, which is how the loop ends after a
     * release. For example, a position of 30,000 ms in a 120,000 ms video gives progress 25. If
     * the duration is not above zero, the bar is left as it was, but both time labels are still
     * written.
     */
    private void updateSeekBar() {
        if (player == null) return;

        long duration = player.getDuration();
        long position = player.getCurrentPosition();

        if (duration > 0) {
            int progress = (int) ((position * 100) / duration);
            seekBar.setProgress(progress);
        }

        currentTimeText.setText(formatTime(position));
        totalTimeText.setText(formatTime(duration));

        // The method reference makes a new Runnable on each call, so removeCallbacks with a
        // specific runnable cannot cancel this loop; only removeCallbacksAndMessages(null) stops
        // it.
        handler.postDelayed(this::updateSeekBar, 500);
    }

    /**
     * Locks sensor landscape, binds the views and sets up all listeners, the auto-hide timer and
     * the subtitle style. The player itself is created in onStart, which runs next.
     */
    @Override
    @OptIn(markerClass = UnstableApi.class)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_video_player);

        // View references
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

        btnCapture = findViewById(R.id.btnCapture);
        btnPip = findViewById(R.id.btnPip);

        btnCapture.setOnClickListener(v -> {
            capturePlayerView();
        });

        btnPip.setOnClickListener(v -> {
            // The PiP aspect ratio is taken from the view's current pixel size. For example, a
            // 1920×1080 view gives 16:9.
            Rational aspectRatio = new Rational(playerView.getWidth(), playerView.getHeight());
            PictureInPictureParams pipParams = new PictureInPictureParams.Builder()
                    .setAspectRatio(aspectRatio)
                    .build();
            enterPictureInPictureMode(pipParams);
        });

        ivMuteIndicator.setVisibility(View.GONE);

        setupControls();
        setupSpeedSelection();
        setupVolumeSelection();

        // 추가 컨트롤 초기화
        setupJumpControls();

        // Auto-hide controls
        hideControlsRunnable = () -> customControls.setVisibility(View.GONE);
        // The first auto-hide fires after 3 s; timers posted by the seek bar and by the panel
        // toggle use 5 s.
        handler.postDelayed(hideControlsRunnable, 3000);
        playerView.setOnClickListener(v -> toggleControlsVisibility());

        // 자막 UI 스타일 설정
        SubtitleView subtitleView = playerView.findViewById(R.id.exo_subtitles);
        // Converts 20 dp to pixels for the current screen density. At a density of 3.0 this is 60
        // px, and the negative translation below moves the subtitles up by that amount.
        float newTransY = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                getResources().getDisplayMetrics()
        );
        subtitleView.setTranslationY(-newTransY);  // 위로 20dp 이동

        // A fixed size in sp replaces the subtitle view's default text sizing.
        subtitleView.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    }

    /**
     * Last release point: clears both handler loops and releases the player if no other path has
     * released it already.
     */
    @Override
    protected void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        super.onDestroy();
        // 리소스 누수 방지 - 핸들러 콜백 모두 제거
        handler.removeCallbacksAndMessages(null);
        // ExoPlayer 등 리소스 명시적 해제
        if (player != null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy() here1");
            player.stop();
            player.release();
            player = null;
        }
    }

    // 백그라운드 진입 시 (Home, 전화수신, 포그라운드 전환 등)
    @Override
    protected void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        super.onPause();
        // onPause also runs while the activity enters PiP. In that case playback continues and the
        // handler loops are kept; otherwise the player pauses and both loops are cleared.
        boolean isInPiP = isInPictureInPictureMode();
        // PiP 모드로 전환 시에는 재생을 멈추지 않음
        if (isInPiP) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onPause() here1");
            // -- 계속 재생 원하면 추가조치 불필요
            return;
        }
        if (player != null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onPause() here2");
            player.pause();
        }
        handler.removeCallbacksAndMessages(null);
    }

    // 다시 포그라운드(풀사이즈 액티비티)로 돌아왔을 때
    @Override
    protected void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();

        // Firebase Analytics 화면뷰 기록
        FirebaseAnalyticsManager.getInstance(this).logScreenView("FILE_VideoPlayerActivity", "FILE_VideoPlayerActivity");

        // Outside PiP, playback restarts and the panel auto-hide is rearmed for 3 s. Inside PiP,
        // nothing is resumed here.
        boolean isInPiP = isInPictureInPictureMode();
        // PiP 모드가 아닐 때만 재생 재개
        if (!isInPiP && player != null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onResume() here1");

            player.play();

            handler.postDelayed(hideControlsRunnable, 3000);
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "onResume() here2");
            // PiP 모드면 재생/렌더링 재개하지 않음
        }
    }

    // 화면에 표시될 때
    @Override
    protected void onStart() {
        // Creates the player when none exists (first launch, or after onPipClosed released it);
        // otherwise it only reattaches the existing player to the view.
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        if (player == null) {
            initializePlayer();
        } else {
            playerView.setPlayer(player);
        }
    }

    // 백그라운드 전환되어 화면에서 아주 사라질 때
    @Override
    protected void onStop() {
        // If the activity is still in PiP when it stops, or if the stored flag says PiP was
        // active, the player is released through onPipClosed. A normal stop outside PiP releases
        // nothing and leaves the player as onPause left it.
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();

        Logger.d(LOG_TAG1, LOG_TAG2, "onStop() - isInPictureInPictureMode():" + isInPictureInPictureMode());

        if (isInPictureInPictureMode()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onStop() here1");
            onPipClosed();
        }

        // onPipClosed does not change the PiP state, so this check gives the same answer as the
        // one above, and the method returns here after that release.
        if (isInPictureInPictureMode()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onStop() here2");
            // PiP로 전환 중에는 리소스 해제 금지
            return;
        }

        // - PiP 창이 닫히면 플레이어 완전 해제
        if (isInPipMode) { // 직접 관리
            Logger.d(LOG_TAG1, LOG_TAG2, "onStop() in PiP mode - releasing resources");
            onPipClosed();
        }
    }

    /**
     * Called when the user leaves the activity, for example by pressing Home. It enters PiP using
     * the player view's current aspect ratio, and onPause then sees PiP mode and keeps playing.
     */
    @Override
    public void onUserLeaveHint() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onUserLeaveHint()");
        super.onUserLeaveHint();
        // -- PiP mode 진입
        enterPictureInPictureMode(new PictureInPictureParams.Builder()
                .setAspectRatio(new Rational(playerView.getWidth(), playerView.getHeight()))
                .build());
    }

}
