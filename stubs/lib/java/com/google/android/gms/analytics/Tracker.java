// Stand-in for Google Analytics' Tracker: keeps the values set on it and adds them to every hit,
// which is written to the log under the tag "GAv4" instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final Logger logger;
    private final boolean dryRun;
    private final Map<String, String> values = new HashMap<>();

    Tracker(Logger logger, boolean dryRun) {
        this.logger = logger;
        this.dryRun = dryRun;
    }

    public void set(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : "0");
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>(values);
        hit.putAll(params);
        Log.println(logger.getLogLevel() == 0 ? Log.DEBUG : Log.INFO, "GAv4",
                (dryRun ? "dry run hit " : "hit ") + hit);
    }
}
