/*
 * Callback invoked with the loaded consent form once loading has succeeded.
 */
package unnamed;

public interface ConsentFormLoadListener {
    public abstract void onConsentFormLoadSuccess(LoadedConsentForm form);
}
