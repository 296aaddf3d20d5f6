/*
 * Builds a MimeTypes table from an XML pull parser. It walks every event up to the end of the
 * document and stores each "type" start tag that has both attributes. Any element named "type"
 * counts, whatever its depth; other tags are ignored. The parser is closed when the walk ends.
 */
package com.tordaro.SmartFileManager.util;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads res/xml/mimetypes.xml: one {@code <type extension=".txt" mimetype="text/plain"/>} element
 * per extension (lowercase, with the dot, as MimeTypes.getMimeType looks them up).
 */
public class MimeTypeParser {

    private static final String TAG_TYPE = "type";
    private static final String ATTR_EXTENSION = "extension";
    private static final String ATTR_MIMETYPE = "mimetype";

    public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
        MimeTypes mimeTypes = new MimeTypes();
        try {
            // Starts from the parser's current event, so anything before the position it was
            // handed in is never seen.
            int eventType = in.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && TAG_TYPE.equals(in.getName())) {
                    String extension = in.getAttributeValue(null, ATTR_EXTENSION);
                    String mimeType = in.getAttributeValue(null, ATTR_MIMETYPE);
                    // An element missing either attribute is skipped silently instead of failing
                    // the load.
                    if (extension != null && mimeType != null) {
                        mimeTypes.put(extension, mimeType);
                    }
                }
                // Parse errors from next() propagate to the caller, but only after the finally
                // block has closed the parser.
                eventType = in.next();
            }
        } finally {
            // Closing here consumes the parser even on failure, so callers must not reuse it.
            in.close();
        }
        return mimeTypes;
    }
}
