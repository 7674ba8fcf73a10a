// Stand-in for Crashlytics' core: keeps the crash keys and writes them, with each logged
// exception, to the log under the tag "Crashlytics" instead of sending a report.
package com.crashlytics.android.core;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class CrashlyticsCore {
    private final boolean disabled;
    private final Map<String, String> keys = new TreeMap<>();

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public void setString(String key, String value) {
        keys.put(key, value);
        if (!disabled) {
            Log.i("Crashlytics", "key " + key + "=" + value);
        }
    }

    public void logException(Throwable throwable) {
        if (!disabled) {
            Log.w("Crashlytics", "non-fatal with keys " + keys, throwable);
        }
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
