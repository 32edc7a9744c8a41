// Stand-in for the Crashlytics core kit, which no registry serves. It holds only the builder that
// MainActivity calls; nothing is reported anywhere.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public static class Builder {

        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
