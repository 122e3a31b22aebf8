/*
 * Reads a place-search XML response into a list of Place objects, one per result element. Inside a
 * result, text is kept for name, formatted_address, lat and lng, and the closing result tag builds
 * the Place and clears the values for the next one. Any exception from the pull parser discards
 * everything and returns null instead of a partial list.
 */
package english.bike.navi.place;

import com.evdavex.utils.XmlParserBase;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

public class PlaceXmlParser extends XmlParserBase {

    public ArrayList parsePlaces(InputStream inputStream) {

        XmlPullParser parser = mParser;
        ArrayList places = new ArrayList();
        int eventType;

        boolean inResult = false;

        // An empty string means not yet seen, so a result that lacks a tag gives a Place with that
        // field empty.
        String currentTag = "";
        String name = "";
        String address = "";
        String lat = "";
        String lng = "";

        try {
            parser.setInput(inputStream, "utf-8");
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    String tag = parser.getName();
                    // currentTag is also set on end tags, so text between elements is matched
                    // against the tag that just closed.
                    currentTag = tag;

                    // Text outside any result is ignored because inResult stays false until this
                    // tag is seen.
                    if (tag.equals("result")) {
                        inResult = true;
                    }

                } else if (eventType == XmlPullParser.TEXT) {

                    // The empty-string check keeps only the first text for each field, so if a
                    // result holds two lat elements, the first one wins.
                    if (inResult && currentTag.equals("name") && name.equals("")) {
                        name = parser.getText();
                    }

                    if (inResult && currentTag.equals("formatted_address") && address.equals("")) {
                        address = parser.getText();
                    }

                    if (inResult && currentTag.equals("lat") && lat.equals("")) {
                        lat = parser.getText();
                    }

                    if (inResult && currentTag.equals("lng") && lng.equals("")) {
                        lng = parser.getText();
                    }

                } else if (eventType == XmlPullParser.END_TAG) {

                    String tag = parser.getName();
                    currentTag = tag;

                    if (tag.equals("result")) {

                        Place place = new Place();
                        place.setName(name);
                        place.setAddress(address);
                        place.setLat(lat);
                        place.setLng(lng);
                        places.add(place);

                        // Reset data
                        inResult = false;
                        currentTag = "";
                        name = "";
                        address = "";
                        lat = "";
                        lng = "";
                    }

                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            places = null;
        }
        return places;
    }

}
