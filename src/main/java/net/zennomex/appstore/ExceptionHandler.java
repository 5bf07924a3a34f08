package net.zennomex.appstore;

import androidx.appcompat.app.AlertDialog;

/**
 * Any uncaught exception shows an error dialog on the application context. OK ends the process
 * with System.exit(0).
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Application.getContext());
        builder.setTitle(Application.get().getString(R.string.lang_alert_title));
        builder.setPositiveButton(Application.get().getString(R.string.lang_alert_ok), (dialog, which) -> System.exit(0));
        builder.setMessage(Application.get().getString(R.string.lang_alert_appException_msg));
        builder.show();
    }
}
