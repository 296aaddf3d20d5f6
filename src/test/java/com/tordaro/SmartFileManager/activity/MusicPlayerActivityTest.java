/*
 * Writes two short WAV files into Music, opens the first through the explorer, and checks
 * autoplay, pause, and that next plays the second file. wav() writes a 44-byte RIFF header
 * followed by PCM samples. It also tells ShadowMediaPlayer the file lasts 500 ms, since that is
 * what the player reports.
 */
package com.tordaro.SmartFileManager.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.ShellHost;
import com.tordaro.SmartFileManager.fragment.ExplorerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {
    /** Half a second of a 440 Hz tone, 8 kHz mono 16-bit PCM. */
    private static File wav(File dir, String name) throws Exception {
        // 8000 samples per second for half a second is 4000 samples.
        int rate = 8000, samples = rate / 2;
        // 44 header bytes plus 2 bytes per sample: 44 + 8000 bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 + 8000. The fmt fields are
        // chunk size 16, PCM format 1, 1 channel, 8000 Hz, byte rate 16000, block align 2, 16
        // bits.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        // Amplitude 8000 out of 32767 keeps the tone well inside the 16-bit range.
        for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        // Robolectric's MediaPlayer plays what it is told the file holds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        return file;
    }

    @Test
    public void playsTheFileThenTheNextInItsFolder() throws Exception {
        File dir = ExplorerHost.storageDir("Music");
        File first = wav(dir, "a.wav");
        wav(dir, "b.wav");
        MusicPlayerActivity activity = ExplorerHost.openFile(first);

        TextView title = activity.findViewById(R.id.fileNameTextView);
        View pause = activity.findViewById(R.id.pauseButton);
        View play = activity.findViewById(R.id.playButton);
        assertEquals("a.wav", title.getText().toString());
        // Playback starts by itself, shown by the pause button becoming visible.
        ShellHost.waitFor(() -> pause.getVisibility() == View.VISIBLE);

        pause.performClick();
        // Checked at once, without waiting, so pausing switches the buttons synchronously.
        assertEquals(View.VISIBLE, play.getVisibility());

        // The folder's list is read in the background; once it is there, next moves on.
        ShellHost.waitFor(() -> {
            // The click is repeated on each poll until the title shows b.wav.
            activity.findViewById(R.id.nextButton).performClick();
            return "b.wav".equals(title.getText().toString());
        });
        // The second file also starts playing on its own.
        ShellHost.waitFor(() -> pause.getVisibility() == View.VISIBLE);
    }
}
