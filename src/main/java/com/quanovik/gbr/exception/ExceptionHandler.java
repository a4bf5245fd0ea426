package com.quanovik.gbr.exception;

import android.content.Context;
import android.util.Log;

/**
 * Default handler for uncaught exceptions: logs the thread and the throwable with its stack trace,
 * then hands them to the handler it replaced, which ends the process as an uncaught exception
 * would.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private ExceptionHandler(final Context context) {
        this.context = context;
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static ExceptionHandler inContext(final Context context) {
        return new ExceptionHandler(context);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(context.getPackageName(), "Uncaught exception in thread " + thread.getName(), ex);
        if (previous != null)
            previous.uncaughtException(thread, ex);
    }
}
