/*
 * Passes the form error it receives straight to OverflowMenuHelper.logPrivacyOptionsError without
 * inspecting it.
 */
package unnamed;

import com.tordaro.SmartFileManager.util.OverflowMenuHelper;

public final class OverflowMenuCallback implements FormDismissListener {
    @Override
    public final void onFormDismissed(ConsentFormError formError) {
        OverflowMenuHelper.logPrivacyOptionsError(formError);
    }
}
