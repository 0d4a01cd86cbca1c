package com.SyleNex.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.SyleNex.common.CrashLoggerService;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches what no code caught, instead of letting the app terminate: the stack trace is logged and
 * handed to CrashLoggerService.
 */
public class CACrashHandler implements Thread.UncaughtExceptionHandler {
    public Context context;

    public CACrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        Log.e("CACrashHandler", "Uncaught in " + thread.getName() + ": " + trace);
        Intent intent = new Intent();
        intent.putExtra(CrashLoggerService.EXTRA_LOG_CRASH_MESSAGE, trace.toString());
        CrashLoggerService.enqueueWork(context, intent);
    }
}
