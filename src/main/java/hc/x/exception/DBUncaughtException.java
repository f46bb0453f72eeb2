/*
 * Handles uncaught throwables by building a plain-text crash report, logging it, passing it to
 * FileTools.logPrinter and starting ErrorActivity with the report in the REPORT_CONTENT extra. The
 * report holds the message, then the thread name and its stack frames, then the direct cause and
 * its frames, each ending in CRLF. When the crash happened on the main thread, it then calls
 * AppManager.exitApp, which finishes the tracked activities and kills the process.
 */
package hc.x.exception;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import hc.x.AppManager;
import hc.x.sdk.ui.ErrorActivity;
import hc.x.tools.FileTools;

/**
 * 全局捕捉器
 */
public class DBUncaughtException implements Thread.UncaughtExceptionHandler {

    private Context mContext = null;

    /**
     * 构造函数.
     *
     * @param ctx 传入Context
     */
    public DBUncaughtException(Context ctx) {
        // This context is the one used to start ErrorActivity, and the handler holds it for as
        // long as the handler lives.
        mContext = ctx;
    }

    /**
     * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
     *
     * @param thread
     * @param ex
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.v("DBUncaughtException", "DBUncaughtException DBUncaughtException...");
        // A null throwable produces no report and no exit.
        if (ex != null) {
            Log.e("UncaughtException", String.valueOf(ex.getMessage()));
            StringBuilder msgBuilder = new StringBuilder();
            // A null message is left out of the report, while the log line above uses
            // String.valueOf and prints it as null.
            String exMsg = ex.getMessage();
            if (exMsg != null) {
                msgBuilder.append(exMsg);
            }
            msgBuilder.append("\r\n");

            msgBuilder.append(thread.getName()).append(" Trace: \r\n");
            StackTraceElement[] trace = ex.getStackTrace();
            if (trace != null) {
                for (StackTraceElement traceElement : trace) {
                    String el = traceElement.toString();
                    if (el != null) {
                        msgBuilder.append(el);
                    }
                    msgBuilder.append("\r\n");
                }
            }
            msgBuilder.append("Cause: ");
            // Only the first-level cause is reported; deeper causes in its chain are not walked.
            Throwable cthrowable = ex.getCause();
            if (cthrowable != null) {
                String causeMessage = cthrowable.toString();
                if (causeMessage != null) {
                    msgBuilder.append(causeMessage);
                }
            }
            msgBuilder.append("\r\n");
            msgBuilder.append("Cause Stack:\r\n");
            Throwable cause = ex.getCause();
            if (cause != null) {

                StackTraceElement[] causeTrace = cause.getStackTrace();
                if (causeTrace != null) {
                    for (StackTraceElement causeElement : causeTrace) {
                        String el = causeElement.toString();
                        if (el != null) {
                            msgBuilder.append(el);
                        }
                        msgBuilder.append("\r\n");
                    }
                }
            }
            Log.i("UncaughtException", msgBuilder.toString());

            FileTools.logPrinter(msgBuilder.toString());
            Intent intent = new Intent(mContext, ErrorActivity.class);
            intent.putExtra("REPORT_CONTENT", msgBuilder.toString());
            mContext.startActivity(intent);
            Log.e("UncaughtException", "end");
            // A dead main thread leaves the screens frozen, so the process is ended and
            // ErrorActivity runs in a fresh one; after a crash on another thread it runs in this one.
            if (thread == Looper.getMainLooper().getThread()) {
                crash();
            }
        }

    }

    /**
     * Lets a caught Exception go through the same report path, tagged with the calling thread.
     * When called on the main thread, this also ends the app.
     */
    public void uncaughtException(Exception ex) {

        uncaughtException(Thread.currentThread(), ex);
    }

    private void crash() {

        AppManager.getAppManager().exitApp();
    }
}
