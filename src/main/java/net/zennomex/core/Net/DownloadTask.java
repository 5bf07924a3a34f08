package net.zennomex.core.Net;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.zennomex.core.Helpers.StringHelper;

/**
 * Saves sUrl[0] to DownloadDir + name on a worker thread. The result is the saved path, or null on
 * failure or cancel.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

    protected String DownloadDir;
    protected String filename;
    protected int fileLength = 0;
    protected long fileLengthDownload = 0;

    public DownloadTask(String filename, String downloadDir) {
        super();
        this.filename = filename;
        DownloadDir = downloadDir;
    }

    public int getFileLength() {
        return fileLength;
    }

    public long getFileLengthDownload() {
        return fileLengthDownload;
    }

    @Override
    protected String doInBackground(String... sUrl) {

        // fall back to the URL's file name when none was given
        String name = filename;
        if(name == null){
            name = StringHelper.basename(sUrl[0]);
        }

        // Plain concatenation, so DownloadDir needs its trailing separator.
        String filepath = DownloadDir + name;
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();

            // Asking for identity encoding keeps the reported length equal to the bytes read, so
            // the percentage stays valid.
            connection.setRequestProperty("Accept-Encoding", "identity");

            connection.connect();

            // validate the response code before proceeding with the download
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            this.fileLength = connection.getContentLength();

            // Subclass hook on the worker thread. It runs after a 200 response and before the file
            // is touched.
            onStart();

            // download the file
            input = connection.getInputStream();

            File file = new File(filepath);
            // An existing file of the same name is replaced, never appended to.
            if (file.exists())
                file.delete();

            output = new FileOutputStream(filepath);

            byte data[] = new byte[4096];
            this.fileLengthDownload = 0;

            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    // The partial file stays on disk. The output stream is still closed in
                    // finally.
                    input.close();
                    return null;
                }

                // The count is a long so "* 100" cannot overflow past about 21 MB; 5,000,000 of
                // 10,000,000 bytes gives 50.
                this.fileLengthDownload += count;

                // publishing the progress....
                if (this.fileLength > 0) // only if total length is known
                    publishProgress((int) (this.fileLengthDownload * 100 / this.fileLength));

                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Runs on the worker thread for any failure, including a non-200 setup error.
            onError(e);
            return null;
        } finally {
            try {
                if (output != null)
                    output.close();
            } catch (IOException e) {
                onError(e);
                // a file that could not be closed is not reported as downloaded
                filepath = null;
            }

            // Runs on every path, including the non-200 and cancel returns.
            if (connection != null)
                connection.disconnect();
        }
        return filepath;
    }

    /**
     * The base version only prints the failure; the task's result is then null.
     */
    protected void onError(Exception e){
        e.printStackTrace();
    }

    protected void onStart(){

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

}
