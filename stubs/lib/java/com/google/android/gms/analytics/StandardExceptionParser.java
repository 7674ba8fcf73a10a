// Stand-in for Google Analytics' StandardExceptionParser: describes an exception by its root cause
// and the first stack frame in one of the given packages.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardExceptionParser implements ExceptionParser {
    private final List<String> packagePrefixes;

    /**
     * The context is ignored here, whereas the library's parser also adds the app's own package
     * names to the prefixes it looks for.
     */
    public StandardExceptionParser(Context context, Collection<String> packagePrefixes) {
        this.packagePrefixes = new ArrayList<>(packagePrefixes);
    }

    @Override
    public String getDescription(String threadName, Throwable t) {
        return getDescription(getCause(t), getBestStackTraceElement(getCause(t)), threadName);
    }

    protected Throwable getCause(Throwable t) {
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }

    /**
     * The first frame in an included package, else the first frame, else null.
     */
    protected StackTraceElement getBestStackTraceElement(Throwable t) {
        StackTraceElement[] frames = t.getStackTrace();
        for (StackTraceElement frame : frames) {
            for (String prefix : packagePrefixes) {
                if (frame.getClassName().startsWith(prefix)) {
                    return frame;
                }
            }
        }
        return frames.length > 0 ? frames[0] : null;
    }

    protected String getDescription(Throwable t, StackTraceElement element, String threadName) {
        StringBuilder sb = new StringBuilder(t.getClass().getSimpleName());
        if (element != null) {
            sb.append(" (@").append(element.getClassName()).append(':')
                    .append(element.getMethodName()).append(':').append(element.getLineNumber()).append(')');
        }
        if (threadName != null) {
            sb.append(" {").append(threadName).append('}');
        }
        return sb.toString();
    }
}
