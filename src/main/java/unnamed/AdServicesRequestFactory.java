/*
 * Static helpers that pass their arguments unchanged to the constructors of Android ad-services
 * request types. Three of them return builders for event reports, ad-counter histogram updates and
 * signal updates, and one returns a finished impression-report request. The three void methods
 * have empty bodies.
 */
package unnamed;

import android.adservices.adselection.ReportEventRequest;
import android.adservices.adselection.ReportImpressionRequest;
import android.adservices.adselection.UpdateAdCounterHistogramRequest;
import android.adservices.common.AdTechIdentifier;
import android.adservices.signals.UpdateSignalsRequest;
import android.net.Uri;

/** Helpers for constructing ad-services request objects. */
public abstract class AdServicesRequestFactory {
    /**
     * The four arguments are the builder's required fields; callers set any optional fields on the
     * returned builder and then build it.
     */
    public static ReportEventRequest.Builder newReportEventRequestBuilder(
            long adSelectionId, String eventKey, String eventData, int reportingDestinations) {
        return new ReportEventRequest.Builder(adSelectionId, eventKey, eventData, reportingDestinations);
    }

    public static void noOp() {}

    public static ReportImpressionRequest newReportImpressionRequest(long adSelectionId) {
        return new ReportImpressionRequest(adSelectionId);
    }

    public static void emptyHook() {}

    /**
     * The event type and ad-tech identifier go to the builder unchanged; this helper checks no
     * values.
     */
    public static UpdateAdCounterHistogramRequest.Builder newUpdateAdCounterHistogramRequestBuilder(
            long adSelectionId, int adEventType, AdTechIdentifier adTechIdentifier) {
        return new UpdateAdCounterHistogramRequest.Builder(adSelectionId, adEventType, adTechIdentifier);
    }

    public static void emptyStub() {}

    public static UpdateSignalsRequest.Builder newUpdateSignalsRequestBuilder(Uri uri) {
        return new UpdateSignalsRequest.Builder(uri);
    }
}
