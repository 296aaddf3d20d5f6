/*
 * Static wrappers around Android platform calls, mostly MediaParser.setParameter with a fixed key
 * and the value true. The rest are pass-throughs for MediaParser.advance, ActivityManager exit
 * reasons and KeyGenParameterSpec user authentication. Each method makes one call, returns that
 * call's result or nothing, and keeps no state.
 */
package unnamed;

import android.app.ActivityManager;
import android.media.MediaParser;
import android.security.keystore.KeyGenParameterSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class MediaParserHelper {

    /**
     * Key strings must match the platform's exactly, including the capital P in mediaParser that
     * some keys here use and others do not.
     */
    public static void enableOverrideInBandCaptionDeclarations(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaParser.overrideInBandCaptionDeclarations", true);
    }

    public static void enableEagerlyExposeTrackType(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.eagerlyExposeTrackType", true);
    }

    public static void enableInBandCryptoInfo(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.inBandCryptoInfo", true);
    }

    public static void enableIncludeSupplementalData(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.includeSupplementalData", true);
    }

    /**
     * A null package, pid 0 and max 0 ask ActivityManager for all recorded exit reasons of the
     * calling package.
     */
    public static List getHistoricalExitReasons(ActivityManager activityManager) {
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }

    public static void disableMatroskaCuesSeeking(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.matroska.disableCuesSeeking", true);
    }

    /**
     * IOException from advance propagates to the caller.
     */
    public static void advanceParser(MediaParser mediaParser, MediaParser.SeekableInputReader seekableInputReader) throws IOException {
        mediaParser.advance(seekableInputReader);
    }

    /**
     * Generic form for keys without a dedicated wrapper; the value's type must suit the key.
     */
    public static void setParameter(MediaParser mediaParser, String name, Object value) {
        mediaParser.setParameter(name, value);
    }

    /**
     * Sets the list itself as the value of the caption-format parameter.
     */
    public static void setExposeCaptionFormats(MediaParser mediaParser, ArrayList arrayList) {
        mediaParser.setParameter("android.media.mediaParser.exposeCaptionFormats", arrayList);
    }

    /**
     * Forwards the timeout and authentication-type arguments to the builder unchanged.
     */
    public static void setUserAuthenticationParameters(KeyGenParameterSpec.Builder builder, int i, int i2) {
        builder.setUserAuthenticationParameters(i, i2);
    }

    public static void enableExposeDummySeekMap(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaparser.exposeDummySeekMap", true);
    }

    public static void enableExposeChunkIndexAsMediaFormat(MediaParser mediaParser) {
        mediaParser.setParameter("android.media.mediaParser.exposeChunkIndexAsMediaFormat", true);
    }
}
