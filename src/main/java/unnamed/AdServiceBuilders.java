/*
 * Static factories that return a new Android ad-services builder on each call, so callers share no
 * builder state. Calling preload only makes the JVM load and initialize this class.
 */
package unnamed;

import android.adservices.adselection.AdSelectionFromOutcomesConfig;
import android.adservices.common.AdFilters;
import android.adservices.customaudience.FetchAndJoinCustomAudienceRequest;
import android.net.Uri;

public abstract class AdServiceBuilders {

  // Intentionally empty.
  public static void preload() {}

  public static AdSelectionFromOutcomesConfig.Builder newAdSelectionFromOutcomesConfigBuilder() {
    return new AdSelectionFromOutcomesConfig.Builder();
  }

  public static FetchAndJoinCustomAudienceRequest.Builder
      newFetchAndJoinCustomAudienceRequestBuilder(Uri fetchUri) {
    // The fetch URI goes straight to the platform builder's constructor without any change.
    return new FetchAndJoinCustomAudienceRequest.Builder(fetchUri);
  }

  public static AdFilters.Builder newAdFiltersBuilder() {
    return new AdFilters.Builder();
  }
}
