/*
 * Fetches a place text search over HTTPS off the UI thread and hands the parsed places to
 * SearchPlaceFragment. doInBackground passes the URL string to fetchSearchResults, which opens a
 * GET connection and returns its input stream, or null on failure. onPostExecute gives that stream
 * to onSearchStreamLoaded. That method either reports no result or passes the list from
 * PlaceXmlParser to the fragment's onSearchResults.
 */
package english.bike.navi.history;

import android.os.AsyncTask;

import english.bike.navi.R;
import english.bike.navi.place.PlaceXmlParser;
import english.bike.navi.utils.ProgressHelper;

import com.evdavex.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class SearchPlaceTask extends AsyncTask {

    final SearchPlaceFragment fragment;

    SearchPlaceTask(SearchPlaceFragment frag) {
        super();
        fragment = frag;
    }

    protected InputStream fetchSearchResults(String... params) {
        URL url = null;
        try {
            // Only params[0] is used. A malformed URL returns null, which ends as the no-result
            // toast.
            url = new URL(params[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        // The default TLS socket factory is installed before openConnection so this connection
        // picks it up.
        SearchPlaceFragment.initSslContext();

        HttpsURLConnection urlConnection = null;
        try {
            urlConnection = (HttpsURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // A ProtocolException is only logged, and the connection continues with its default
            // method, which for HttpURLConnection is GET.
            urlConnection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        urlConnection.setDoInput(true);

        InputStream is = null;

        try {
            // no connection, or an error status, leaves is null: no result
            urlConnection.connect();

            is = urlConnection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    protected void onSearchStreamLoaded(InputStream is)  {
        if(is == null) {
            // The progress dialog shown before the search is dismissed here as well, so a failed
            // fetch does not leave it open.
            ProgressHelper.dismiss();
            ToastUtils.showToast(fragment.mActivity, fragment.getString(R.string.no_search_result));
        }
        else {
            // The stream is parsed here, inside onPostExecute, so the parsing runs on the UI
            // thread.
            fragment.onSearchResults(new PlaceXmlParser().parsePlaces(is));
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchSearchResults((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onSearchStreamLoaded((InputStream) result);
    }
}
