// Stand-in for an IP camera (a device, not rebuilt here): answers the HTTP calls the app makes.
// Run: java stubs/IpCamera.java <port> <username> <password>   (listens on 127.0.0.1)
// GET / answers 200 without login; every other path needs HTTP Basic login with that username and
// password. Snapshots and MJPEG streams are drawn when asked; /form/get* answer what /form/set*
// last stored.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class IpCamera {
    static final String BOUNDARY = "frame";
    static final Map<String, String> settings = new HashMap<>(Map.of("ENABLE_alarm", "0", "ENABLE_audio", "0", "LEDCTRL", "0"));
    static final AtomicInteger frames = new AtomicInteger();
    static String login;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        login = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 50);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", IpCamera::handle);
        server.start();
        System.out.println("IP camera stand-in on http://127.0.0.1:" + args[0]);
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/")) {
                send(ex, 200, "text/plain", "IP camera\n".getBytes());
            } else if (!login.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
                send(ex, 401, "text/plain", "Unauthorized\n".getBytes());
            } else if (path.equals("/snapshot.jpg") || path.equals("/snapshot1.jpg")) {
                send(ex, 200, "image/jpeg", frame(path.equals("/snapshot.jpg")));
            } else if (path.equals("/stream.jpg") || path.equals("/stream1.jpg")) {
                stream(ex, path.equals("/stream.jpg"));
            } else if (path.startsWith("/form/")) {
                send(ex, 200, "text/plain", (form(path.substring(6), query(ex)) + "\n").getBytes());
            } else {
                send(ex, 404, "text/plain", "Not found\n".getBytes());
            }
        }
    }

    static synchronized String form(String name, Map<String, String> q) {
        switch (name) {
            case "getAlarm": return "ENABLE=" + settings.get("ENABLE_alarm");
            case "getAudio": return "ENABLE=" + settings.get("ENABLE_audio");
            case "getNightVision": return "LEDCTRL=" + settings.get("LEDCTRL");
            case "getSysStatus": return "000\nMODEL=Y-CAM\nFRAMES=" + frames.get();
            case "setAlarm": return store("ENABLE_alarm", q.get("ENABLE"), "01");
            case "setAudio": return store("ENABLE_audio", q.get("ENABLE"), "01");
            case "setNightVision": return store("LEDCTRL", q.get("LEDCTRL"), "012");
            case "setStream":
                q.forEach((k, v) -> settings.put("stream_" + k, v));
                return "000";
            default: return "100";
        }
    }

    static String store(String key, String value, String allowed) {
        if (value == null || value.length() != 1 || allowed.indexOf(value.charAt(0)) < 0) {
            return "100";
        }
        settings.put(key, value);
        return "000";
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return q;
    }

    /** A new picture: the frame count and the time, on a colour that changes with the count. */
    static byte[] frame(boolean large) throws IOException {
        int n = frames.incrementAndGet();
        int w = large ? 640 : 320, h = large ? 480 : 240;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((n % 60) / 60f, 0.5f, 0.6f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 10));
        g.drawString("Frame " + n, w / 10, h / 3);
        g.drawString(LocalTime.now().withNano(0).toString(), w / 10, h * 2 / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** multipart/x-mixed-replace, five frames a second, until the client goes away. */
    static void stream(HttpExchange ex, boolean large) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=" + BOUNDARY);
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            while (true) {
                byte[] jpeg = frame(large);
                out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes());
                out.write(jpeg);
                out.write("\r\n".getBytes());
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException gone) {
            // the client closed the stream
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
