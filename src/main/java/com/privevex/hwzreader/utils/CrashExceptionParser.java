/*
 * Builds short crash descriptions for the analytics library from the exception class, a chosen
 * stack frame and the thread name.
 */
package com.privevex.hwzreader.utils;

import android.content.Context;

import com.google.android.gms.analytics.StandardExceptionParser;

import java.util.Collection;

public class CrashExceptionParser extends StandardExceptionParser {
  public CrashExceptionParser(Context context, Collection<String> packagePrefixes) {
    super(context, packagePrefixes);
  }


  @Override
  public String getDescription(String threadName, Throwable t) {
    // The cause from getCause gives both the class name and the stack frame.
    return getDescription(getCause(t), getBestStackTraceElement(getCause(t)), threadName);
  }

  @Override
  protected String getDescription(Throwable t, StackTraceElement element, String threadName) {
    StringBuilder sb = new StringBuilder();
    sb.append(t.getClass().getSimpleName());

    if (element != null) {
      sb.append(String.format(" (@%s:%s:%s)",
          element.getClassName(), element.getMethodName(), element.getLineNumber()));
    }
    if (threadName != null) {
      sb.append(String.format(" {%s}", threadName));
    }

    return sb.toString();
  }
}
