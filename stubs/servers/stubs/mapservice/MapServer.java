package stubs.mapservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the map service of the map SDK (com.mirivex.android), the server that
 * R.string.oymURL names, on 127.0.0.1:8782. One address takes every call, told apart by f:
 * tiles (f=m, GET; plain placeholder images, one colour per layer, as no renderer is rebuilt),
 * routing (f=r), geocode (f=g), reverse geocode (f=rv), autocomplete (f=gac), points of interest
 * (f=a) over the data of MapData, and the usage log (f=gc), which is printed. The key sent is
 * not checked. Start: see README.
 */
public class MapServer implements HttpHandler {

    public static final int PORT = 8782;
    /** Tile layer names (the ft prefix) and their colours. */
    static final String[] LAYERS = { "plan", "sat", "hybrid" };
    static final int[] COLOURS = { 0xF2EFE9, 0x3B5E3B, 0x8A9A6A };

    private static HttpServer server;

    private Router router;
    private Geocoder geocoder;
    private Pois pois;
    private Map<String, byte[]> tiles = new HashMap<String, byte[]>();

    public MapServer(MapData data) {
        router = new Router(data);
        geocoder = new Geocoder(data);
        pois = new Pois(data, geocoder);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("map-service stand-in on http://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", new MapServer(MapData.load()));
            server.setExecutor(Executors.newFixedThreadPool(8));
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
            q.putAll(parse(new String(readAll(exchange.getRequestBody()), "ISO-8859-1")));
            String f = q.get("f");
            if ("m".equals(f)) {
                byte[] tile = tile(q);
                send(exchange, tile == null ? 404 : 200, "image/png", tile == null ? "no such tile".getBytes("UTF-8") : tile);
                return;
            }
            String reply;
            if ("r".equals(f)) {
                reply = route(q);
            } else if ("g".equals(f)) {
                reply = geocoder.geocode(q);
            } else if ("rv".equals(f)) {
                reply = q.get("x1") == null || q.get("y1") == null || q.get("r") == null && q.get("x2") == null
                        ? "error code = 400|error msg = missing x1,y1 or r or x2,y2" : geocoder.reverseGeocode(q);
            } else if ("gac".equals(f)) {
                reply = geocoder.autoComplete(q);
            } else if ("a".equals(f) && "s".equals(q.get("m"))) {
                reply = q.get("rs") == null || q.get("re") == null ? "error code = 400|error msg = missing rs or re" : pois.search(q);
            } else if ("a".equals(f) && "gh".equals(q.get("m"))) {
                reply = q.get("ids") == null ? "error code = 400|error msg = missing ids" : pois.partialData(q);
            } else if ("a".equals(f) && "g".equals(q.get("m"))) {
                reply = pois.fullData(q);
            } else if ("gc".equals(f)) {
                System.out.println("usage log: s=" + q.get("s") + " z=" + q.get("z") + " c=" + q.get("c") + " st=" + q.get("st") + " tm="
                        + q.get("tm") + " count=" + q.get("count"));
                reply = "OK\n";
            } else {
                reply = "error code = 400|error msg = unknown function " + f;
            }
            send(exchange, 200, "text/plain; charset=UTF-8", reply.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 200, "text/plain; charset=UTF-8", ("error code = 500|error msg = " + e).getBytes("UTF-8"));
        }
    }

    /** f=r: start x1,y1, vias v=x,y,x,y..., end x2,y2, tp (0 on foot), u (KM or MI), op. */
    private String route(Map<String, String> q) {
        if (q.get("x1") == null || q.get("y1") == null || q.get("x2") == null || q.get("y2") == null) {
            return "error code = 400|error msg = missing start or end";
        }
        List<double[]> points = new ArrayList<double[]>();
        points.add(latLon(q.get("x1"), q.get("y1")));
        if (q.get("v") != null && q.get("v").length() > 0) {
            String[] v = q.get("v").split(",");
            for (int i = 0; i + 1 < v.length; i += 2) {
                points.add(latLon(v[i], v[i + 1]));
            }
        }
        points.add(latLon(q.get("x2"), q.get("y2")));
        int option = q.get("op") == null ? 4 : Integer.parseInt(q.get("op"));
        return router.route(points, "0".equals(q.get("tp")), q.get("u"), option);
    }

    private static double[] latLon(String x, String y) {
        return new double[] { MapData.latitude(Double.parseDouble(y)), Double.parseDouble(x) };
    }

    /** f=m: ft={layer}_{size}, x, y, z (16 is the world, 4 by 4 tiles; each step down doubles both). */
    private byte[] tile(Map<String, String> q) throws IOException {
        try {
            String[] ft = q.get("ft").split("_");
            int size = Integer.parseInt(ft[1]), z = Integer.parseInt(q.get("z"));
            long x = Long.parseLong(q.get("x")), y = Long.parseLong(q.get("y")), half = 1L << (17 - z);
            int layer = java.util.Arrays.asList(LAYERS).indexOf(ft[0]);
            if (layer < 0 || z < 1 || z > 16 || size < 1 || size > 1024 || x < -half || x >= half || y < -half || y >= half) {
                return null;
            }
            synchronized (tiles) {
                String key = layer + "_" + size;
                if (!tiles.containsKey(key)) {
                    tiles.put(key, png(size, COLOURS[layer]));
                }
                return tiles.get(key);
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A size x size RGB PNG of one colour with a grey one-pixel border. */
    static byte[] png(int size, int colour) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int row = 0; row < size; row++) {
            raw.write(0);
            for (int col = 0; col < size; col++) {
                int c = row == 0 || col == 0 ? 0xB0B0B0 : colour;
                raw.write(c >> 16);
                raw.write(c >> 8 & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] { 8, 2, 0, 0, 0 }).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(body);
        out.write(type.getBytes("US-ASCII"));
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Form or query fields, decoded as UTF-8 (as charset=UTF-8 says). */
    static Map<String, String> parse(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (form != null && form.length() > 0) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
