package com.telsania.CrashingReport;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/** Records an uncaught exception, then hands it on to the handler that was in place before. */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionHandler(Context context) {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Crashlytics.logException(throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
