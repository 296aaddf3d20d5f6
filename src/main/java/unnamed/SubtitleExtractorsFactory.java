/*
 * Extractor factory that builds extractors for one container format, chosen by kind, each set up
 * with the given subtitle parser factory.
 */
package unnamed;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.mkv.MatroskaExtractor;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.TsExtractor;

public final class SubtitleExtractorsFactory implements ExtractorsFactory {
    public final int kind;
    public final SubtitleParser.Factory parserFactory;

    public SubtitleExtractorsFactory(SubtitleParser.Factory factory, int i) {
        this.kind = i;
        this.parserFactory = factory;
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final Extractor[] createExtractors() {
        int i = this.kind;
        SubtitleParser.Factory factory = this.parserFactory;
        // Kind 0 is fragmented MP4, 1 Matroska, 2 MP4, and any other value MPEG-TS, so kind 9 also
        // yields TS extractors.
        switch (i) {
            case 0:
                return FragmentedMp4Extractor.a(factory);
            case 1:
                return MatroskaExtractor.a(factory);
            case 2:
                return Mp4Extractor.c(factory);
            default:
                return TsExtractor.b(factory);
        }
    }
}
