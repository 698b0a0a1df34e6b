// Stand-in for the video service that R.string.my_url and R.string.check_url name, which can't be
// had here. It listens on this machine only, serves the files of a folder, and answers a lookup
// by fetching the page over HTTP and listing the videos it holds.
package videoservice;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Two lookup routes feed one path: /video_data takes the page address from the url query parameter
 * and /check_url takes it from the mediaurl field of a form body, and each passes it to lookUp.
 * lookUp parses the fetched page with Jsoup and gathers each video or source element that has a
 * src, using its label (or else its type) as the format and the first non-empty poster as the
 * thumbnail. answer turns the result into one of two JSON shapes, or into a 404 JSON error when
 * lookUp gives null; the check_url shape also sends one HEAD request per video to report its size.
 * Any other path is resolved against the folder and served only when its canonical path lies
 * inside that folder, and a HEAD request gets headers alone.
 */
public class VideoService {
    public static final int PORT = 8089;

    private final HttpServer server;
    private final File folder;

    public VideoService(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/video_data", exchange -> {
            String page = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("url=")) {
                    page = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                }
            }
            answer(exchange, lookUp(page), false);
        });
        server.createContext("/check_url", exchange -> {
            String page = "";
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                if (pair.startsWith("mediaurl=")) {
                    page = URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
                }
            }
            answer(exchange, lookUp(page), true);
        });
        server.createContext("/", this::serveFile);
        // A lookup fetches pages that this same server may serve, so requests get threads of
        // their own.
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The videos of a page, or null when the page can't be fetched or holds none. */
    private Page lookUp(String pageUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl).openConnection();
            if (connection.getResponseCode() != 200) {
                return null;
            }
            Document document;
            try (InputStream input = connection.getInputStream()) {
                document = Jsoup.parse(input, null, pageUrl);
            }
            Page page = new Page();
            page.title = document.title();
            page.author = document.select("meta[name=author]").attr("content");
            page.provider = new URL(pageUrl).getHost();
            for (Element element : document.select("video[src], source[src]")) {
                Element video = element.tagName().equals("video") ? element : element.closest("video");
                String poster = video == null ? "" : video.absUrl("poster");
                if (page.thumb == null && !poster.isEmpty()) {
                    page.thumb = poster;
                }
                String format = element.hasAttr("label") ? element.attr("label") : element.attr("type");
                page.videos.add(new String[]{element.absUrl("src"), format});
            }
            return page.videos.isEmpty() ? null : page;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private void answer(HttpExchange exchange, Page page, boolean checkShape) throws IOException {
        if (page == null) {
            send(exchange, 404, "{\"error\":\"no video found\"}".getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        Map<String, Object> json = new LinkedHashMap<>();
        if (checkShape) {
            json.put("filename", page.title);
            json.put("channel", page.author);
            json.put("service", page.provider);
            json.put("thumb", page.thumb);
            List<Map<String, String>> urls = new ArrayList<>();
            for (String[] video : page.videos) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("text", video[1]);
                item.put("url", video[0]);
                String path = new URL(video[0]).getPath();
                item.put("filetype", path.contains(".") ? path.substring(path.lastIndexOf('.') + 1) : "");
                item.put("size", String.valueOf(sizeOf(video[0])));
                urls.add(item);
            }
            json.put("url", urls);
        } else {
            Map<String, Object> links = new LinkedHashMap<>();
            for (int i = 0; i < page.videos.size(); i++) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("url", page.videos.get(i)[0]);
                item.put("format", page.videos.get(i)[1]);
                links.put(String.valueOf(i), item);
            }
            Map<String, String> videoData = new LinkedHashMap<>();
            videoData.put("title", page.title);
            videoData.put("author_name", page.author);
            videoData.put("provider_name", page.provider);
            videoData.put("thumbnail_url", page.thumb);
            json.put("links", links);
            json.put("video_data", videoData);
        }
        send(exchange, 200, new Gson().toJson(json).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** The byte count that the file's server reports, -1 when it reports none. */
    private static long sizeOf(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("HEAD");
        long size = connection.getContentLengthLong();
        connection.disconnect();
        return size;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        String type = Files.probeContentType(file.toPath());
        send(exchange, 200, Files.readAllBytes(file.toPath()), type == null ? "application/octet-stream" : type);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        }
        exchange.close();
    }

    private static class Page {
        String title;
        String author;
        String provider;
        String thumb;
        final List<String[]> videos = new ArrayList<>();
    }

    /** Usage: VideoService FOLDER [PORT] */
    public static void main(String[] args) throws IOException, InterruptedException {
        File folder = new File(args.length > 0 ? args[0] : ".");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        new VideoService(port, folder).start();
        System.out.println("Video service on http://localhost:" + port + "/, serving " + folder.getAbsolutePath());
        // Runs until stopped.
        Thread.currentThread().join();
    }
}
