package com.quanovik.gbr.exception;

import android.content.Context;
import android.util.Log;

/**
 * Default handler for uncaught exceptions: logs the thread and the throwable with its stack trace,
 * then ends the process as an uncaught exception would.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;

    private ExceptionHandler(final Context context) {
        this.context = context;
    }

    public static ExceptionHandler inContext(final Context context) {
        return new ExceptionHandler(context);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(context.getPackageName(), "Uncaught exception in thread " + thread.getName(), ex);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
