package net.zennomex.appstore;

import androidx.appcompat.app.AlertDialog;

/**
 * Any uncaught exception shows an error dialog on the application context. OK ends the process
 * with System.exit(0). Where that dialog can't be shown, the handler that was in place before
 * this one takes the exception.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(Application.getContext());
            builder.setTitle(Application.get().getString(R.string.lang_alert_title));
            builder.setPositiveButton(Application.get().getString(R.string.lang_alert_ok), (dialog, which) -> System.exit(0));
            builder.setMessage(Application.get().getString(R.string.lang_alert_appException_msg));
            builder.show();
        } catch (RuntimeException e) {
            if (previousHandler != null) previousHandler.uncaughtException(thread, ex);
        }
    }
}
