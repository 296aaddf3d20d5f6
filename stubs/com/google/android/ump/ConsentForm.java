// Stand-in for Google's User Messaging Platform (consent), which is not served: consent is not required,
// no form is ever shown, and ads may be requested.
package com.google.android.ump;

import androidx.annotation.Nullable;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(@Nullable FormError formError);
    }
}
