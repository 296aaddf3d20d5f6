// Stand-in for Google's User Messaging Platform (consent), which is not served: consent is not required,
// no form is ever shown, and ads may be requested.
package com.google.android.ump;

import android.content.Context;

public final class ConsentDebugSettings {
    private ConsentDebugSettings() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
