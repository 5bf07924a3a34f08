/*
 * Downloads an app's package into the external cache behind a progress dialog, then passes the
 * saved path to the abstract onDownloadSuccess. install picks the first download link and starts a
 * DownloadTask whose callbacks call onDownloadStart, onDownloadUpdate, onDownloadFinally or
 * onDownloadError. pd, message and downloadTask are shared by those callbacks, so onDownloadStart
 * must run before an update or finish touches the dialog. Failures and a missing link are shown to
 * the user as an alert or a toast.
 */
package net.zennomex.appstorecore.Package;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.SocketException;

import net.zennomex.appstorecore.Models.AppModel;
import net.zennomex.appstorecore.R$string;
import net.zennomex.core.Helpers.StringHelper;
import net.zennomex.core.Net.DownloadTask;
import net.zennomex.core.System.Permission;
import net.zennomex.core.View.ProgressDialog;

public abstract class InstallAbstract {

    protected AlertDialog.Builder mBuilder;
    protected Activity mActivity;
    protected ProgressDialog pd;
    protected DownloadTask downloadTask;
    protected AppModel mAppModel;
    protected String message;
    protected String downloadErrorMessage = "";

    public InstallAbstract(Activity mActivity, AppModel mAppModel) {
        this.mActivity = mActivity;
        this.mAppModel = mAppModel;
        checkPermission();
    }

    public boolean checkPermission() {

        Permission permission = Permission.get(mActivity);
        permission.addDefault();
        return permission.checker();

    }

    protected String getString(int id) {
        return mActivity.getString(id);
    }

    protected void closeProgressDialog() {
        if (pd.isShowing()) {
            pd.dismiss();
        }
    }

    public void install() {
        String apkLink = "";
        // Only the first link is used; a link not starting with "http", which also covers "https",
        // is treated as relative and gets the apiServer string in front, so "files/a.apk" becomes
        // apiServer + "files/a.apk". Any exception here leaves apkLink empty, which leads to the
        // not-found toast.
        if (mAppModel.getLinkDownloads().size() > 0) {

            try {
                apkLink = mAppModel.getLinkDownloads().get(0);
                if (!apkLink.startsWith("http")) {
                    apkLink = getString(R$string.apiServer) + apkLink;
                }
            } catch (Exception ex) {

            }
        }
        if (apkLink.trim().length() > 0) {
            // Downloads go into an APKs folder in the external cache, and an existing file of the
            // same name is deleted first so the new download replaces it.
            String path = mActivity.getExternalCacheDir().toString() + "/" + "APKs/";
            File create = new File(path);
            if (!create.exists()) {
                create.mkdir();
            }
            String fileName = StringHelper.basename(apkLink);
            File mFile = new File(path + fileName);
            if (mFile.exists()) {
                mFile.delete();
            }
            downloadTask = new DownloadTask(fileName, path) {
                @Override
                protected void onPreExecute() {
                    onDownloadStart();
                    super.onPreExecute();
                }

                @Override
                protected void onProgressUpdate(Integer... progress) {
                    super.onProgressUpdate(progress);
                    onDownloadUpdate(progress);
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    onDownloadFinally(result);
                }

                @Override
                protected void onError(Exception exception) {
                    exception.printStackTrace();

                    onDownloadError(exception);
                }
            };

            downloadTask.execute(apkLink);
        } else {
            Toast.makeText(mActivity, getString(R$string.lang_alert_app_notfoundApk), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reuses one lazily built builder with a single OK button, so repeated alerts only change the
     * message; returns null if building or showing fails.
     */
    protected AlertDialog.Builder alert(String msg) {
        try {
            if (mBuilder == null) {
                mBuilder = new AlertDialog.Builder(mActivity);
                mBuilder.setTitle(getString(R$string.lang_alert_title));
                mBuilder.setPositiveButton(getString(R$string.lang_alert_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
            }
            mBuilder.setMessage(msg);
            mBuilder.show();
            return mBuilder;
        } catch (Exception un) {
            return null;
        }

    }

    // start download
    protected void onDownloadStart() {
        message = getString(R$string.lang_appDetail_appDownloading);
        pd = new ProgressDialog(mActivity);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // message is a format string with two size placeholders, downloaded and total, and at the
        // start the first one shows 0 bytes.
        pd.setMessage(String.format(message, StringHelper.humanReadableByteCount(0L, true), StringHelper.humanReadableByteCount(downloadTask.getFileLength(), true)));
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(true);
        pd.setIndeterminate(false);
        pd.setMax(100);
        pd.setProgress(0);
        // Cancelling the dialog, including a tap outside it, marks the download task cancelled,
        // and onDownloadFinally checks that flag to delete the file instead of installing it.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != downloadTask) {
                    downloadTask.cancel(true);
                }
            }
        });
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    // update download
    protected void onDownloadUpdate(Integer... values) {
        // values[0] is a percentage against the dialog's max of 100, and the text is rebuilt from
        // the task's byte counts on each update.
        pd.setProgress(values[0]);
        pd.setMessage(String.format(message, StringHelper.humanReadableByteCount(downloadTask.getFileLengthDownload(), true), StringHelper.humanReadableByteCount(downloadTask.getFileLength(), true)));
    }

    //download error
    protected void onDownloadError(Exception exception) {
        // Three known exception types get a translated message; other types keep their own
        // message, and a null or blank one falls back to toString, such as the bare class name.
        downloadErrorMessage = exception.getMessage();
        if (exception instanceof FileNotFoundException) {
            downloadErrorMessage = getString(R$string.lang_alert_download_FileNotFoundException);
        } else if (exception instanceof SocketException) {
            downloadErrorMessage = getString(R$string.lang_alert_download_SocketException);
        } else if (exception instanceof SecurityException) {
            downloadErrorMessage = getString(R$string.lang_alert_download_SecurityException);
        }
        if (downloadErrorMessage == null || downloadErrorMessage.trim().equals("")) {
            downloadErrorMessage = exception.toString();
        }
        // The alert has to be shown on the UI thread, so it is posted there with runOnUiThread.
        Thread downloadErrorThread = new Thread() {
            @Override
            public void run() {
                mActivity.runOnUiThread(() -> {
                    alert(downloadErrorMessage);
                });
            }
        };
        downloadErrorThread.start();
    }

    // download finish
    protected void onDownloadFinally(String result) {
        closeProgressDialog();
        // A null result means no file was saved and nothing happens; a cancelled task that still
        // returned a path has that file deleted rather than passed on.
        if (null != result) {
            if (downloadTask.isCancelled()) {
                File rmFile = new File(result);

                if (rmFile.exists()) {
                    rmFile.delete();
                }
            } else {
                onDownloadSuccess(result);
            }
        }
    }

    //download success

    protected abstract void onDownloadSuccess(String filePath);

}
