/*
 * Downloads the first APK link of an app record into the public Downloads folder behind a
 * cancellable progress dialog, and separately reports the install to the server. install() first
 * sends the app id through Apps.updateInstallCount and passes any AppModel parsed from the reply's
 * "array" object to onUpdateInstall. It then builds the URL from the apiServer resource plus the
 * first download link, removes an old copy of the file, and runs a DownloadTask whose callback
 * hands the saved path to onDownloadSuccess. Missing links produce a toast instead.
 */
package net.zennomex.appstorebase.Package;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.File;

import net.zennomex.appstorebase.Api.Apps;
import net.zennomex.appstorebase.Models.AppModel;
import net.zennomex.appstorebase.R;
import net.zennomex.core.Helpers.StringHelper;
import net.zennomex.core.Net.DownloadTask;
import net.zennomex.core.View.ProgressDialog;
import net.zennomex.modelvolley.Model;

import org.json.JSONObject;

public class Install {
    private Activity mActivity;
    private AppModel mAppModel;
    private InstallAppCallback mCallback;

    public Install(Activity activity, AppModel appModel, InstallAppCallback cb) {
        mActivity = activity;
        mAppModel = appModel;
        mCallback = cb;
    }

    protected String getString(int id) {
        return mActivity.getString(id);
    }

    public void install() {
        Apps apps = new Apps(mActivity);
        apps.setParam("id", mAppModel.getId().get$id());
        apps.updateInstallCount(new Model.Callback() {
            @Override
            public void onSuccess(JSONObject o, String response) {
                // A reply without an "array" object is logged and leaves arr null, so
                // onUpdateInstall is simply not called.
                JSONObject arr = null;
                try {
                    arr = o.getJSONObject("array");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (arr != null) {
                    AppModel pack = new Gson().fromJson(arr.toString(), AppModel.class);
                    mCallback.onUpdateInstall(pack);
                }
            }

            @Override
            public void onError(VolleyError e) {

            }
        });

        // The download below starts whatever happens to the count request, since nothing here
        // waits on its callbacks.
        String apiServer = getString(R.string.apiServer);
        final String LinkApk;
        String filename = "";

        if (mAppModel.getLinkDownloads().size() > 0) {
            LinkApk = apiServer + mAppModel.getLinkDownloads().get(0);

            if (LinkApk.trim().length() > 0) {
                filename = StringHelper.basename(LinkApk);
                Log.d("Log", LinkApk);
                // The target is the public Downloads directory plus the link's basename, so an
                // earlier file of the same name is deleted before the new download starts.
                final String fileCache = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + filename;
                File file = new File(fileCache);

                if (file.exists()) {
                    file.delete();
                }

                DownloadTask.Callback downloadCallback = new DownloadTask.Callback() {
                    @Override
                    public void onSuccess(String filename, boolean isCancel) {
                        if (!isCancel) {
                            mCallback.onDownloadSuccess(filename);
                        } else {
                            File file = new File(filename);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        // A download failure is shown only as the app-not-found toast; the install
                        // callback is not called.
                        Toast.makeText(mActivity, getString(R.string.lang_alert_app_notfound), Toast.LENGTH_LONG).show();
                    }
                };
                DownloadTask downloadTask = new DownloadTask(downloadCallback, filename) {
                    private ProgressDialog pd;
                    private String message;

                    @Override
                    protected void onPreExecute() {
                        // message is formatted with two values, the downloaded size and the total
                        // from getFileLength(); before any bytes arrive the first is 0.
                        message = getString(R.string.lang_appDetail_appDownloading);
                        pd = new ProgressDialog(mActivity);
                        // horizontal progress bar style
                        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        pd.setMessage(String.format(message,
                                StringHelper.humanReadableByteCount(0, true),
                                StringHelper.humanReadableByteCount(getFileLength(), true)));
                        pd.setCancelable(true);
                        pd.setCanceledOnTouchOutside(true);
                        pd.setIndeterminate(false);
                        // With a maximum of 100, progress[0] acts as a percentage, e.g. 45 fills
                        // the bar to 45 percent.
                        pd.setMax(100);
                        pd.setProgress(0);
                        // Since the dialog is cancelable and cancels on an outside touch, either
                        // gesture cancels the download task through cancel(true).
                        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // actual cancelation of the download task
                                cancel(true);
                            }
                        });
                        if (!pd.isShowing()) {
                            pd.show();
                        }
                        super.onPreExecute();
                    }

                    @Override
                    protected void onProgressUpdate(Integer... progress) {
                        super.onProgressUpdate(progress);
                        pd.setProgress(progress[0]);
                        pd.setMessage(String.format(message,
                                StringHelper.humanReadableByteCount(getFileLengthDownload(), true),
                                StringHelper.humanReadableByteCount(getFileLength(), true)));
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // Dismissed only if still showing, since a cancel may already have closed
                        // it.
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                };
                downloadTask.execute(LinkApk);
            } else {
                Toast.makeText(mActivity, getString(R.string.lang_alert_app_notfoundApk), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mActivity, getString(R.string.lang_alert_app_notfoundApk), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * onUpdateInstall receives the server's updated app record, onDownloadSuccess the local path
     * of a finished, uncancelled download.
     */
    public interface InstallAppCallback {
        void onDownloadSuccess(String filename);

        void onUpdateInstall(AppModel pack);
    }
}
