package com.SyleNex.app;

import android.content.Context;
import android.content.Intent;

import com.SyleNex.common.CrashLoggerService;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches what no code caught: the stack trace goes to CrashLoggerService, then the handler that
 * was in place before (the crash reporter) takes over.
 */
public class CACrashHandler implements Thread.UncaughtExceptionHandler {
    public Context context;
    public Thread.UncaughtExceptionHandler previousHandler;

    public CACrashHandler(Context context) {
        this.context = context;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            Intent intent = new Intent();
            intent.putExtra(CrashLoggerService.EXTRA_LOG_CRASH_MESSAGE, trace.toString());
            CrashLoggerService.enqueueWork(context, intent);
        } catch (Throwable ignored) {
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
