/*
 * Stand-in for Google's Places text search (XML): answers ?query=keyword with every place in
 * places.txt (kept beside this file) whose name or address contains the keyword, ignoring case,
 * in the response shape PlaceXmlParser reads. No match gives ZERO_RESULTS and no result.
 * A request other than GET gets 405 Method Not Allowed.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class PlacesHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) { // the service takes GET only
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String keyword = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("query=")) {
                keyword = URLDecoder.decode(param.substring(6), "UTF-8").trim().toLowerCase(Locale.ROOT);
            }
        }
        StringBuilder results = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PlacesHandler.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] place = line.split("\t");
                // An empty or missing query gives ZERO_RESULTS here; Google answers
                // INVALID_REQUEST.
                if (line.startsWith("#") || place.length < 4 || keyword.isEmpty()
                        || !(place[0] + "\n" + place[1]).toLowerCase(Locale.ROOT).contains(keyword)) {
                    continue;
                }
                // Every match is returned with only a name, address and location: there is no
                // 20-result page limit and no next_page_token, as Google's pages have, and no
                // place_id or types.
                results.append("<result><name>").append(escape(place[0]))
                        .append("</name><formatted_address>").append(escape(place[1]))
                        .append("</formatted_address><geometry><location><lat>").append(place[2])
                        .append("</lat><lng>").append(place[3])
                        .append("</lng></location></geometry></result>");
            }
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PlaceSearchResponse><status>"
                + (results.length() == 0 ? "ZERO_RESULTS" : "OK") + "</status>" + results
                + "</PlaceSearchResponse>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
