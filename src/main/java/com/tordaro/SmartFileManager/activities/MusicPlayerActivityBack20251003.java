/*
 * Plays one audio file chosen by the launching intent, either from its data URI or from a
 * "FILE_PATH" string extra. Besides playback it shows a position seek bar, a slider for the system
 * music-stream volume, one equalizer slider per band, and an FFT visualizer that feeds two views.
 * It can also step to the previous or next audio file in the same folder. onCreate works out the
 * file and its display name, binds the views and wires the buttons, builds the folder list, and
 * then calls playMusic. playMusic rebuilds the MediaPlayer, the equalizer and the visualizer on
 * each new audio session. Picture-in-picture hides the controls and reshapes the graph area, and
 * lifecycle callbacks pause, resume or release playback.
 */
package com.tordaro.SmartFileManager.activities;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Rational;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.classes.BandGraphView;
import com.tordaro.SmartFileManager.classes.CustomMusicVisualizerView;
import com.tordaro.SmartFileManager.utils.AdmobBannerManager;
import com.tordaro.SmartFileManager.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.utils.FontFitTextView;
import com.tordaro.SmartFileManager.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Shared mutable state is mediaPlayer, musicFiles with currentIndex, and the pause fields. Every
 * method touches them on the main thread, through view listeners, lifecycle callbacks and the
 * Handler.
 */
public class MusicPlayerActivityBack20251003 extends AppCompatActivity {


    /**
     * Both tags are passed together to every Logger.d and Logger.e call in the class.
     */
    private static final String LOG_TAG1 = "MusicPlayerActivity";
    private static final String LOG_TAG2 = "FM";

    /**
     * Replaced with a fresh instance by each playMusic call. onDestroy and onPipClosed release it
     * and set it to null, so every later use checks for null first.
     */
    private MediaPlayer mediaPlayer;

    // OS 볼륨
    private SeekBar volumeSeekBar;
    /**
     * Assigned in setupVolumeControl and used only for STREAM_MUSIC reads and writes.
     */
    private AudioManager audioManager;
    /**
     * Shows the volume-off icon when the music volume is 0 and the volume-up icon otherwise.
     */
    private ImageView speaker;


    // 현재 재생 위치, 전체 시간 갱신 핸들러
    private final Handler handler = new Handler();

    // 시크바의 업데이트 여부를 결정하는 플래그
    private boolean isUpdatingSeekBar = false;

    /**
     * Counts restarts made by the completion listener for the current track. playMusic resets it
     * to 0 and the listener stops at 10, so with repeat checked a track plays at most 11 times in
     * a row.
     */
    private int repeatPlayCount = 0;
    /**
     * Set to true only by pauseMusic and cleared by resumeMusic and playMusic. The play button
     * reads it to choose between resuming and starting over.
     */
    private boolean isPaused = false;
    /**
     * Playback position in milliseconds, saved by pauseMusic and restored by resumeMusic with
     * seekTo.
     */
    private int pausePosition = 0;
    /**
     * Written in onPause (outside picture-in-picture) and read in onResume, so onResume restarts
     * only a track that onPause itself stopped.
     */
    private boolean wasPlayingBeforePause = false;

    // 파일명 표시용 TextView
    private TextView fileNameTextView, fileNameTextViewForPIP;

    // SeekBar
    private SeekBar seekBar;
    /**
     * The play button resumes a paused track or starts one, and the pause button calls pauseMusic.
     * The listeners are set in onCreate.
     */
    ImageButton playButton, pauseButton;
    /**
     * Finishes the activity; onDestroy then releases the player and effects.
     */
    ImageButton closeButton;
    // 공유 버튼
    private ImageButton btnShare;
    // PIP 버튼
    ImageButton pipButton;
    // 이전 음악 재생 버튼
    private ImageButton prevButton;
    // 다음 음악 재생 버튼
    private ImageButton nextButton;
    // 음악 파일 목록 저장용
    private String[] musicFiles;
    // 현재 재생 중인 인덱스
    private int currentIndex = -1;

    // 10회 반복 가능
    private CheckBox repeatCheckBox;


    // AudioEffect 인스턴스 선언
    private android.media.audiofx.Equalizer equalizer;

    // Visualizer 관련 변수
    private Visualizer visualizer;
    /**
     * Gets the same FFT byte array as bandGraphView on every visualizer capture.
     */
    private CustomMusicVisualizerView musicVisualizerView;
    /**
     * playMusic and the completion listener clear it with updateVisualizer(null) when a track
     * starts or playback stops.
     */
    private BandGraphView bandGraphView;

    // 레이아웃 가져오기 (주파수 밴드 UI)
    private LinearLayout equalizerContainer;

    // Layout 가져오기 (이미지뷰 컨테이너)
    private FrameLayout topImageLayout;

    // Layout 가져오기 (컨트롤 패널 컨테이너)
    private LinearLayout controlPanelLayout;

    // Layout 가져오기 (밴드 그래프 컨테이너)
    private LinearLayout bandGraphContainer;

    // 광고용 (PIP 모드시에는 안보이게)
    private FrameLayout adContainerView;
    /**
     * Created lazily inside the runnable that onStart posts, so it stays null until that runnable
     * has run. It is paused, resumed and destroyed along with the lifecycle.
     */
    private AdmobBannerManager bannerAdManager;
    /**
     * Looked up in onCreate and used there only to log consent and ad-request state.
     */
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    // 현재 PIP 모드 유지 여부 확인용
    private boolean isInPipMode = false;

