package english.bike.navi.history;

import android.os.AsyncTask;

import english.bike.navi.R;
import english.bike.navi.place.PlaceXmlParser;
import english.bike.navi.utils.ProgressHelper;

import com.evdavex.utils.ToastUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fetches the search XML off the UI thread. params[0] is the request URL. The result is the
 * response InputStream, or null when the request failed.
 */
class SearchPlaceTask extends AsyncTask {

    final SearchPlaceFragment fragment;

    SearchPlaceTask(SearchPlaceFragment frag) {
        super();
        fragment = frag;
    }

    protected InputStream fetchSearchResults(String... params) {
        URL url = null;
        try {
            url = new URL(params[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        SearchPlaceFragment.initSslContext();

        HttpsURLConnection urlConnection = null;
        try {
            urlConnection = (HttpsURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            urlConnection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);

        OutputStream os = null;
        try {
            os = urlConnection.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // no connection could be made, report no result
        if (os == null) {
            return null;
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        InputStream is = null;

        try {
            writer.flush();
            writer.close();
            os.close();

            urlConnection.connect();

            is = urlConnection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Runs on the UI thread. A null stream means the request failed and is reported as no results.
     * Any parsed list, even null or empty, goes to onSearchResults, which handles both cases.
     */
    protected void onSearchStreamLoaded(InputStream is)  {
        if(is == null) {
            ProgressHelper.dismiss();
            ToastUtils.showToast(fragment.mActivity, fragment.getString(R.string.no_search_result));
        }
        else {
            PlaceXmlParser placeXmlParser = new PlaceXmlParser();
            ArrayList placeList = placeXmlParser.parsePlaces(is);
            fragment.onSearchResults(placeList);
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
