/*
 * Downloads one URL into the maps folder on external storage, showing a progress dialog and
 * holding a wake lock from onPreExecute until onPostExecute. The file name comes from the
 * preference that DownloadMapActivity saves before it starts the task. downloadFile returns null
 * on success or an error text otherwise, and reportResult shows the matching toast. The context
 * passed in must implement DownloadFinishedListener, because reportResult casts it in order to
 * notify it.
 */
package english.bike.navi.map_download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;

import com.evdavex.utils.ToastUtils;

import english.bike.navi.R;
import english.bike.navi.utils.ProgressHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the desired map with a progress bar
 *
 */
public class MapDownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private PowerManager.WakeLock wakeLock;


    public MapDownloadTask(Context context) {
        this.context = context;
    }


    private String getDestinationFile() {
        // From KITKAT on, the public Downloads folder is used and null is returned when external
        // storage is not mounted; older versions use the external storage root.
        boolean badKitkat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        File folder;
        if (badKitkat) {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                return null;
            } else {
                folder = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS), "/PlusBikeNaviE/maps/");
            }
        } else {
            folder = new File(Environment.getExternalStorageDirectory(), "/PlusBikeNaviE/maps/");
        }

        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, getFileName());
        try {
            // Refuses a stored name that resolves outside the folder, such as "../x.map", by
            // returning null.
            if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass()
                .getName());
        wakeLock.acquire();
    }

    public String getFileName() {
        SharedPreferences pref = context.getSharedPreferences("pbnPref", Context.MODE_PRIVATE);
        // Falls back to "map_file.map" when no name has been saved.
        return pref.getString("mapFileName", "map_file.map");
    }

    protected String downloadFile(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        String result = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP "
                        + connection.getResponseCode()
                        + " "
                        + connection.getResponseMessage();
            }
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            // download the file
            input = connection.getInputStream();
            // A null path from getDestinationFile makes this constructor throw, and the catch
            // turns that into the error string.
            output = new FileOutputStream(getDestinationFile());
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            result = e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return result;
    }

    /*
     * release the wake lock, report the result and notify the listener
     */
    protected void reportResult(String result) {
        // Releases the lock taken in onPreExecute, so this must run exactly once after it.
        wakeLock.release();
        ProgressHelper.dismiss();
        if (result != null) {
            ToastUtils.showToast(context, "Download error: " + result);
        } else {
            ToastUtils.showToast(context, "File downloaded");
        }
        ((DownloadFinishedListener) context).onDownloadFinished();
    }

    protected void updateProgress(Integer... progress) {
        super.onProgressUpdate(progress);
        // progress[0] is the percentage computed in downloadFile.
        ProgressHelper.setProgress(progress[0]);
    }

    @Override
    protected String doInBackground(String... sUrl) {
        return downloadFile(sUrl);
    }

    @Override
    protected void onPostExecute(String result) {
        reportResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        acquireWakeLock();
        ProgressHelper.showIndeterminate(context,
                context.getString(R.string.downloading_map));
        // The dialog cannot be dismissed by the user; only reportResult closes it.
        ProgressHelper.setCancelable(false);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }

}
