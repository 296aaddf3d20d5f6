/*
 * Plays an audio file named by the launching intent and lets the user step through the other audio
 * files in the same folder, with seek, volume, repeat, equalizer and FFT visualization controls,
 * plus picture-in-picture and a banner ad. onCreate resolves a path or URI from the intent, builds
 * the sibling file list, wires the buttons and calls playMusic. Each playMusic call replaces the
 * MediaPlayer and rebuilds the Equalizer, Visualizer and seek-bar polling for the new audio
 * session. Next, previous, completion and share all build a path from the folder of the FILE_PATH
 * extra plus musicFiles[currentIndex]. Lifecycle callbacks pause, resume or release the player
 * depending on PiP state, and switch the layout when PiP starts or ends.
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

public class MusicPlayerActivity extends AppCompatActivity {

    private final static String LOG_TAG1 = "MusicPlayerActivity";
    private final static String LOG_TAG2 = "FM";

    private MediaPlayer mediaPlayer;
    private SeekBar seekBar, volumeSeekBar;
    private TextView fileNameTextView, fileNameTextViewForPIP;
    /**
     * Created with the no-argument constructor during activity construction, so it posts to the
     * looper of the constructing thread; the seek-bar polling Runnable runs on it and touches
     * views directly.
     */
    private Handler handler = new Handler();
    /**
     * Set by startSeekBarUpdate and cleared when resources are released. It only gates the
     * progress write inside the polling Runnable; the Runnable keeps rescheduling itself either
     * way.
     */
    private boolean isUpdatingSeekBar = false;
    private LinearLayout equalizerContainer; // 이퀄라이저 UI 컨테이너
    private CheckBox repeatCheckBox;
    /**
     * Number of extra replays of the current track in repeat mode. playMusic resets it to 0, so
     * each new track gets its own budget of 10 replays.
     */
    private int repeatPlayCount = 0;
    private BandGraphView bandGraphView;
    private Equalizer equalizer;    // 이퀄라이저 객체
    private Visualizer visualizer;  //  음원에 대한 주파수 정보 제공한다.
    private boolean isPaused = false;  // 일시정지 상태 추적
    private int pausePosition = 0;    // 일시정지 위치 저장
    /**
     * Written only by onPause and read only by onResume, separately from isPaused, so a lifecycle
     * pause restores playback without going through the pause button's seek-and-start path.
     */
    private boolean wasPlayingBeforePause = false; // 일시정지 이전 재생 상태 저장

    private AudioManager audioManager;
    private ImageView speaker;

    ImageButton playButton;
    ImageButton pauseButton;
    ImageButton closeButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private ImageButton btnShare;
    ImageButton pipButton;

    /**
     * Position of the playing file within musicFiles. It stays -1 when there is no list or the
     * intent's file name is not in the filtered list; next, previous and auto-advance then do
     * nothing except show a toast or stop the visualizer.
     */
    private int currentIndex = -1;
    /**
     * Bare file names, not paths, sorted case-insensitively. A full path is rebuilt each time by
     * joining them to the parent folder of the FILE_PATH extra.
     */
    private String[] musicFiles;
    private FrameLayout topImageLayout;
    private LinearLayout controlPanelLayout;
    private LinearLayout bandGraphContainer;
    private CustomMusicVisualizerView musicVisualizerView;
    /**
     * Last value delivered to onPictureInPictureModeChanged. onStop reads it so it can still
     * release resources after isInPictureInPictureMode() has already turned false.
     */
    private boolean isInPipMode = false;

    private FrameLayout adContainerView;
    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    /**
     * Rounds dp times screen density to the nearest pixel, for example 7 dp at density 2.75 gives
     * 19.25, which rounds to 19 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Used by onUserLeaveHint to shrink into a PiP window shaped like the visualizer area. The
     * PictureInPictureParams API needs Android O or newer, which the annotation records.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void enterPipMode() {

        Rational aspectRatio;
        int width = topImageLayout.getWidth();
        int height = topImageLayout.getHeight();

        Logger.d(LOG_TAG1,LOG_TAG2,"enterPipMode() width:"+width+", height:"+height );

        if (width > 0 && height > 0) {
            // 비율을 안드로이드가 허용하는 범위로 제한
            float ratio = (float) width / height;
            // Keeps the ratio between 0.42 and 2.39, the range PiP accepts. For example, a
            // 1080x720 layout gives 1.5, which is kept; a 500x1500 layout gives about 0.33 and is
            // raised to 0.42.
            float clampedRatio = Math.max(0.42f, Math.min(ratio, 2.39f));
            
            // Rational은 정수 쌍이어야 하므로 분모를 100으로 두고 분자를 계산
            int numerator = (int) (clampedRatio * 100);
            // Multiplying by 100 and truncating turns the float into an integer numerator, so 1.5
            // becomes 150/100 and 0.42 becomes 42/100.
            aspectRatio = new Rational(numerator, 100);
        } else {
            // Width or height is 0 when the layout has not been measured yet, so a fixed 16:9
            // shape is used instead of dividing by zero.
            aspectRatio = new Rational(16, 9);
        }

        PictureInPictureParams params = new PictureInPictureParams.Builder()
                .setAspectRatio(aspectRatio)
                .build();
        enterPictureInPictureMode(params);
    }

    /**
     * Returns a name to show for a URI. For content URIs it asks the resolver for the DISPLAY_NAME
     * column; if that fails or yields nothing, it uses the text after the last slash of the URI
     * path. It returns null only when both give nothing, for example a content query with no
     * result and a URI with no path.
     */
    public static String getFileNameFromUri(Context context, Uri uri) {
        String displayName = null;

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {OpenableColumns.DISPLAY_NAME};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Throws when the provider lacks the column; the catch below swallows that,
                    // and the path-based fallback runs instead.
                    int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                    displayName = cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                // 무시하고 아래에서 경로로 이름을 구함
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // 만약 위에서 파일 이름을 찾지 못했다면, Uri의 경로에서 파일 이름을 추출
        if (displayName == null) {
            // For example, the path "/storage/Music/a.mp3" gives "a.mp3", and a path with no slash
            // is used whole.
            String path = uri.getPath();
            if (path != null) {
                int cut = path.lastIndexOf('/');
                if (cut != -1) {
                    displayName = path.substring(cut + 1);
                } else {
                    displayName = path;
                }
            }
        }

        return displayName;
    }

    /**
     * Despite its name, this returns a file name, not a path. It gives the DISPLAY_NAME of a
     * content URI, the last path component of a file URI, and "Unknown" for any other scheme or
     * when no name column or row is found.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        String fileName = "Unknown";

        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    fileName = cursor.getString(nameIndex);
                }
                cursor.close();
            }
        } else if ("file".equals(uri.getScheme())) {
            fileName = new File(uri.getPath()).getName();
        }

        return fileName;
    }

    // 이퀄라이저 초기화 메서드
    private void initializeEqualizer(int audioSessionId) {

        // Called by playMusic for every new MediaPlayer, because the Equalizer is bound to that
        // player's audio session id. It also rebuilds one label and one slider per band inside
        // equalizerContainer.
        Logger.d(LOG_TAG1,LOG_TAG2,"initializeEqualizer()" );
        // The previous track's Equalizer belongs to a released session, so it is released before a
        // new one is created with priority 0 on the new session.
        if (equalizer != null) {    // 기존 Equalizer 해제
            equalizer.release();
        }
        // Equalizer 생성 & 초기화
        equalizer = new Equalizer(0, audioSessionId);
        equalizer.setEnabled(true);

        // Without clearing, every track change would append another full set of band sliders under
        // the old ones.
        equalizerContainer.removeAllViews(); // 기존 이퀄라이저 UI 제거


        short numberOfBands = equalizer.getNumberOfBands(); // numberOfBands 은 이퀄라이저 조정을 위한 주파수 대역 갯수
        // Band levels are in millibels, and the range's lower bound is usually negative, while a
        // SeekBar only counts up from 0, so every level is shifted by minEq.
        final short minEq = equalizer.getBandLevelRange()[0];
        short maxEq = equalizer.getBandLevelRange()[1];

        for (short band = 0; band < numberOfBands; band++) {
            // A final copy of the loop counter so that the anonymous listener below can capture
            // which band it controls.
            final short queueIndex = band;

            TextView freqTextView = new TextView(this);
            // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz; integer division
            // drops the fraction, so 60000 mHz is shown as "60 Hz".
            freqTextView.setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
            freqTextView.setGravity(Gravity.START);
            freqTextView.setTextSize(13);
            freqTextView.setTextColor(Color.BLACK);
            freqTextView.setTypeface(ResourcesCompat.getFont(this, R.font.app_main_font_01));
            freqTextView.setPadding(50, freqTextView.getPaddingTop(), freqTextView.getPaddingRight(), freqTextView.getPaddingBottom());
            equalizerContainer.addView(freqTextView);

            SeekBar seekBar;
            seekBar = new SeekBar(this);
            seekBar.setMax(maxEq - minEq); // 범위를 0부터 시작하도록 설정
            // For example, with a range of -1500..1500 the slider max is 3000, and a current level
            // of 0 starts the thumb at 1500; moving it to 2000 sets the band to 2000 + (-1500) =
            // 500 mB.
            seekBar.setProgress(equalizer.getBandLevel(band) - minEq); // 초기값 설정
            
            // 작은 크기의 커스텀 seekbar 스타일 적용
            seekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.custom_seekbar_progress_small));
            seekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.custom_seekbar_thumb_small));
            seekBar.setPadding(0, 0, 0, 0);
            seekBar.setMinimumHeight(0);
            
            // API 29 이상에서 최대 높이 설정
            if (Build.VERSION.SDK_INT >= 29) {
                // SeekBar.setMaxHeight exists only from API 29, so older devices keep the
                // drawable's own height.
                seekBar.setMaxHeight(dpToPx(7));
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The initial setProgress above is not from the user, so it does not write
                    // back to the equalizer; only drags change band levels.
                    if (fromUser) {
                        equalizer.setBandLevel(queueIndex, (short) (progress + minEq)); // 범위를 다시 원래대로 조정
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 3, 0, 3); // 간격을 좁게 설정
            seekBar.setLayoutParams(params);

            equalizerContainer.addView(seekBar);
        }
    }

    // 같은 폴더의 음악 파일 목록 초기화
    private void initializeMusicList(String filePathFromIntent) {
        // Only the FILE_PATH extra is used, not the data URI, so a launch by content URI alone
        // leaves musicFiles null and currentIndex at -1.
        if (filePathFromIntent != null) {
            File fileFromIntent = new File(filePathFromIntent);
            File parentDir = fileFromIntent.getParentFile();

            if (parentDir != null && parentDir.isDirectory()) {
                // The extension match is case-sensitive, so a file such as "SONG.MP3" is neither
                // listed nor found by indexOf below.
                musicFiles = parentDir.list((dir, name) -> name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".m4a"));

                if (musicFiles != null) {
                    Arrays.sort(musicFiles, String.CASE_INSENSITIVE_ORDER);
                    // Sorting before the lookup means currentIndex counts positions in the sorted
                    // order that next and previous walk through.
                    currentIndex = Arrays.asList(musicFiles).indexOf(fileFromIntent.getName());
                }
            }
        }
    }

    // 밴드 그래프를 위한 visualizer 설정
    private void initializeVisualizer(int audioSessionId) {
        // Feeds FFT frames of the given audio session to both the band graph and the waveform
        // view. It is created per track by playMusic after the session id check.
        Logger.d(LOG_TAG1,LOG_TAG2,"initializeVisualizer()" );

        visualizer = new Visualizer(audioSessionId);
        // Index 1 of the range is the largest capture size the device allows, giving the most FFT
        // bins per frame.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]); // 큰 캡처 크기 설정

        // The flags passed with the listener turn waveform capture off and FFT capture on, at the
        // maximum rate the platform allows, so only onFftDataCapture receives data.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                // 파형 데이터는 사용하지 않음
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                // 실시간 FFT 데이터 캡처 - bandGraphView와 musicVisualizerView 업데이트
                bandGraphView.updateVisualizer(fft);
                musicVisualizerView.updateVisualizer(fft);
            }
        }, Visualizer.getMaxCaptureRate(), false, true);

        visualizer.setEnabled(true); // Visualizer 활성화
    }

    /**
     * Records the position at pause time so resumeMusic can seek back to it; nothing happens if
     * the player is missing or already stopped.
     */
    private void pauseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPaused = true;
            pausePosition = mediaPlayer.getCurrentPosition();
        }
    }

    /**
     * Releases playback, effects and the banner when the PiP window goes away while the activity
     * stops. mediaPlayer is set to null, so onResume and the pause logic skip it afterwards.
     */
    private void onPipClosed() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPipClosed()");

        // 1. 오디오 자원 해제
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

        // 2. SeekBar 갱신 정지
        isUpdatingSeekBar = false;

        // 3. 광고 자원 해제
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
    }

    /**
     * Keeps only the top visualizer area visible so the small PiP window shows the waveform, then
     * resizes that area to fill the window.
     */
    private void onPipEntered() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPipEntered()");

        // PIP 모드에서는 이미지(밴드 그래프)만 보여야 하므로 불필요한 컨트롤러 등을 숨깁니다.
        topImageLayout.setVisibility(View.VISIBLE);
        controlPanelLayout.setVisibility(View.GONE);
        equalizerContainer.setVisibility(View.GONE);
        adContainerView.setVisibility(View.GONE);

        // The band graph is hidden in PiP, so updateBandGraphContainer's PiP layout is not applied
        // here.
        bandGraphContainer.setVisibility(View.GONE);

        // PIP 모드용 크기 및 여백 설정
        updateTopImageLayoutForPip(true);
    }

    /**
     * Reverses onPipEntered when the PiP window is expanded back to full screen, restoring the
     * controls, equalizer, ad area and normal visualizer size.
     */
    private void onPipExpanded() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPipExpanded()");

        // 다시 확장되면 컨트롤, 이퀄라이저 등을 원래대로 보여줍니다.
        topImageLayout.setVisibility(View.VISIBLE);
        controlPanelLayout.setVisibility(View.VISIBLE);
        equalizerContainer.setVisibility(View.VISIBLE);
        adContainerView.setVisibility(View.VISIBLE);
        
        // PIP에서 확장되면 원래 크기로 복원
        updateTopImageLayoutForPip(false);
    }

    /**
     * Starts a new track from scratch: it clears the visualizers, releases any old player, prefers
     * an existing local file over the URI, prepares and starts synchronously, then rebinds seek
     * polling, Equalizer, Visualizer and the completion listener to the new session. Failures are
     * logged and reported with a toast instead of being thrown.
     */
    private void playMusic(String filePath, Uri uri) {
        Logger.d(LOG_TAG1, LOG_TAG2, "playMusic() - filePath:" + filePath);

        // 1. 기존 리소스 정리
        if (musicVisualizerView != null) {
            musicVisualizerView.reset(); // 파형 및 그리드 배경 초기화
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "playMusic() - dataUri:" + uri);

        if (bandGraphView != null) {
            // Passing null clears the band graph so frames from the previous track do not stay
            // drawn while the new one loads.
            bandGraphView.updateVisualizer(null);
        }
        repeatPlayCount = 0;

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            // For a content launch, filePath holds only a display name, so this existence check
            // normally fails unless a file by that relative name exists, and the URI is opened
            // through the resolver instead.
            if (filePath != null && !filePath.isEmpty() && new File(filePath).exists()) {
                mediaPlayer.setDataSource(filePath);
            } else if (uri != null) {
                mediaPlayer.setDataSource(this, uri);
            } else {
                // 둘 다 없으면 여기서 메시지 출력 후 종료
                Logger.e(LOG_TAG1, LOG_TAG2, "\uc74c\uc545 \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. filePath:" + filePath + " uri:" + uri);
                Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
                // Returns with the new, still unprepared player in mediaPlayer, so later calls
                // must not expect it to be playing.
                return;
            }
            // prepare blocks until the file can be decoded, so getDuration and the session id read
            // just below are valid.
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPaused = false;

            // SeekBar 설정 및 업데이트 시작
            seekBar.setMax(mediaPlayer.getDuration());
            startSeekBarUpdate();

            // 이퀄라이저 초기화
            initializeEqualizer(mediaPlayer.getAudioSessionId());

            // Visualizer 초기화
            int sessionId = mediaPlayer.getAudioSessionId();
            // The Visualizer is only created when the player reports a usable session id; the
            // Equalizer above does not check this.
            if (sessionId != AudioEffect.ERROR) {
                initializeVisualizer(sessionId);
            }

            // 음악 완료 시 다음 곡 재생
            mediaPlayer.setOnCompletionListener(mp -> {
                // Repeat mode is read at the moment each track ends, so toggling the checkbox
                // mid-track takes effect at the end of that track.
                if(repeatCheckBox.isChecked()) {
                    // The count is reset per track, so a track plays once and then replays 10
                    // times, 11 plays in all, before the else branch advances or stops.
                    if (repeatPlayCount < 10) {
                        repeatPlayCount++;
                        mediaPlayer.seekTo(0); // 음악 처음부터 재생
                        mediaPlayer.start();
                    } else {
                        // 반복 횟수 초과 시 다음 곡 재생 등 처리
                        if (musicFiles != null && currentIndex >= 0 && currentIndex < musicFiles.length - 1) {
                            currentIndex++;
                            File currentDir = null;
                            // The folder is always taken from the FILE_PATH extra, not from the
                            // track that just ended, which works because every entry of musicFiles
                            // came from that same folder.
                            String currentFilePath = getIntent().getStringExtra("FILE_PATH");
                            if (currentFilePath != null) {
                                File file = new File(currentFilePath);
                                File dir = file.getParentFile();
                                if (dir != null) {
                                    currentDir = dir;
                                }
                            }
                            String dirToReplay = (currentDir != null) ? currentDir.getAbsolutePath() : null;
                            if (dirToReplay != null) {
                                String nextFilePath = dirToReplay + File.separator + musicFiles[currentIndex];
                                Uri nextUri = Uri.fromFile(new File(nextFilePath));
                                // This recursive playMusic call releases the player that just
                                // finished and installs a new completion listener on its
                                // replacement.
                                playMusic(nextFilePath, nextUri);
                                fileNameTextView.setText(musicFiles[currentIndex]);
                                fileNameTextViewForPIP.setText(musicFiles[currentIndex]);
                            } else {
                                // 경로가 없으면 모든 관련 효과 및 시각화 기능 종료
                                if (visualizer != null) {
                                    visualizer.setEnabled(false);
                                    visualizer.release();
                                    visualizer = null;
                                }
                                if (bandGraphView != null) {
                                    bandGraphView.updateVisualizer(null);
                                }
                            }
                        } else {
                            // 재생 종료 시 모든 관련 효과 및 시각화 기능 종료
                            if (visualizer != null) {
                                // At the end of the list the Visualizer is released and nulled,
                                // and the band graph is cleared so it does not freeze on the last
                                // frame.
                                visualizer.setEnabled(false);
                                visualizer.release();
                                visualizer = null;
                            }
                            if (bandGraphView != null) {
                                bandGraphView.updateVisualizer(null);
                            }
                        }
                    }
                } else {
                    // Without repeat, the next file in sorted order plays right away, using the
                    // same path rebuild as the repeat branch.
                    if (musicFiles != null && currentIndex >= 0 && currentIndex < musicFiles.length - 1) {
                        currentIndex++;
                        File currentDir = null;
                        String currentFilePath = getIntent().getStringExtra("FILE_PATH");
                        if (currentFilePath != null) {
                            File file = new File(currentFilePath);
                            File dir = file.getParentFile();
                            if (dir != null) {
                                currentDir = dir;
                            }
                        }
                        String dirToReplay = (currentDir != null) ? currentDir.getAbsolutePath() : null;
                        if (dirToReplay != null) {
                            String nextFilePath = dirToReplay + File.separator + musicFiles[currentIndex];
                            Uri nextUri = Uri.fromFile(new File(nextFilePath));
                            playMusic(nextFilePath, nextUri);
                            fileNameTextView.setText(musicFiles[currentIndex]);
                            fileNameTextViewForPIP.setText(musicFiles[currentIndex]);
                        } else {
                            // 경로가 없으면 모든 관련 효과 및 시각화 기능 종료
                            if (visualizer != null) {
                                visualizer.setEnabled(false);
                                visualizer.release();
                                visualizer = null;
                            }
                            if (bandGraphView != null) {
                                bandGraphView.updateVisualizer(null);
                            }
                        }
                    } else {
                        // 재생 종료 시 모든 관련 효과 및 시각화 기능 종료
                        if (visualizer != null) {
                            visualizer.setEnabled(false);
                            visualizer.release();
                            visualizer = null;
                        }
                        if (bandGraphView != null) {
                            bandGraphView.updateVisualizer(null);
                        }
                    }
                }
            });

        } catch (IllegalArgumentException e) {
            // Thrown by setDataSource for a malformed path or URI.
            Logger.e(LOG_TAG1, LOG_TAG2, "\uc798\ubabb\ub41c filePath \ub610\ub294 Uri \ud615\uc2dd: " + e);
            Toast.makeText(this, getString(R.string.text_error), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // Covers unreadable or missing files that reach setDataSource or prepare.
            Logger.e(LOG_TAG1, LOG_TAG2, "MediaPlayer \ucd08\uae30\ud654 \uc624\ub958: " + e);
            Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Catches all other failures, such as IllegalStateException or effect creation errors,
            // and shows the exception message in the toast.
            Logger.e(LOG_TAG1, LOG_TAG2, "\uc608\uc0c1\uce58 \ubabb\ud55c \uc624\ub958: " + e);
            Toast.makeText(this, getString(R.string.text_error) + " : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves one entry forward in musicFiles and plays it, updating both title views. It shows a
     * toast when there is no list, the index is unknown, or the current entry is last: with 3
     * files, index 2 cannot advance.
     */
    private void playNext() {
        if (musicFiles != null && currentIndex >= 0 && currentIndex < musicFiles.length - 1) {
            currentIndex++;
            File currentDir = null;

            // Without a FILE_PATH extra there is no folder to rebuild the path from, which leads
            // to the directory-not-found toast below.
            String filePath = getIntent().getStringExtra("FILE_PATH");
            if (filePath != null) {
                File file = new File(filePath);
                File dir = file.getParentFile();
                if (dir != null) {
                    currentDir = dir;
                }
            }

            String dirToReplay = (currentDir != null) ? currentDir.getAbsolutePath() : null;

            if (dirToReplay != null) {
                String nextFilePath = dirToReplay + File.separator + musicFiles[currentIndex];
                Uri nextUri = Uri.fromFile(new File(nextFilePath));
                if(musicVisualizerView != null) {
                    musicVisualizerView.reset();
                }
                playMusic(nextFilePath, nextUri);
                fileNameTextView.setText(musicFiles[currentIndex]);
                fileNameTextViewForPIP.setText(musicFiles[currentIndex]);
            } else {
                Toast.makeText(this, getString(R.string.text_dir_not_found), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.text_no_music), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirror of playNext: steps back one entry while currentIndex is above 0, so index 0 and the
     * unknown index -1 both end in the no-music toast.
     */
    private void playPrevious() {
        if (musicFiles != null && currentIndex > 0) {
            currentIndex--;
            File currentDir = null;

            String filePath = getIntent().getStringExtra("FILE_PATH");
            if (filePath != null) {
                File file = new File(filePath);
                File dir = file.getParentFile();
                if (dir != null) {
                    currentDir = dir;
                }
            }

            String dirToReplay = (currentDir != null) ? currentDir.getAbsolutePath() : null;

            if (dirToReplay != null) {
                String prevFilePath = dirToReplay + File.separator + musicFiles[currentIndex];
                Uri prevUri = Uri.fromFile(new File(prevFilePath));
                if(musicVisualizerView != null) {
                    musicVisualizerView.reset();
                }
                playMusic(prevFilePath, prevUri);
                fileNameTextView.setText(musicFiles[currentIndex]);
                fileNameTextViewForPIP.setText(musicFiles[currentIndex]);
            } else {
                Toast.makeText(this, getString(R.string.text_dir_not_found), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.text_no_music), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only acts after pauseMusic; seeking to pausePosition first returns playback to where the
     * user paused it.
     */
    private void resumeMusic() {
        if (mediaPlayer != null && isPaused) {
            mediaPlayer.seekTo(pausePosition);
            mediaPlayer.start();
            isPaused = false;
        }
    }

    /**
     * Lets the user scrub the track; the seek bar's units are milliseconds, matching seekTo.
     */
    private void setupSeekBarListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores programmatic changes, so the 500 ms poller writing the current position
                // does not cause a seek back to that same position.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    /**
     * Binds volumeSeekBar to the music stream's system volume and sets the speaker icon to muted
     * at 0 or on otherwise. It needs speaker and volumeSeekBar to be looked up first.
     */
    private void setupVolumeControl(){
        Logger.d(LOG_TAG1,LOG_TAG2,"setupVolumeControl()");

        // AudioManager 초기화
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // 현재 음량에 맞게 스피커 아이콘 설정
        if(currentVolume == 0) {
            speaker.setImageResource(R.drawable.ic_volume_off_24px);
        } else {
            speaker.setImageResource(R.drawable.ic_volume_up_24px);
        }

        // The slider works in the stream's own volume steps, from 0 to the device's maximum, not
        // in percent.
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);

        // Looks up the same view id as the speaker field, so the listener updates the same icon.
        ImageView speaker2 = findViewById(R.id.speaker);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Flag 0 changes the system volume without showing the system volume panel or
                    // playing a sound.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0 );

                    if (progress == 0) {
                        speaker2.setImageResource(R.drawable.ic_volume_off_24px);
                    } else {
                        speaker2.setImageResource(R.drawable.ic_volume_up_24px);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    /**
     * Sends the current track to another app through the system chooser. It uses the list entry
     * when currentIndex is valid, otherwise the FILE_PATH extra itself, and stops with a toast
     * when no existing file can be found.
     */
    private void shareCurrentMusic() {
        String filePath = null;

        // 1. 만약 musicFiles가 있다면, 그 파일만 공유
        if (musicFiles != null && currentIndex >= 0 && currentIndex < musicFiles.length) {
            // The folder again comes from FILE_PATH, the same rule that next, previous and
            // auto-advance use, so the share matches what is playing.
            File currentDir = null;
            if (currentIndex >= 0) {
                String currentFilePath = getIntent().getStringExtra("FILE_PATH");
                if (currentFilePath != null) {
                    File file = new File(currentFilePath);
                    File dir = file.getParentFile();
                    if (dir != null) {
                        currentDir = dir;
                    }
                }
            }
            String dirToShare = (currentDir != null) ? currentDir.getAbsolutePath() : null;
            if (dirToShare != null) {
                filePath = dirToShare + File.separator + musicFiles[currentIndex];
            } else {
                Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Intent로 전달된 경로 사용
            filePath = getIntent().getStringExtra("FILE_PATH");
        }

        // Reached when neither a list entry nor a FILE_PATH extra is available, as in a launch by
        // content URI alone.
        if (filePath == null) {
            Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
            return;
        }

        File fileToShare = new File(filePath);
        // FileProvider builds a URI from the path, which does not prove the file exists, so
        // existence is checked first to give a clear message.
        if (!fileToShare.exists()) {
            Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
            return;
        }
        // FileProvider를 통해 Uri 생성
        Uri fileUri = FileProvider.getUriForFile(
                this,
                getPackageName() + ".fileprovider",
                fileToShare
        );
        // 공유 인텐트 생성
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // A wildcard audio type lets any app that accepts audio appear in the chooser.
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // Without this grant, the receiving app could not open the content URI produced by
        // FileProvider.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String fileName = fileToShare.getName();
        startActivity(Intent.createChooser(shareIntent, getString(R.string.text_send) + " " + fileName));
    }

    /**
     * Starts a loop on the handler that copies the player position into the seek bar every 500 ms.
     * Each call posts another Runnable that reposts itself.
     */
    private void startSeekBarUpdate() {
        isUpdatingSeekBar = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && isUpdatingSeekBar) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
                // Rescheduling happens even when the player is null or the flag is false, so the
                // loop only writes progress while both allow it.
                handler.postDelayed(this, 500);
            }
        });
    }

    /**
     * Switches the band graph box between a compact PiP form, with small margins, a 100 dp graph
     * and a visible centered file name, and its normal 120 dp framed form, then requests a new
     * layout pass.
     */
    private void updateBandGraphContainer(boolean isPip) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateBandGraphContainer() - isPipMode:" + isPip);

        // These casts require the box's parent to use margin layout params and the graph and PiP
        // title to sit in a RelativeLayout, otherwise a ClassCastException is thrown.
        ViewGroup.MarginLayoutParams containerParams =
                (ViewGroup.MarginLayoutParams) bandGraphContainer.getLayoutParams();
        RelativeLayout.LayoutParams graphParams =
                (RelativeLayout.LayoutParams) bandGraphView.getLayoutParams();
        RelativeLayout.LayoutParams fileParams =
                (RelativeLayout.LayoutParams) fileNameTextViewForPIP.getLayoutParams();

        if (isPip) {
            Logger.d(LOG_TAG1, LOG_TAG2, "updateBandGraphContainer() - PIP \ubaa8\ub4dc \uc9c4\uc785");

            // --- PIP 모드 ---
            containerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 높이를 내용물에 맞게 조절
            containerParams.setMarginStart(dpToPx(3));
            containerParams.topMargin = dpToPx(3);
            containerParams.setMarginEnd(dpToPx(3));
            // 적절한 패딩 추가
            bandGraphContainer.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));

            // PIP 모드에서도 너비는 꽉 차게 가져가되, 높이는 고정값으로 설정
            graphParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            graphParams.height = dpToPx(100);
            graphParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // 파일 이름 텍스트 뷰도 중앙 배치
            fileParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            fileParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            fileParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // No background in PiP, so the small window shows only the graph and file name.
            bandGraphContainer.setBackground(null);
            fileNameTextViewForPIP.setVisibility(View.VISIBLE);

        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "updateBandGraphContainer() - PIP \ubaa8\ub4dc \ud574\uc81c");

            // --- 해제 모드 ---
            containerParams.height = dpToPx(120);
            // The normal-mode values restore the sizes used outside PiP, since the PiP branch
            // overwrote them on the same params objects.
            containerParams.setMarginStart(dpToPx(10));
            containerParams.topMargin = dpToPx(10);
            containerParams.setMarginEnd(dpToPx(10));
            bandGraphContainer.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));

            graphParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            graphParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            graphParams.removeRule(RelativeLayout.CENTER_IN_PARENT);

            bandGraphContainer.setBackgroundResource(R.drawable.band_graph_background);
            fileNameTextViewForPIP.setVisibility(View.GONE);
        }

        // 변경된 파라미터 적용
        bandGraphContainer.setLayoutParams(containerParams);
        // The modified params are set back on the views so the changes are applied, not only
        // stored.
        bandGraphView.setLayoutParams(graphParams);
        fileNameTextViewForPIP.setLayoutParams(fileParams);

        // 요청 시 레이아웃을 다시 그리도록 강제
        bandGraphContainer.requestLayout();
    }

    /**
     * Makes the top area fill the PiP window edge to edge, or restores its normal margins and the
     * 280 dp waveform height. It is called on PiP enter and expand.
     */
    private void updateTopImageLayoutForPip(boolean isPip) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateTopImageLayoutForPip() - isPipMode:" + isPip);

        // Skips the resize when the views have not been looked up yet, since both are needed
        // below.
        if (topImageLayout == null || musicVisualizerView == null)
            return;

        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) topImageLayout.getLayoutParams();
        
        // The cast requires musicVisualizerView's parent to be a FrameLayout, which is what makes
        // the gravity field below available.
        FrameLayout.LayoutParams visualizerParams =
                (FrameLayout.LayoutParams) musicVisualizerView.getLayoutParams();

        if (isPip) {
            // PIP 모드일 때는 가장자리에 닿도록 마진 제거
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.setMargins(0, 0, 0, 0);
            
            // 시각화 뷰도 컨테이너에 맞게 채움
            visualizerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            visualizerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            visualizerParams.gravity = Gravity.CENTER;
        } else {
            // 일반 모드일 때는 원래 크기 및 마진 복원
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            int margin = dpToPx(20);
            int topMargin = dpToPx(16);
            layoutParams.setMargins(margin, topMargin, margin, dpToPx(12));
            
            // 원래 파형 크기로 복원
            visualizerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // 280 dp is the normal waveform height, and the PiP branch overwrites it with
            // WRAP_CONTENT.
            visualizerParams.height = dpToPx(280);
            visualizerParams.gravity = Gravity.NO_GRAVITY;
        }

        topImageLayout.setLayoutParams(layoutParams);
        musicVisualizerView.setLayoutParams(visualizerParams);

        // 레이아웃 변경을 즉시 적용
        topImageLayout.requestLayout();
    }

    /**
     * Order matters here: the intent is resolved first and the activity finishes if nothing is
     * playable; views are then looked up before listeners use them, and musicVisualizerView is
     * found before playMusic, whose visualizer callback draws into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);

        // 엣지 투 엣지 기본 활성화 (시스템 바 영역까지 확장)
        try {
            // Wrapped in try so a failure in edge-to-edge setup only logs, and the player still
            // opens.
            EdgeToEdge.enable(this);
            
            // 디버깅용 로그 (현재 적용된 패딩 확인)
            View rootView = findViewById(R.id.root_view);
            Logger.d(LOG_TAG1, LOG_TAG2, "Root View Padding: Top=" + rootView.getPaddingTop() + ", Bottom=" + rootView.getPaddingBottom());

            // 시스템 바 영역만큼 패딩 적용
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                // Pads the root view by the system bar sizes so the content is not drawn under the
                // status or navigation bars.
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
            
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "EdgeToEdge - e :" + e.toString());
        }

        // 액션바 설정
        ActionBar actionBar = getSupportActionBar();
        // Replaces the default title with a custom view that uses FontFitTextView for the title
        // text.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.actionbar_custom_title_for_activity, null);
            FontFitTextView titleText = customView.findViewById(R.id.acionbar_title);
            titleText.setText(R.string.title_music_player);
            actionBar.setCustomView(customView);
        }

        // 액션바 높이 적용
        if(getSupportActionBar() != null) {
            // A view holds one insets listener, so this replaces the one set above. The height is
            // read during onCreate and added to the top padding each time insets are applied.
            int actionBarHeight = getSupportActionBar().getHeight();
            View rootView = findViewById(R.id.root_view);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top + actionBarHeight, systemBars.right, systemBars.bottom);
                return insets;
            });
        }

        // 인텐트에서 파일 정보 가져오기
        String filePath = null;
        // Two sources are read: the data URI, from a view intent, and the FILE_PATH extra,
        // presumably from this app; either one is enough to continue.
        Uri uri = getIntent().getData();
        String filePathFromIntent = getIntent().getStringExtra("FILE_PATH");

        // A file URI yields a real path. A content URI yields only a display name, as
        // getRealPathFromUri returns, which playMusic later treats as a path that usually does not
        // exist, so it falls back to the URI.
        if (uri != null) {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                filePath = uri.getPath();
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                filePath = getRealPathFromUri(this, uri);
            }
        }
        // The extra is used only when the URI gave nothing, for example when there was no URI or
        // it had another scheme.
        if (filePath == null) {
            filePath = filePathFromIntent;
        }

        // With neither a path nor a URI there is nothing to play, so the activity closes before
        // any view is touched.
        if (filePath == null && uri == null) {
            Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // UI 컴포넌트 초기화
        fileNameTextView = findViewById(R.id.fileNameTextView);
        fileNameTextViewForPIP = findViewById(R.id.fileNameTextViewForPIP);
        seekBar = findViewById(R.id.seekBar);
        volumeSeekBar = findViewById(R.id.volumeSeekBar);
        equalizerContainer = findViewById(R.id.equalizerContainer);

        // PIP 모드 관련 초기화 및 설정
        topImageLayout = findViewById(R.id.topImageLayout);
        controlPanelLayout = findViewById(R.id.controlPanelLayout);
        bandGraphContainer = findViewById(R.id.bandGraphContainer);

        // 밴드 그래프 뷰
        bandGraphView = findViewById(R.id.bandGraphView);

        repeatCheckBox = findViewById(R.id.repeatCheckBox);
        speaker = findViewById(R.id.speaker);

        playButton = findViewById(R.id.playButton);
        pauseButton = findViewById(R.id.pauseButton);
        closeButton = findViewById(R.id.closeButton);
        btnShare = findViewById(R.id.btnShare);
        pipButton = findViewById(R.id.pipButton);

        // A path gives its last component, for example "/Music/a.mp3" gives "a.mp3"; with only a
        // URI the name is resolved from it, which may be null if nothing is found.
        String fileName = filePath != null ? new File(filePath).getName() : uri != null ? getFileNameFromUri(getApplicationContext(), uri) : "Unknown";
        fileNameTextView.setText(fileName);
        fileNameTextViewForPIP.setText(fileName);

        // PIP 버튼 클릭
        pipButton.setOnClickListener(v -> {
            // Computes the same clamped aspect ratio as enterPipMode, so a button press and
            // leaving the app give PiP windows of the same shape.
            Logger.d(LOG_TAG1, LOG_TAG2, "pipButton onClick() width:" + topImageLayout.getWidth() + ", height:" + topImageLayout.getHeight());
            Rational aspectRatio;
            int width = topImageLayout.getWidth();
            int height = topImageLayout.getHeight();

            if (width > 0 && height > 0) {
                float ratio = (float) width / height;
                float clampedRatio = Math.max(0.42f, Math.min(ratio, 2.39f));
                int numerator = (int) (clampedRatio * 100);
                aspectRatio = new Rational(numerator, 100);
            } else {
                aspectRatio = new Rational(16, 9);
            }

            PictureInPictureParams params = new PictureInPictureParams.Builder()
                    .setAspectRatio(aspectRatio)
                    .build();
            enterPictureInPictureMode(params);
        });

        // 재생 버튼 리스너
        final String finalFilePath = filePath;
        // When not paused, this calls playMusic, so pressing play during playback or after the
        // track ended starts it again from the beginning.
        playButton.setOnClickListener(v -> {
            if (isPaused) {
                resumeMusic();
            } else {
                playMusic(finalFilePath, uri);
            }
        });

        // 일시정지 버튼 리스너
        pauseButton.setOnClickListener(v -> pauseMusic());
        // 공유 버튼 리스너
        btnShare.setOnClickListener(v ->  shareCurrentMusic());
        // 종료 버튼 리스너
        closeButton.setOnClickListener(v -> finish());

        // 다음, 이전 버튼 리스너
        nextButton = findViewById(R.id.nextButton);
        prevButton = findViewById(R.id.prevButton);
        // Must run before next or previous can be pressed, since both read musicFiles and
        // currentIndex set here.
        initializeMusicList(filePathFromIntent);
        nextButton.setOnClickListener(v -> playNext());
        prevButton.setOnClickListener(v -> playPrevious());

        // 음악 파형 뷰
        musicVisualizerView = findViewById(R.id.musicVisualizerView);

        // 볼륨 컨트롤 설정
        setupVolumeControl();
        // SeekBar 리스너 설정
        setupSeekBarListener();
        // 음악 재생 시작
        playMusic(filePath, uri);

        // ===============[ 광고 ]===============
        // 반드시 getInstance 로 받음
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        // These consent-state calls only log values; the ad banner itself is requested in onStart.
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(getApplicationContext()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());

    }

    /**
     * Releases the player, effects and banner when the activity is destroyed; the release calls
     * mirror onPipClosed.
     */
    @Override
    protected void onDestroy() {
        Logger.d(LOG_TAG1,LOG_TAG2,"onDestroy()" );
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
        // Stops seek-bar writes; the polling Runnable keeps its reschedule as described in
        // startSeekBarUpdate.
        isUpdatingSeekBar = false;

        // 광고 자원 해제
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
    }


    /**
     * The action bar's up arrow closes the player instead of navigating to a parent activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;  // 이벤트가 처리되었음을 나타냅니다.
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pausing the activity pauses audio except in PiP, where music keeps playing in the small
     * window.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(LOG_TAG1,LOG_TAG2,"onPause()" );
        // Entering PiP also triggers onPause, so returning here keeps playback and the banner
        // running.
        if (isInPictureInPictureMode()) {
            Logger.d(LOG_TAG1,LOG_TAG2,"onPause() here1" );
            return;
        }
        // 오디오 재생 중지
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Remembers that audio was playing so onResume restarts it; a track already paused by
            // the user stays paused.
            mediaPlayer.pause();
            wasPlayingBeforePause = true;
        } else {
            wasPlayingBeforePause = false;
        }
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
    }


    /**
     * A stop while in PiP, or right after leaving it, means the PiP window was dismissed, so
     * playback and effects are released then.
     */
    @Override
    protected void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();

        Logger.d(LOG_TAG1, LOG_TAG2, "onStop() - isInPictureInPictureMode():" + isInPictureInPictureMode());
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop() - isFinishing():" + isFinishing());
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop() - isInPipMode:" + isInPipMode);

        // PIP 모드인 경우 자원 해제
        if (isInPictureInPictureMode()) {
            Logger.d(LOG_TAG1,LOG_TAG2,"onStop() here1" );
            onPipClosed();
        }
        // onPipClosed has run already in this case, so this return keeps the isInPipMode branch
        // from running a second release.
        if (isInPictureInPictureMode()) {
            Logger.d(LOG_TAG1,LOG_TAG2,"onStop() here2" );
            return;
        }
        // PIP 모드였던 경우 자원 해제
        if(isInPipMode){
            // Covers a stop after the framework already reports PiP as off; isInPipMode still
            // holds the last PiP state.
            Logger.d(LOG_TAG1,LOG_TAG2,"onStop() in PiP mode - releasing resources");
            onPipClosed();
        }
    }

    /**
     * Logs the screen view each time the activity comes to the foreground, then restarts audio
     * that onPause stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1,LOG_TAG2,"onResume");
        FirebaseAnalyticsManager.getInstance(this).logScreenView("FILE_MusicPlayerActivity", "FILE_MusicPlayerActivity");

        // 오디오 재생 재개 (이전 상태 체크)
        if (mediaPlayer != null && wasPlayingBeforePause) {
            // Resumes from where the player stopped, since MediaPlayer.pause keeps the position;
            // after onPipClosed the player is null and nothing restarts.
            mediaPlayer.start();
        }
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }

    }


    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        Logger.d(LOG_TAG1, LOG_TAG2, "onPictureInPictureModeChanged() - isInPip:" + isInPictureInPictureMode);
        // Recorded before the layout switch so onStop can tell, after the fact, that the activity
        // was in PiP.
        this.isInPipMode = isInPictureInPictureMode;

        if (isInPictureInPictureMode) {
            onPipEntered();
        } else {
            onPipExpanded();
        }
    }

    /**
     * Called when the user leaves the activity, for example by pressing home; this switches to PiP
     * only while music is playing, so a paused player just goes to the background.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // 음악 재생 중일 때도 PIP 모드 자동 진입 지원
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            enterPipMode();
        }
    }

    /**
     * The ad container is looked up here, not in onCreate, and the banner is requested after
     * layout through post so the container has its final size.
     */
    @Override
    protected void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();

        adContainerView = findViewById(R.id.ad_view_container);
        // 레이아웃 준비 후 배너 표시
        adContainerView.post(() -> {
            // The banner manager is created once and reused across later onStart calls; the ad is
            // shown again on each start only if consent allows it.
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(
                        MusicPlayerActivity.this,
                        adContainerView,
                        "ca-app-pub-0000000000000000/0000000000"
                );
            }
            // Runs on every start, including returns from the background, so the banner appears
            // again once ads are allowed.
            bannerAdManager.showBannerIfAllowed();
        });
    }

}