    /**
     * Derives the picture-in-picture ratio from the measured bandGraphContainer. The width/height
     * value is clamped to 0.42..2.39, which keeps it inside the band of ratios the platform
     * accepts for picture-in-picture. The value is then scaled by 100 into an integer numerator.
     */
    @RequiresApi(26)
    private void enterPipMode() {
        Logger.d(LOG_TAG1, LOG_TAG2, "enterPipMode() " + "width:" + bandGraphContainer.getWidth() + ", height:" + bandGraphContainer.getHeight());
        Rational aspectRatio;
        // A view that has not been measured reports 0 for width and height. In that case the ratio
        // falls back to 16:9 instead of dividing by zero.
        if (bandGraphContainer.getWidth() > 0 && bandGraphContainer.getHeight() > 0) {
            float width = bandGraphContainer.getWidth();
            float height = bandGraphContainer.getHeight();
            float aspectValue = width / height; // 16:9 등
            float clampedAspectValue;
            // Example: a 900×300 px container gives 3.0, which is clamped to 2.39 and becomes
            // Rational(239, 100). A 300×900 container gives 0.333, which becomes 0.42 and then
            // Rational(42, 100).
            if (aspectValue < 0.42f) {
                clampedAspectValue = 0.42f;
            } else if (aspectValue > 2.39f) {
                clampedAspectValue = 2.39f;
            } else {
                clampedAspectValue = aspectValue;
            }
            // The cast truncates, so 1.7777 becomes 177/100, slightly narrower than the real
            // ratio.
            int numerator = (int) (clampedAspectValue * 100);
            int denominator = 100;
            aspectRatio = new Rational(numerator, denominator);
        } else {
            aspectRatio = new Rational(16, 9); // 기본값
        }
        PictureInPictureParams params = new PictureInPictureParams.Builder()
                .setAspectRatio(aspectRatio)
                .build();
        enterPictureInPictureMode(params);
    }

