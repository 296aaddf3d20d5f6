/*
 * Supplies HLS chunk extractors by handing every argument, in order and unchanged, to the static a
 * method of MediaParserHlsMediaChunkExtractor.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.common.Format;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.hls.HlsExtractorFactory;
import androidx.media3.exoplayer.hls.HlsMediaChunkExtractor;
import androidx.media3.exoplayer.hls.MediaParserHlsMediaChunkExtractor;
import androidx.media3.extractor.ExtractorInput;

import java.util.List;
import java.util.Map;

public final class HlsExtractorFactoryImpl 
implements HlsExtractorFactory {

    /**
     * The class has no fields, so each result depends only on the arguments passed here.
     */
    @Override
    public final HlsMediaChunkExtractor createExtractor(Uri uri, Format format, List muxedCaptionFormats, TimestampAdjuster timestampAdjuster, Map responseHeaders, ExtractorInput firstExtractorInput, PlayerId playerId) {
        return MediaParserHlsMediaChunkExtractor.a(uri, format, muxedCaptionFormats, timestampAdjuster, responseHeaders, firstExtractorInput, playerId);
    }

}
