/*
 * Downloads one image URL on the AsyncTask thread pool into a .jpg under a folder in the public
 * DCIM directory, then reports to a FileSelectListener on the main thread. The target folder and
 * file are set up in the constructor, so the path is fixed before download runs. doInBackground
 * streams the response into the file and yields the file, or null on any exception or
 * cancellation. onPostExecute turns that result into onFileSelected or onClear. addToGallery is a
 * separate static helper that asks the media scanner to index a saved file.
 */
package com.android.stockphoto.utility;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

import com.dalrebex.android.stockphoto.RFApplication;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.listeners.FileSelectListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<String, Integer, File> {

    File directory;
    File file;
    private String url, fileName;
    FileSelectListener listener;

    public ImageDownloadTask(String url, String fileName, FileSelectListener callback) {
        this.url = url;
        this.fileName = fileName;
        listener = callback;
        initFiles();
    }

    public static void addToGallery(File file) {
        // The media store refuses a file path (_data) from apps targeting Android 11+; its scanner
        // takes the path and fills in the rest.
        MediaScannerConnection.scanFile(RFApplication.appContext, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
    }

    /**
     * Runs alongside other AsyncTasks on THREAD_POOL_EXECUTOR instead of the default serial queue.
     * An AsyncTask can be executed only once, so each download needs a new task.
     */
    public void download() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Copies the body in 1024-byte chunks. Every exception, including the IOException
     * HttpURLConnection throws for an HTTP error when the stream is opened, ends in null.
     */
    @Override
    protected File doInBackground(String... urls) {
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;

        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.connect();
            connection.getContentLength();

            file.createNewFile();
            input = connection.getInputStream();
            output = new FileOutputStream(file.getAbsolutePath());
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                // Checked between chunks, so a cancel stops at the next read and returns null; the
                // finally block still closes both streams.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException ignored) {
            }

            if (connection != null) connection.disconnect();
        }
        return file;
    }

    /**
     * Builds DCIM/Example Pictures/<fileName>.jpg and creates the folder if needed. The file
     * itself is created only when the download starts.
     */
    private void initFiles() {
        directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Example Pictures");
        file = new File(directory, this.fileName + ".jpg");
        if (!directory.exists())
            directory.mkdirs();
        Logs.info("Directory", directory.getAbsolutePath());
        Logs.info("File directory", file.getAbsolutePath());
    }

    /**
     * Not called for a cancelled task, since AsyncTask then calls onCancelled instead, so a
     * cancelled download reaches neither listener method.
     */
    @Override
    protected void onPostExecute(File result) {
        if (result == null) {
            listener.onClear();
        } else {
            listener.onFileSelected(result);
        }
    }
}
