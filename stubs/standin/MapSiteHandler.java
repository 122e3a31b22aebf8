/*
 * Stand-in for the mapsforge map download site (download.mapsforge.org/maps): mounted at /maps by
 * LocalServers, it lists the folders and .map files of the maps/ folder beside this file as HTML
 * links, one a line ("name/" for a folder), and serves the .map files.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public final class MapSiteHandler implements HttpHandler {
    private final File root;

    public MapSiteHandler() throws URISyntaxException {
        root = new File(MapSiteHandler.class.getResource("maps").toURI());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The app joins paths with extra slashes ("maps//europe/"); a web server reads them as one.
        String path = exchange.getRequestURI().getPath().substring("/maps".length()).replaceAll("/+", "/");
        File file = new File(root, path);
        boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath());
        byte[] body = null;
        if (inside && file.isDirectory()) {
            // The index has only bare links and leaves out every file but .map ones, unlike the
            // download site's index pages, which also give a parent link, sizes and dates.
            StringBuilder html = new StringBuilder("<html><body>\n");
            String[] names = file.list();
            Arrays.sort(names);
            for (String name : names) {
                boolean folder = new File(file, name).isDirectory();
                if (folder || name.endsWith(".map")) {
                    String link = folder ? name + "/" : name;
                    html.append("<a href=\"").append(link).append("\">").append(link).append("</a><br>\n");
                }
            }
            body = html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else if (inside && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        }
        if (body == null) {
            body = "Not found\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            // A Range header is ignored, so the whole file always comes with 200, where the
            // download site answers a range with 206.
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
