// Stand-in for Google Analytics' Logger: the level below which the analytics log stays quiet.
package com.google.android.gms.analytics;

public class Logger {
    private int logLevel = 1;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    int getLogLevel() {
        return logLevel;
    }
}
