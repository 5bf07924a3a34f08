/*
 * Downloads an app package and hands the saved file to an installer, letting subclasses react
 * through the onUpdate and onError hooks. install and download record the AppModel, then run an
 * InstallAbstract whose success callback leads through onDownloadComplete to onInstall. onInstall
 * stores the path in lastFile, which the installer methods and deleteFile read, so a download must
 * set the model and file before any install step runs.
 */
package net.zennomex.appstorecore.Package;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import is.renvavia.xapkinstall.InstallActivity;

import java.io.File;

import net.zennomex.appstorecore.Models.AppModel;
import net.zennomex.core.Helpers.StringHelper;
import net.zennomex.core.System.Permission;

public abstract class AppInstallAbstract {
    protected Activity mActivity;
    protected boolean return_result = false;
    protected File lastFile = null;
    private AppModel mAppModel;

    public AppInstallAbstract(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public AppInstallAbstract setReturnResult(boolean return_result) {
        this.return_result = return_result;
        return this;
    }

    public boolean checkPermission() {
        Permission permission = Permission.get(mActivity);
        permission.addDefault();
        return permission.checker();

    }

    /**
     * The model is saved before the download starts, because onInstall and both installer methods
     * read it once the file arrives.
     */
    public void download(AppModel mModel) {
        mAppModel = mModel;
        new InstallAbstract(mActivity, mModel) {
            @Override
            public void onDownloadSuccess(String file) {
                onDownloadComplete(file);
            }
        }.install();
    }

    public void install(AppModel mModel) {
        mAppModel = mModel;
        download(mModel);
    }

    /**
     * Passes the path, cleanup flags, minimum SDK level, app name and first icon to
     * InstallActivity; if any step throws, the same file goes to onInstallV1 instead.
     */
    private void onInstallV2(String xapkPath) {
        try {
            Intent installIntent = new Intent(mActivity, InstallActivity.class);
            installIntent.putExtra("xapk_path", xapkPath);
            installIntent.putExtra("apk_delete_cache", true);
            installIntent.putExtra("apk_delete_file", true); //delete cache file after install
            installIntent.putExtra("xapk_MinSdkLevel", mAppModel.getAttributes().getMinSdkLevel());

            installIntent.putExtra("apk_label", mAppModel.getName());
            if (mAppModel.getIcons().size() > 0) {
                installIntent.putExtra("apk_icon", mAppModel.getIcons().get(0));
            }

            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(installIntent);

        } catch (Exception mException) {
            mException.printStackTrace();
            onInstallV1(xapkPath);
        }
    }

    private void onInstallV1(String filePath) {
        try {

            Uri mUri;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                mUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", lastFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            } else {
                mUri = Uri.fromFile(lastFile);
            }
            // onUpdate runs just before the system viewer is started, so subclasses can react as
            // the install screen opens.
            this.onUpdate();
            intent.setDataAndType(mUri, StringHelper.getMimeType(filePath));
            mActivity.startActivity(intent);

        } catch (Exception mex) {
            mex.printStackTrace();
            lastFile.delete();
        }
    }

    protected void onInstall(String filePath, int s) {
        lastFile = new File(filePath);
        if (lastFile.exists()) {
            // Below Lollipop only a plain APK can use the system viewer, and an XAPK reports
            // onError; newer versions try InstallActivity first. A path whose file is gone does
            // nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (mAppModel.isXapk()) {
                    onError();
                } else {
                    onInstallV1(filePath);
                }
            } else {
                onInstallV2(filePath);
            }

        }
    }

    protected void onBeginUpDate() {
    }

    protected void onUpdate() {
    }

    protected void onError() {
    }

    public void deleteFile() {
        if (lastFile != null && lastFile.exists()) {
            lastFile.delete();
        }
    }

    protected void onDownloadComplete(String mFilePath) {
        onInstall(mFilePath);
    }

    protected void onInstall(String filePath) {
        this.onInstall(filePath, 11272);
    }
}
