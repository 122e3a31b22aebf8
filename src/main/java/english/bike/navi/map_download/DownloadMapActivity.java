/*
 * Browses a map server's HTML directory listing and lets the user pick a map to download.
 * openFolder appends a folder to currentUrl and fetches that page in the background, scraping .map
 * files and subfolders from its href attributes into a list. Tapping a folder opens it and pushes
 * its name on pathStack. Tapping a map saves its name to preferences and starts MapDownloadTask,
 * which calls onDownloadFinished to close the activity when done. Back pops pathStack and trims
 * currentUrl to return to the parent listing.
 */
package english.bike.navi.map_download;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdavex.utils.Logger;

import english.bike.navi.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DownloadMapActivity extends Activity implements DownloadFinishedListener {
    /**
     * Read from the navi.mapserver.url system property, with a built-in server address as the
     * fallback.
     */
    private String baseUrl = System.getProperty("navi.mapserver.url", "http://download.mapsforge.org/maps");
    String currentUrl = baseUrl;
    /**
     * Holds the folder names opened so far, with "" for the root, so a size of 1 means the root
     * listing is showing.
     */
    ArrayList pathStack = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_map);
        this.openFolder("");
        pathStack.add("");
    }

    private void openFolder(String folderName) {
        // A separator is added even for "", so root "B" becomes "B/" and opening "region/" then
        // gives "B//region/"; the trim in onBackPressed depends on exactly this shape.
        currentUrl = currentUrl + File.separator + folderName;
        // currentUrl is read when the background work runs rather than copied here; any exception
        // it throws is stored by ErrorCapturingTask and examined in showResult on the UI thread.
        new ErrorCapturingTask<Void, List<String>>() {

            @Override
            protected List<String> runInBackground(Void... params) throws IOException {
                return parseMapList(params);
            }

            /**
             * @param params
             *            no parameters
             * @return a list of available items on the current URL
             */
            protected List<String> parseMapList(Void... params) throws IOException {
                String response = readStream(getEntityFromUrl(currentUrl).getContent());
                String[] lines = response.split("\n");
                // search for lines with href attribute
                List<String> maps = new ArrayList<String>();
                for (String line : lines) {
                    // For a line with href="area.map", offset is moved past the quote and the
                    // ".map" end plus 4 yields "area.map"; for href="region/", the text up to and
                    // including the slash yields "region/".
                    int offset = line.indexOf("href=\"");
                    if (offset >= 0) {
                        offset += 6;

                        int endPos = line.indexOf(".map", offset);
                        if (endPos >= 0) {
                            endPos += 4;
                            maps.add(line.substring(offset, endPos));
                        }

                        endPos = line.indexOf("/\"", offset);
                        if (endPos >= 0) {
                            endPos++;
                            String placeName = line.substring(offset, endPos);
                            // Links that begin with "/" are left out of the list.
                            if (!placeName.startsWith("/")) {
                                maps.add(placeName);
                            }
                        }
                    }
                }
                return maps;
            }


            protected void showResult(List<String> result) {
                // The error is checked first because result is null whenever runInBackground
                // threw.
                if (hasError()) {
                    getError().printStackTrace();
                    Logger.log("Are you connected to the internet? Problem while fetching remote area list: "
                            + getErrorMessage());
                } else if (result.isEmpty()) {
                    Logger.log("No maps created for your version!? " + currentUrl);
                } else {
                    showMapList(result);
                }
            }

            @Override
            protected void onPostExecute(List<String> result) {
                showResult(result);
            }

        }.execute();
    }

    // show the available maps and folders
    private void showMapList(List<String> result) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1);
        adapter.addAll(result);
        final ListView mapList = (ListView) findViewById(R.id.mapList);
        mapList.setAdapter(adapter);
        mapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                String mapFileName = (String) adapterView.getItemAtPosition(position);
                /**
                 * check if the name contains .map; if not open the folder
                 * else download the map
                 */
                if (mapFileName.contains(".map")) {
                    downloadMap(mapFileName);
                } else {
                    openFolder(mapFileName);
                    // Pushed after openFolder so that the stack mirrors the segments appended to
                    // currentUrl.
                    pathStack.add(mapFileName);
                }
            }
        });
    }

    final void downloadMap(String mapName) {
        // Must come before the task starts, because MapDownloadTask reads the same preference key
        // to name the output file.
        saveMapName(mapName);
        // currentUrl already ends with a separator or with a folder's trailing slash, so the map
        // name is appended directly.
        new MapDownloadTask(this).execute(currentUrl + mapName);
    }

    private void saveMapName(String downloadedFilename) {
        SharedPreferences pref = getSharedPreferences("pbnPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("mapFileName", downloadedFilename);
        editor.commit();
    }

    // convert streams to string

    private String readStream(InputStream inputStream) {
        InputStream in = new BufferedInputStream(inputStream, 8192);
        try {
            byte[] contents = new byte[8192];

            int bytesRead = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads in 8192-byte chunks until end of stream and then decodes the whole body as
            // UTF-8.
            while ((bytesRead = in.read(contents)) != -1) {
                baos.write(contents, 0, bytesRead);
            }
            in.close();
            return baos.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // a broken connection is reported as such, not as an empty listing
            throw new RuntimeException(e);
        }
        // Reached only through the UnsupportedEncodingException branch, which yields an empty
        // response and therefore an empty map list.
        return "";
    }

    /**
     * Download and return the entity for the given URL
     *
     * @return the entity
     */
    private static HttpEntity getEntityFromUrl(String url) {
        // Any failure, including a response without an entity, leaves as a RuntimeException, which
        // the surrounding task stores as its error.
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);

        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                return httpEntity;
            }
            throw new RuntimeException("no entity for URL " + url);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDownloadFinished() {
        // MapDownloadTask calls this after every download, whether it succeeded or failed, so the
        // browser always closes.
        finish();
    }

    @Override
    public void onBackPressed() {
		/*
		 * If the pathStack size is less than or equal to 1, the activity will
		 * finish. Otherwise the last path is removed from the stack and from
		 * the current URL, and the folder is reloaded with the new content.
		 */
        if (pathStack.size() <= 1) {
            super.onBackPressed();
        } else {
            // With currentUrl "B//region/" and lastFolder "region/", 7 plus 2 characters are cut
            // to leave "B", and openFolder("") then restores "B/".
            String lastFolder = (String) pathStack.remove(pathStack.size() - 1);
            // only the last folder goes, with the separator before it and the one openFolder adds
            currentUrl = currentUrl.substring(0, currentUrl.length() - lastFolder.length() - 2 * File.separator.length());
            openFolder("");
        }
    }
}