    /**
     * Multiplies by screen density and rounds to the nearest pixel. At density 2.75, 7 dp is 19.25
     * and becomes 19 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * For content URIs it reads the OpenableColumns.DISPLAY_NAME column, and any query exception
     * is swallowed. Otherwise, or when nothing was found, it uses the text after the last '/' of
     * the URI path, so "/music/a.mp3" gives "a.mp3". It returns null only when both steps yield
     * nothing.
     */
    public static String getFileNameFromUri(Context context, Uri uri) {
        String result = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME},
                    null, null, null)) {
                // A null cursor or an empty result leaves result null, which sends control to the
                // path fallback below.
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                    result = cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                // 로그 처리 가능
            }
        }

        // fallback: Uri의 마지막 segment 사용
        if (result == null) {
            String path = uri.getPath();
            if (path != null) {
                int lastSlash = path.lastIndexOf('/');
                result = (lastSlash != -1) ? path.substring(lastSlash + 1) : path;
            }
        }

        return result;
    }

    /**
     * Returns the DISPLAY_NAME column value for content URIs and the file's last name segment for
     * file URIs, not a directory path. It returns "Unknown" for other schemes or when the column
     * is absent.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        String filePath="Unknown";
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // MediaStore.Audio.Media.DISPLAY_NAME 컬럼의 인덱스를 동적으로 가져와야 합니다.
                int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                // getColumnIndex returns -1 when the provider has no such column, and
                // getString(-1) would throw, so that case keeps "Unknown".
                if (columnIndex >= 0) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } else if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            filePath = file.getName();
        }
        return filePath;
    }

    // Equalizer 초기화
    private void initializeEqualizer(int audiosessionID) {
        // Each call releases the previous equalizer before attaching a new one to the given
        // session, so each rebuilt player gets its own equalizer. The slider list is rebuilt from
        // scratch, with a frequency label and a SeekBar for each band.
        Logger.d(LOG_TAG1, LOG_TAG2, "initializeEqualizer()");
        if (equalizer != null) {
            equalizer.release();
        }
        int priority = 0;
        equalizer = new android.media.audiofx.Equalizer(priority, audiosessionID);
        equalizer.setEnabled(true);

        // UI 초기화
        equalizerContainer.removeAllViews();
        // The band count and level range come from the effect at run time, so the slider set
        // matches whatever the device's equalizer reports.
        short numBands = equalizer.getNumberOfBands();
        // Band levels are in millibels and the range minimum is usually negative. SeekBar progress
        // starts at 0, so each slider stores level minus the minimum.
        final short lowerEqualizerBandLevel = equalizer.getBandLevelRange()[0];
        final short upperEqualizerBandLevel = equalizer.getBandLevelRange()[1];

        for (short i = 0; i < numBands; i++) {
            final short band = i;

            // 밴드 이름 표시 (TextView)
            TextView freqTextView = new TextView(this);
            // Integer division drops fractions, so a center frequency of 14,000,000 mHz shows as
            // 14000 Hz.
            int frequency = equalizer.getCenterFreq(band) / 1000; // mHz -> Hz
            freqTextView.setText(frequency + " Hz");

            // 텍스트 왼쪽 정렬
            freqTextView.setGravity(Gravity.START);
            // 텍스트 크기 (sp 단위)
            int textSize = 13;
            freqTextView.setTextSize(textSize);

            int textColor = Color.BLACK;
            freqTextView.setTextColor(textColor);

            // 폰트 적용
            freqTextView.setTypeface(ResourcesCompat.getFont(this, R.font.app_main_font_01));

            // 패딩(왼쪽 50px, 나머지는 기존 값 유지)
            int paddingLeft = 50;
            // The 50 is raw pixels, not dp, so the indent shrinks visually on denser screens.
            freqTextView.setPadding(paddingLeft, freqTextView.getPaddingTop(), freqTextView.getPaddingRight(), freqTextView.getPaddingBottom());

            equalizerContainer.addView(freqTextView);

            // SeekBar 생성
            SeekBar seekBar = new SeekBar(this);
            // Example: a range of -1500..1500 mB gives max 3000. A current level of 0 shows as
            // progress 1500, and dragging to 2000 sets the band to 500 mB.
            seekBar.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar.setProgress(equalizer.getBandLevel(band) - lowerEqualizerBandLevel);
            // seekbar 표현 변경
            seekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.custom_seekbar_progress_small));
            // seekbar thumb img 변경
            seekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.custom_seekbar_thumb_small));
            // 컨트롤 크기 조절용
            int controlsSize = 7;
            // 패딩 및 높이 조정
            seekBar.setPadding(0, 0, 0, 0);
            seekBar.setMinimumHeight(0);

            // 기기 안드로이드 버전이 API 29 (Android 10) 이상인지 확인
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // SeekBar.setMaxHeight exists only from API 29, so older devices keep the default
                // track height.
                seekBar.setMaxHeight(dpToPx(controlsSize));
            }

            // SeekBar 이벤트 리스너 설정
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The fromUser check keeps the setProgress calls made while the UI is built
                    // from writing levels back into the effect.
                    if (fromUser) {
                        // Progress stays within 0..max, so adding the minimum always lands inside
                        // the band-level range and fits in a short.
                        equalizer.setBandLevel(band, (short) (progress + lowerEqualizerBandLevel));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // 레이아웃 파라미터 설정 (가로: 부모 전체, 세로: 내용에 맞게)
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, // 가로: 부모의 전체 너비
                    LinearLayout.LayoutParams.WRAP_CONTENT  // 세로: 내용에 맞게
            );
            // These margins are raw pixels, not dp.
            params.setMargins(0, 3, 0, 3); // left,top,right,bottom
            seekBar.setLayoutParams(params);

            equalizerContainer.addView(seekBar);
        }
    }


    /**
     * Lists the sibling files of dataPath that end in .mp3, .wav or .m4a, sorts them ignoring
     * case, and sets currentIndex to the current file's position. A null path or a missing parent
     * directory leaves musicFiles null, and an absent name leaves currentIndex at -1. Either case
     * disables next, previous and auto-advance.
     */
    private void initializeMusicList(String dataPath) {
        // 1. 유효성 검사 추가
        if (dataPath == null) {
            return;
        }

        File curFile = new File(dataPath);
        File parentDir = curFile.getParentFile();

        if (parentDir == null || !parentDir.isDirectory()) {
            return;
        }

        // endsWith is case-sensitive, so "SONG.MP3" is not listed. list returns null when the
        // directory cannot be read.
        musicFiles = parentDir.list((dir, name) ->
                name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".m4a")
        );

        if (musicFiles != null) {
            Arrays.sort(musicFiles, String.CASE_INSENSITIVE_ORDER);
            // Example: "b.mp3", "A.wav", "c.m4a" sort to A.wav, b.mp3, c.m4a, and a current file
            // of "b.mp3" gives index 1.
            currentIndex = Arrays.asList(musicFiles).indexOf(curFile.getName());
        }
    }

    /**
     * Attaches a Visualizer to the player's audio session with the largest capture size and the
     * maximum capture rate, requesting FFT data only. Each capture goes to both graph views.
     */
    private void initializeVisualizer(int audioSessionId) {
        Logger.d(LOG_TAG1, LOG_TAG2, "initializeVisualizer()");
        visualizer = new Visualizer(audioSessionId);
        // getCaptureSizeRange returns {min, max}, so index 1 picks the largest FFT buffer the
        // device supports.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]); // 최대 캡처 크기
        Visualizer.OnDataCaptureListener onDataCaptureListener;
        onDataCaptureListener = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                bandGraphView.updateVisualizer(bytes); // BandGraphView에 데이터 전달
                musicVisualizerView.updateVisualizer(bytes); // mp3 / wav 등 사운드 분석
            }

            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }
        };
        // The waveform flag is false, so onWaveFormDataCapture is never called and stays empty.
        visualizer.setDataCaptureListener(
                onDataCaptureListener,
                Visualizer.getMaxCaptureRate(),
                /* waveform= */ false,
                /* fft= */ true
        );
        visualizer.setEnabled(true);
    }

    /**
     * Does nothing unless pauseMusic set isPaused. It seeks back to the saved position before
     * start so playback continues from where the pause happened.
     */
    private void resumeMusic() {
        // 기존 pauseMusic()의 반대 동작
        if (mediaPlayer != null && isPaused) {
            mediaPlayer.seekTo(pausePosition);
            mediaPlayer.start();
            isPaused = false;
        }
    }

    /**
     * Releases the player and both effects, turns off seek-bar refresh and destroys the banner.
     * After this mediaPlayer is null, so pause, seek and resume become no-ops until playMusic
     * builds a new player.
     */
    private void onPipClosed() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPipClosed()");
        // 리소스 정리
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (equalizer != null) {
            equalizer.release();
        }
        if (visualizer != null) {
            visualizer.release();
        }
        // With the flag false the periodic seek-bar runnable no longer calls setProgress.
        isUpdatingSeekBar = false;

        // 광고 관련 리소스 정리
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
    }

    /**
     * Hides every section except bandGraphContainer and then switches that container to its
     * compact picture-in-picture layout.
     */
    private void onPipEntered() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPipEntered()");
        // PIP 모드에서 보이면 안되는 UI 요소 숨기기
        topImageLayout.setVisibility(View.GONE);
        controlPanelLayout.setVisibility(View.GONE);
        equalizerContainer.setVisibility(View.GONE);
        adContainerView.setVisibility(View.GONE);
        updateBandGraphContainer(true);
    }

    /**
     * Shows all sections again and restores the full-screen layout of the graph container.
     */
    private void onPipExpanded() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPipExpanded()");
        topImageLayout.setVisibility(View.VISIBLE);
        controlPanelLayout.setVisibility(View.VISIBLE);
        equalizerContainer.setVisibility(View.VISIBLE);
        adContainerView.setVisibility(View.VISIBLE);
        bandGraphContainer.setVisibility(View.VISIBLE);

        updateBandGraphContainer(false);

    }

    /**
     * Only acts on a player that is playing. The position is read after pause so resumeMusic
     * restarts from the exact stopped point.
     */
    private void pauseMusic() {
        // mediaPlayer가 초기화되지 않았거나, 현재 재생 중이 아니면 실행하지 않음
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return;
        }
        mediaPlayer.pause();
        isPaused = true;
        pausePosition = mediaPlayer.getCurrentPosition(); // <-- 현재 재생 위치 저장
    }

    // 오디오 재생 함수
    private void playMusic(String filePath, Uri dataUri) {

        // Clears the graph, resets the repeat count and releases the old player. It then uses the
        // file path if that file exists on disk, otherwise the URI, and otherwise shows a toast
        // and returns. After a blocking prepare it starts playback, sizes and starts the seek bar,
        // attaches the equalizer and visualizer to the session, and installs the completion
        // listener. Any exception shows a toast and leaves the new player unstarted.
        Logger.d(LOG_TAG1, LOG_TAG2, "playMusic() - filePath:" + filePath);
        Logger.d(LOG_TAG1, LOG_TAG2, "playMusic() - dataUri:" + dataUri);

        // BandGraphView 초기화 추가
        if (bandGraphView != null) {
            // null 전달하면 bandStrengths 배열이 0으로 줄어듭니다.
            bandGraphView.updateVisualizer(null);
        }

        // Every new track, whether picked by the user or by auto-advance, starts with a full
        // repeat budget.
        repeatPlayCount = 0; // 반복 횟수 초기화

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            // A bare display name from getRealPathFromUri only counts as a path if new File(name)
            // exists. Otherwise the content URI is used through the activity's ContentResolver.
            if (filePath != null && !filePath.isEmpty() && new File(filePath).exists()) {
                // filePath가 유효하면 먼저 시도
                mediaPlayer.setDataSource(filePath);
            } else if (dataUri != null) {
                // fallback: content:// Uri 처리
                mediaPlayer.setDataSource(this, dataUri);
            } else {
                // 둘 다 유효하지 않은 경우
                String errorMessage = "\uc74c\uc545 \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. filePath:" + filePath + " uri:" + dataUri;
                Logger.e(LOG_TAG1, LOG_TAG2, errorMessage);
                Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
                return;
            }

            // prepare is synchronous and blocks the main thread until the source is ready.
            // getDuration and getAudioSessionId are read only after it.
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPaused = false;

            // Seek-bar units are milliseconds: a 3-minute track gives max 180000, which matches
            // what seekTo expects.
            seekBar.setMax(mediaPlayer.getDuration());
            startSeekBarUpdate();

            initializeEqualizer(mediaPlayer.getAudioSessionId());
            int mediaPlayAudioSessionId = mediaPlayer.getAudioSessionId();
            // AudioEffect.ERROR marks an invalid session id, and in that case no visualizer is
            // created.
            if (mediaPlayAudioSessionId != AudioEffect.ERROR) {
                initializeVisualizer(mediaPlayAudioSessionId);
            }

            // With repeat checked, the first 10 completions restart from 0. The 11th, or any
            // completion with repeat off, moves to the next listed file if one exists. Otherwise
            // it stops the visualizer and clears the graph.
            mediaPlayer.setOnCompletionListener(mp -> {
                if (repeatCheckBox.isChecked() && repeatPlayCount < 10) {
                    repeatPlayCount++;
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                } else {
                    // index < length - 1 means a later entry exists. With three files, index 2 is
                    // the last one and ends playback.
                    if (musicFiles != null && currentIndex >= 0 && currentIndex < musicFiles.length - 1) {
                        currentIndex++;
                        // The folder is always taken from the launch "FILE_PATH" extra, which
                        // initializeMusicList also used, so list entries resolve against the same
                        // directory.
                        String dataPath = getIntent().getStringExtra("FILE_PATH");
                        File parentDir = (dataPath != null) ? new File(dataPath).getParentFile() : null;
                        String folderPath = null;
                        if (parentDir != null) {
                            folderPath = parentDir.getAbsolutePath();
                        }
                        if (folderPath != null) {
                            String nextFilePath = folderPath + File.separator + musicFiles[currentIndex];
                            // This recursive call releases mp, the player that just finished, and
                            // installs a fresh listener on the new player.
                            playMusic(nextFilePath, Uri.fromFile(new File(nextFilePath)));
                            fileNameTextView.setText(musicFiles[currentIndex]);
                            fileNameTextViewForPIP.setText(musicFiles[currentIndex]);
                        } else {
                            // Without a folder there is no next track, so capture stops and the
                            // graph is emptied. The released visualizer is set to null so it
                            // cannot be reused.
                            if (visualizer != null) {
                                visualizer.setEnabled(false);
                                visualizer.release();
                                visualizer = null;
                            }
                            // BandGraphView 초기화 추가
                            if (bandGraphView != null) {
                                bandGraphView.updateVisualizer(null);
                            }
                        }
                    } else {
                        if (visualizer != null) {
                            visualizer.setEnabled(false);
                            visualizer.release();
                            visualizer = null;
                        }
                        // BandGraphView 초기화 추가
                        if (bandGraphView != null) {
                            bandGraphView.updateVisualizer(null);
                        }
                    }
                }
            });

        } catch (IllegalArgumentException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "\uc798\ubabb\ub41c filePath \ub610\ub294 Uri \ud615\uc2dd: " + e);
            Toast.makeText(this, getString(R.string.text_error), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "MediaPlayer \ucd08\uae30\ud654 \uc624\ub958: " + e);
            Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "\uc608\uc0c1\uce58 \ubabb\ud55c \uc624\ub958: " + e);
            Toast.makeText(this, getString(R.string.text_error) + " : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays the next entry of the folder list. It builds the path from the launch file's folder
     * plus the list name, and updates both name labels. A missing list, an index of -1 or the last
     * index shows a toast instead.
     */
    private void playNext() {
        // 음악 목록이 없거나 로딩되지 않았을 경우
        if (musicFiles == null || currentIndex < 0 || currentIndex >= musicFiles.length - 1) {
            Toast.makeText(this, getString(R.string.text_no_music), Toast.LENGTH_SHORT).show();
            return;
        }

        currentIndex++;
        // Reads the same intent extra that built the list, so the joined path points into the
        // listed folder.
        String dataPath = getIntent().getStringExtra("FILE_PATH");
        File parentDir = (dataPath != null) ? new File(dataPath).getParentFile() : null;

        String folderPath = null; // 초기값을 null로 설정
        if (parentDir != null) {
            folderPath = parentDir.getAbsolutePath();
        }

        if (folderPath == null) { // 경로가 없거나 parentDir이 null인 경우
            Toast.makeText(this, getString(R.string.text_dir_not_found), Toast.LENGTH_SHORT).show();
            return;
        }

        // 유효한 경우에만 파일 경로 생성 및 재생
        String nextFilePath = folderPath + File.separator + musicFiles[currentIndex];
        playMusic(nextFilePath, Uri.fromFile(new File(nextFilePath)));
        fileNameTextView.setText(musicFiles[currentIndex]);
        fileNameTextViewForPIP.setText(musicFiles[currentIndex]);
    }


    /**
     * Plays the previous entry the same way as playNext. currentIndex must be above 0, so the
     * first file and an unknown index (-1) are both refused.
     */
    private void playPrevious() {
        // 음악 목록이 없거나 로딩되지 않았을 경우 이전으로 이동할 수 없음
        if (musicFiles == null || currentIndex <= 0) {
            Toast.makeText(this, getString(R.string.text_no_music), Toast.LENGTH_SHORT).show();
            return;
        }

        currentIndex--;
        String dataPath = getIntent().getStringExtra("FILE_PATH");
        File parentDir = (dataPath != null) ? new File(dataPath).getParentFile() : null;

        String folderPath = null; // 초기값을 null로 설정
        if (parentDir != null) {
            folderPath = parentDir.getAbsolutePath();
        }

        if (folderPath == null) { // 경로가 없거나 parentDir이 null인 경우
            Toast.makeText(this, getString(R.string.text_dir_not_found), Toast.LENGTH_SHORT).show();
            return;
        }

        // 유효한 경우에만 파일 경로 생성 및 재생
        String prevFilePath = folderPath + File.separator + musicFiles[currentIndex];
        playMusic(prevFilePath, Uri.fromFile(new File(prevFilePath)));
        fileNameTextView.setText(musicFiles[currentIndex]);
        fileNameTextViewForPIP.setText(musicFiles[currentIndex]);
    }


    /**
     * Posts a runnable on the main-thread Handler that copies the player position into the seek
     * bar and reposts itself every 500 ms.
     */
    private void startSeekBarUpdate() {
        // 시크바가 업데이트 중임을 표시
        isUpdatingSeekBar = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checking for null skips the update after the player has been released, and the
                // flag lets release paths stop updates.
                if (mediaPlayer != null && isUpdatingSeekBar) {
                    // 현재 재생 위치를 시크바에 반영
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
                // 0.5초마다 반복 업데이트
                handler.postDelayed(this, 500);
            }
        });
    }

    /**
     * Seeks the player only for user drags. The periodic setProgress calls report fromUser false,
     * so they never trigger a seek back to the same spot.
     */
    private void setupSeekBarListener() {
        // SeekBar 사용자 조작 이벤트 처리
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 사용자가 시크바를 조작 시 해당 위치로 재생 지점 변경
                if (fromUser && mediaPlayer != null) {
                    // Progress is already in milliseconds because playMusic set the max to the
                    // track duration.
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 사용자 터치 시작 시 별도 동작 없음
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 사용자 터치 끝 시 별도 동작 없음
            }
        });
    }


    /**
     * Reads the music stream's maximum and current volume into the slider and sets the speaker
     * icon to match. User drags then write straight to the stream and swap the icon when the value
     * crosses 0.
     */
    private void setupVolumeControl() {

        Logger.d(LOG_TAG1, LOG_TAG2, "setupVolumeControl()");

        // OS 볼륨 조절 시크바
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Example: max 15 with current 0 gives a 0..15 slider at 0 and the volume-off icon.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (currentVolume == 0) {
            speaker.setImageResource(R.drawable.ic_volume_off_24px);
        } else {
            speaker.setImageResource(R.drawable.ic_volume_up_24px);
        }

        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);

        // speaker를 volumeSeekBar.setOnSeekBarChangeListener 가까이 옮김.
        ImageView speaker = findViewById(R.id.speaker);
        // The icon reflects the slider only when the user moves it, because setProgress above
        // passes fromUser false.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Flags 0 change the volume without showing the system volume panel or playing
                    // a feedback sound.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    if (progress == 0) {
                        speaker.setImageResource(R.drawable.ic_volume_off_24px);
                    } else {
                        speaker.setImageResource(R.drawable.ic_volume_up_24px);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

    }

    private void shareCurrentMusic() {
        String currentFilePath = null;

        if (musicFiles != null && currentIndex >= 0 && currentIndex < musicFiles.length) {
            String dataPath = getIntent().getStringExtra("FILE_PATH");
            File parentDir = (dataPath != null) ? new File(dataPath).getParentFile() : null;

            String folderPath = null; // 초기값을 null로 설정
            if (currentIndex >= 0 && dataPath != null && parentDir != null) {
                folderPath = parentDir.getAbsolutePath();
            }

            if (folderPath == null) {
                Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
                return;
            }
            currentFilePath = folderPath + File.separator + musicFiles[currentIndex];
        } else {
            currentFilePath = getIntent().getStringExtra("FILE_PATH");
        }

        if (currentFilePath == null) {
            Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(currentFilePath);
        if (!file.exists()) {
            Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
            return;
        }

        // FileProvider maps the file to a content URI under the authority package name +
        // ".fileprovider". That provider must be declared in the manifest with a path covering
        // this file, or getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*"); // MIME type
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // Without this flag the receiving app could not open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String fileName = file.getName();
        // The chooser title is the localized send label followed by the file name.
        this.startActivity(Intent.createChooser(shareIntent, getString(R.string.text_send)+" " + fileName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The layout and view lookups must come before playMusic, because
        // playMusic and its visualizer callback use seekBar, equalizerContainer, bandGraphView,
        // repeatCheckBox and musicVisualizerView.
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);

        // 전체 화면 적용
        // Allowing a layout to use the full screen
        try {
            // A failure here is only logged, so the activity still opens without edge-to-edge
            // insets.
            EdgeToEdge.enable(this);
            String displayTopAndBottom = "Root View Padding: Top=" + findViewById(R.id.root_view).getPaddingTop() + ", Bottom=" + findViewById(R.id.root_view).getPaddingBottom();
            Logger.d(LOG_TAG1, LOG_TAG2, displayTopAndBottom);
            // Pads the root view by the system-bar insets so content does not draw under the
            // status or navigation bars.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_view), (v, insets) -> {
                Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
                return insets;
            });
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "EdgeToEdge - e :" + e);
        }

        // 상단 액션바(설정) 적용
        // 원하는 actionbar title 변경
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.actionbar_custom_title_for_activity, null);
            FontFitTextView titleTextView = customView.findViewById(R.id.acionbar_title);
            titleTextView.setText(R.string.title_music_player);
            actionBar.setCustomView(customView);
        }

        if (getSupportActionBar() != null) {
            int actionBarHeight = getSupportActionBar().getHeight();
            // A view holds a single insets listener, so this one replaces the one above and adds
            // the action bar height captured once here to the top padding.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_view), (v, insets) -> {
                Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBarsInsets.left, systemBarsInsets.top + actionBarHeight, systemBarsInsets.right, systemBarsInsets.bottom);
                return insets;
            });
        }

        // File URIs give a real path. Content URIs give only the display name from
        // getRealPathFromUri, and when the URI yields nothing the "FILE_PATH" extra is used
        // instead.
        Uri data = getIntent().getData();
        String dataPath = getIntent().getStringExtra("FILE_PATH");

        String filePath = null;

        if (data != null) {
            if ("file".equalsIgnoreCase(data.getScheme())) {
                filePath = data.getPath();
            } else if ("content".equalsIgnoreCase(data.getScheme())) {
                filePath = getRealPathFromUri(this, data);
            }
        }
        // uri에서 경로를 얻지 못한 경우 전달받은 경로 사용
        if (filePath == null) {
            filePath = dataPath;
        }
        // The activity finishes only when there is neither a path nor a URI. The return stops the
        // rest of onCreate from binding views and starting playback.
        if (filePath == null && data == null) {
            Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
            // 파일 못찾은 경우 종료
            finish();
            return;
        }

        // UI 요소 초기화
        fileNameTextView = findViewById(R.id.fileNameTextView);
        fileNameTextViewForPIP = findViewById(R.id.fileNameTextViewForPIP);
        // 음악 시크바
        seekBar = findViewById(R.id.seekBar);
        // 볼륨 시크바
        volumeSeekBar = findViewById(R.id.volumeSeekBar);
        // Equalizer UI
        equalizerContainer = findViewById(R.id.equalizerContainer);
        // Layout 가져오기 (이미지뷰 컨테이너) : PIP시 보이면 안되는 레이아웃
        topImageLayout = findViewById(R.id.topImageLayout);
        // Layout 가져오기 (컨트롤 패널 컨테이너) : PIP시 보이면 안되는 레이아웃
        controlPanelLayout = findViewById(R.id.controlPanelLayout);
        // Layout 가져오기 (밴드 그래프 컨테이너)
        bandGraphContainer = findViewById(R.id.bandGraphContainer);
        // Band Graph
        bandGraphView = findViewById(R.id.bandGraphView);
        // 음악 하나 반복 재생 활성화 유무 체크 버튼
        repeatCheckBox = findViewById(R.id.repeatCheckBox);
        // speaker 관련 버튼
        speaker = findViewById(R.id.speaker);

        // Control 버튼 초기화
        // 재생 버튼 - 뮤직 재생
        playButton = findViewById(R.id.playButton);
        // 정지 버튼 - mediaPlayer가 초기화되지 않았거나, 현재 재생 중이 아니면 실행하지 않음
        pauseButton = findViewById(R.id.pauseButton);
        // MusicPlayerActivity 종료 버튼
        closeButton = findViewById(R.id.closeButton);
        // 현재 재생중인 파일 전송 (공유하기)
        btnShare = findViewById(R.id.btnShare);
        // PiP 모드 전환
        pipButton = findViewById(R.id.pipButton);

        // Uses the last segment of filePath when there is one, and otherwise the provider's
        // display name for the URI.
        String fileName = "Unknown";
        if (filePath != null) {
            fileName = new File(filePath).getName();
        } else if (data != null) {
            fileName = getFileNameFromUri(getApplicationContext(), data);
        }
        // 파일명 표시
        fileNameTextView.setText(fileName);
        fileNameTextViewForPIP.setText(fileName);

        // PIP 진입 버튼
        pipButton.setOnClickListener(v -> {
            Logger.d(LOG_TAG1, LOG_TAG2, "enterPipMode() " + "width:" + bandGraphContainer.getWidth() + ", height:" + bandGraphContainer.getHeight());
            Rational aspectRatio;
            if (bandGraphContainer.getWidth() > 0 && bandGraphContainer.getHeight() > 0) {
                float width = bandGraphContainer.getWidth();
                float height = bandGraphContainer.getHeight();
                float aspectValue = width / height; // 16:9 등
                float clampedAspectValue;
                if (aspectValue < 0.42f) {
                    clampedAspectValue = 0.42f;    // 1:2.4 비율 (최소 허용)
                } else if (aspectValue > 2.39f) {
                    clampedAspectValue = 2.39f;     // 2.4:1 비율 (최대 허용)
                } else {
                    clampedAspectValue = aspectValue;
                }
                int numerator = (int) (clampedAspectValue * 100);
                int denominator = 100;
                aspectRatio = new Rational(numerator, denominator);
            } else {
                aspectRatio = new Rational(16, 9); // 기본값
            }
            PictureInPictureParams params = new PictureInPictureParams.Builder()
                    .setAspectRatio(aspectRatio)
                    .build();
            enterPictureInPictureMode(params);
        });

        // 재생 버튼 클릭 이벤트
        String playFilePath = filePath;
        // When not paused it restarts the file resolved at launch, not the folder list's current
        // entry.
        playButton.setOnClickListener(v -> {
            if (isPaused) {
                resumeMusic();
            } else {
                playMusic(playFilePath, data);
            }
        });
        // 정지 버튼 클릭 이벤트 (일시정지)
        pauseButton.setOnClickListener(v -> pauseMusic());
        // 공유 버튼 클릭 이벤트
        btnShare.setOnClickListener(v -> shareCurrentMusic());
        // 닫기 버튼(해당 MusicPlayerActivity 종료)
        closeButton.setOnClickListener(v -> finish());


        // 다음 음악 재생 버튼
        nextButton = findViewById(R.id.nextButton);
        // 이전 음악 재생 버튼
        prevButton = findViewById(R.id.prevButton);
        // 같은 폴더내 음악 파일 리스트 초기화
        initializeMusicList(dataPath);

        // 다음 음악 재생 버튼 클릭 이벤트
        nextButton.setOnClickListener(v -> playNext());
        // 이전 음악 재생 버튼 클릭 이벤트
        prevButton.setOnClickListener(v -> playPrevious());

        // The visualizer callback calls this view, so it must be assigned before playMusic starts
        // capture.
        musicVisualizerView = findViewById(R.id.musicVisualizerView);

        // OS 볼륨 : volume seekbar 제어
        setupVolumeControl();

        // seek_bar 동작
        setupSeekBarListener();

        // 선택된 음악 파일 재생
        // MusicPlayerActivity 에서 uri, filepath 둘 다 처리
        playMusic(filePath, data);


        // 구글 광고
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        // These consent checks are only logged here; the banner itself is requested in onStart.
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->"             + googleMobileAdsConsentManager.isGDPR(getApplicationContext()));              // GDPR 적용 대상 여부 확인
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->"      + googleMobileAdsConsentManager.canRequestAds());               // 광고 요청 가능 여부 확인
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());   // 개인정보 보호 버튼(설정 버튼) 필요 여부 확인
    }

    // Equalizer 소멸
    @Override
    protected void onDestroy() {
        // Releases the player, equalizer, visualizer and banner when the activity is destroyed.
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (equalizer != null) {
            equalizer.release();
        }
        if (visualizer != null) {
            visualizer.release();
        }
        isUpdatingSeekBar = false;

        // banner 광고 리소스 정리
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the player like the close button does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        // PIP 모드일 때는 종료하지 않음
        if (isInPictureInPictureMode()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onPause() here1");
            return;
        }

        // 일반적인 Activity pause 상태에서 음악 정지
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // isPaused and pausePosition are left unchanged, so this pause is separate from the
            // one started by the pause button.
            mediaPlayer.pause();
            wasPlayingBeforePause = true; // 일시정지 전 재생 중이었음을 기록
        } else {
            wasPlayingBeforePause = false; // 재생 중이 아니었음을 기록
        }
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
    }


    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode,
                                              Configuration newConfig) {
        // Stores the new mode for onStop and swaps between the compact picture-in-picture layout
        // and the full layout.
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        Logger.d(LOG_TAG1, LOG_TAG2, "onPictureInPictureModeChanged() - isInPip:" + isInPictureInPictureMode);
        this.isInPipMode = isInPictureInPictureMode; // PIP 모드 상태 업데이트

        if (isInPictureInPictureMode) {
            onPipEntered();
        } else {
            onPipExpanded();
        }
    }

    // PIP 모드 변경 시 UI 업데이트
    private void updateBandGraphContainer(boolean isPipMode) {
        // The casts assume bandGraphView and fileNameTextViewForPIP sit in a RelativeLayout, and
        // that the container's parent uses margin layout params; any other layout throws
        // ClassCastException. Picture-in-picture mode wraps the container tightly, centers a 100
        // dp graph and overlays the file name. Normal mode restores a 120 dp container with 10 dp
        // spacing, the background and a full-size graph.
        Logger.d(LOG_TAG1, LOG_TAG2, "updateBandGraphContainer() - isPipMode:" + isPipMode);

        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) bandGraphContainer.getLayoutParams();
        RelativeLayout.LayoutParams graphParams = (RelativeLayout.LayoutParams) bandGraphView.getLayoutParams();
        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) fileNameTextViewForPIP.getLayoutParams();


        if (isPipMode) {
            Logger.d(LOG_TAG1, LOG_TAG2, "updateBandGraphContainer() - PIP \ubaa8\ub4dc \uc9c4\uc785");

            // 컨테이너 설정 (최대 사용 영역)
            containerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            containerParams.setMarginStart(dpToPx(3));
            containerParams.topMargin = dpToPx(3);
            containerParams.setMarginEnd(dpToPx(3));
            bandGraphContainer.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            // 그래프 설정 (최대 영역 사용)
            graphParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            graphParams.height = dpToPx(100);  // 더 크게 설정
            graphParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            // 텍스트뷰도 최대 영역 사용
            nameParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            nameParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            nameParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            bandGraphContainer.setBackground(null);
            fileNameTextViewForPIP.setVisibility(View.VISIBLE);

        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "updateBandGraphContainer() - PIP \ubaa8\ub4dc \ud574\uc81c");

            // 일반 모드 설정
            containerParams.height = dpToPx(120);
            containerParams.setMarginStart(dpToPx(10));
            containerParams.topMargin = dpToPx(10);
            containerParams.setMarginEnd(dpToPx(10));
            bandGraphContainer.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));

            graphParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            graphParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Without removing this rule, the centering added for picture-in-picture would stay on
            // the graph after returning to full screen.
            graphParams.removeRule(RelativeLayout.CENTER_IN_PARENT);

            bandGraphContainer.setBackgroundResource(R.drawable.band_graph_background);
            fileNameTextViewForPIP.setVisibility(View.GONE);
        }

        // The changed params are assigned back and a layout pass is requested so the new sizes
        // take effect.
        bandGraphContainer.setLayoutParams(containerParams);
        bandGraphView.setLayoutParams(graphParams);
        fileNameTextViewForPIP.setLayoutParams(nameParams);

        bandGraphContainer.requestLayout();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume");
        String ScreenCode = "FILE_MusicPlayerActivity";
        // Logs an analytics screen view on every resume, including a return from another app.
        FirebaseAnalyticsManager.getInstance(this).logScreenView(ScreenCode, ScreenCode);
        // Restarts only when onPause stopped a playing track.
        if (mediaPlayer != null && wasPlayingBeforePause) {
            mediaPlayer.start();
        }
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    protected void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        // The container is looked up on every start, but the manager is built only once.
        adContainerView = findViewById(R.id.ad_view_container);

        // Posting defers the banner work until after the container has been laid out.
        adContainerView.post(() -> {
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(
                        MusicPlayerActivityBack20251003.this,
                        adContainerView,
                        "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                );
            }
            bannerAdManager.showBannerIfAllowed();
        });
    }

    @Override
    protected void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop() - isInPictureInPictureMode():" + isInPictureInPictureMode());
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop() - isFinishing():" + isFinishing());
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop() - isInPipMode:" + this.isInPipMode);

        // If the system still reports picture-in-picture when the activity stops, resources are
        // released and the method returns.
        if (isInPictureInPictureMode()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onStop() here1");
            onPipClosed();
        }

        if (isInPictureInPictureMode()) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onStop() here2");
            return;
        }

        // isInPipMode 변수를 통해 PIP 모드 종료 확인
        if (this.isInPipMode) {
             Logger.d(LOG_TAG1, LOG_TAG2, "onStop() in PiP mode - releasing resources");
             onPipClosed();
        }
    }

    @Override
    public void onUserLeaveHint() {
        // The system calls this when the user leaves the activity, for example by pressing Home.
        // Picture-in-picture is entered only while a track is actually playing.
        super.onUserLeaveHint();
        // 다른 앱으로 전환되는 시점에 호출됩니다. PIP 모드로 전환하기 적합한 시점입니다.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // 음악이 재생 중일 때만 PIP 모드로 진입
            enterPipMode();
        }
    }
}
