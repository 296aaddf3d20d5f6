/*
 * Writes a subtitle sample to a temporary file in a chosen charset and converts it with
 * SubtitleConverter, using the extension it reports. The whole UTF-8 WebVTT output is then
 * compared. The tests cover SRT, SAMI in EUC-KR, frame-based SUB at a given frame rate, and
 * ASS/SSA dialogue lines.
 */
package com.tordaro.SmartFileManager.classes;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Each subtitle format the video player finds is turned into WebVTT (UTF-8). */
public class SubtitleConverterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The frame rate only matters for frame-based formats; the other tests pass 24.
     */
    private String convert(String name, String text, Charset charset, double fps) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), text.getBytes(charset));
        File vtt = SubtitleConverter.convertToVtt(file, SubtitleConverter.getSubtitleExtension(file), fps);
        return new String(Files.readAllBytes(vtt.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void srtTimesGetDotsAndCueNumbersAndTagsGo() throws Exception {
        assertEquals("WEBVTT\n\n00:00:01.500 --> 00:00:03.000\nHello, world\n\n00:01:00.000 --> 00:01:02.000\nBye\n",
                convert("movie.srt", "1\n00:00:01,500 --> 00:00:03,000\n<i>Hello, world</i>\n\n2\n"
                        + "00:01:00,000 --> 00:01:02,000\nBye\n", StandardCharsets.UTF_8, 24));
    }

    @Test
    public void smiSyncsBecomeCuesInTheFilesCharset() throws Exception {
        String smi = "<SAMI><BODY>\n<SYNC Start=1000><P Class=KRCC>\n안녕하세요 여러분\n<br>반갑습니다\n"
                + "<SYNC Start=3500><P Class=KRCC>다음 자막입니다\n<SYNC Start=5000><P Class=KRCC>&nbsp;\n</BODY></SAMI>\n";
        // Each SYNC ends where the next one starts, so the cues run from 1000 to 3500 ms and from
        // 3500 to 5000 ms. The last sync holds only &nbsp; and gives no cue, and <br> joins the
        // two lines with a space.
        assertEquals("WEBVTT\n\n00:00:01.000 --> 00:00:03.500\n안녕하세요 여러분 반갑습니다\n\n"
                        + "00:00:03.500 --> 00:00:05.000\n다음 자막입니다\n\n",
                convert("movie.smi", smi, Charset.forName("EUC-KR"), 24));
    }

    @Test
    public void subFramesBecomeTimesAtTheVideosFrameRate() throws Exception {
        // At 25 fps, frame 25 is 1 s and frame 75 is 3 s, and the | splits the text into two
        // lines.
        assertEquals("WEBVTT\n\n00:00:01.000 --> 00:00:03.000\nfirst\nsecond\n\n",
                convert("movie.sub", "{25}{75}first|second\n", StandardCharsets.UTF_8, 25));
    }

    @Test
    public void assAndSsaDialogueLinesBecomeCues() throws Exception {
        String ass = "[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: 0,0:00:02.50,0:00:04.00,Default,,0,0,0,,{\\b1}Hi, there\\Nnext\\hline\n";
        // The two-decimal time 0:00:02.50 gains a third digit and the {\b1} override tag is
        // dropped. \N becomes a line break and \h a space. The comma in "Hi, there" survives
        // because Text is the last field.
        String expected = "WEBVTT\n\n00:00:02.500 --> 00:00:04.000\nHi, there\nnext line\n\n";
        assertEquals(expected, convert("movie.ass", ass, StandardCharsets.UTF_8, 24));
        assertEquals(expected, convert("movie.ssa", ass, StandardCharsets.UTF_8, 24));
    }
}
