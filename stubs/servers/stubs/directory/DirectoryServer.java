package stubs.directory;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.directory.DirectoryData.Street;
import stubs.directory.DirectoryData.Town;

/**
 * Stand-in for the app's directory service (the server behind the string resource serverURL):
 * an HTTP server on 127.0.0.1:8781 answering every path that com.veltenia.ed.client builds, with
 * form-encoded requests and the one-key JSON wrappers that the client parses, over the data set
 * in stubs/data/directory. Registrations, log events, reviews and profiles are kept in memory.
 * Start it with main() from the command line (README), or with start()/stop() from tests.
 */
public class DirectoryServer {

    public static final int PORT = 8781;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT + "/";

    private static HttpServer server;
    private static ExecutorService executor;
    private static DirectoryData data;
    private static DirectorySearch search;
    private static final Gson GSON = new Gson();
    private static final List<String> logLines = new ArrayList<String>();
    private static final Map<String, JsonObject> profiles = new LinkedHashMap<String, JsonObject>();
    private static int applications;

    public static void main(String[] args) throws Exception {
        start();
        if (server == null) {
            System.exit(1);
        }
        System.out.println("Directory stand-in listening on " + BASE_URL);
        Thread.currentThread().join();
    }

    /**
     * Starts the server with fresh data and empty memory; does nothing if it runs already. When
     * the port is taken (the command-line server, or an instance that a test started under another
     * class loader), that one is left serving.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        data = new DirectoryData();
        search = new DirectorySearch(data, BASE_URL);
        logLines.clear();
        profiles.clear();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            System.err.println("Directory stand-in: port " + PORT + " already served, left as it is");
            return;
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new Handler());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Every event line that log has received since start, as printed. */
    public static List<String> logLines() {
        synchronized (logLines) {
            return new ArrayList<String>(logLines);
        }
    }

    /** The parameters of a request: the query and a form body, repeated keys kept in order. */
    static final class Params {
        private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

        Params(String... encoded) {
            for (String text : encoded) {
                if (text == null) {
                    continue;
                }
                for (String pair : text.split("&")) {
                    if (pair.length() == 0) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    if (!values.containsKey(name)) {
                        values.put(name, new ArrayList<String>());
                    }
                    values.get(name).add(value);
                }
            }
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }

        /** The first value, "" when absent or sent without a value. */
        String get(String name) {
            List<String> list = values.get(name);
            return list == null ? "" : list.get(0).trim();
        }

        /** The non-empty values of a repeated key. */
        List<String> all(String name) {
            List<String> list = new ArrayList<String>();
            if (values.containsKey(name)) {
                for (String value : values.get(name)) {
                    if (value.trim().length() > 0) {
                        list.add(value.trim());
                    }
                }
            }
            return list;
        }

        Map<String, List<String>> map() {
            return values;
        }
    }

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
                Params p = new Params(exchange.getRequestURI().getRawQuery(), body(exchange));
                boolean get = exchange.getRequestMethod().equals("GET");
                String[] parts = path.split("/");
                if (path.startsWith("images/")) {
                    byte[] image = parts.length == 2 ? DirectoryData.bytes("directory/images/" + parts[1]) : null;
                    send(exchange, image == null ? 404 : 200, "image/png", image);
                } else if (path.startsWith("pages/")) {
                    page(exchange, parts);
                } else if (path.equals("search")) {
                    json(exchange, "searchResponse", search.search(p));
                } else if (path.equals("getdetails")) {
                    json(exchange, "getDetailsResponse", search.details(p));
                } else if (path.equals("geocode")) {
                    json(exchange, "geocodeResponse", geocode(p));
                } else if (path.equals("reversegeocode")) {
                    json(exchange, "geocodeResponse", reverseGeocode(p));
                } else if (path.equals("register")) {
                    json(exchange, "registerResponse", register(p));
                } else if (path.equals("log")) {
                    log(p);
                    send(exchange, 200, "text/plain", new byte[0]);
                } else if (path.equals("getopcosettings")) {
                    json(exchange, "getOpcoSettingsResponse", data.settings.getAsJsonObject(p.get("opco")));
                } else if (path.equals("resources/suggestions")) {
                    suggestions(exchange, p, "suggestionsResponse", "suggestionLists", "suggestionTypes", "suggestionType");
                } else if (path.equals("resources/suggestions/refine")) {
                    suggestions(exchange, p, "refineSuggestionsResponse", "refineSuggestionLists", "headerIds", "headerId");
                } else if (path.equals("resources/refinements")) {
                    json(exchange, "refinementsResponse", refinements(p));
                } else if (path.equals("searchsuggestions")) {
                    json(exchange, "searchSuggestionsResponse", searchSuggestions(p));
                } else if (path.equals("rnr")) {
                    int rating = DirectorySearch.toInt(p.get("rating"), 0);
                    if (rating < 1 || rating > 5) {
                        send(exchange, 400, "text/plain", "rating 1 to 5".getBytes(StandardCharsets.UTF_8));
                    } else {
                        string(exchange, search.addReview(p.get("listingId"), author(p.get("authorUserId")),
                                String.valueOf(rating), p.get("title"), p.get("text")));
                    }
                } else if (parts.length == 3 && parts[0].equals("rnr") && parts[2].equals("inappropriate")) {
                    string(exchange, search.markInappropriate(parts[1]) ? parts[1] : null);
                } else if (path.equals("profile") && get) {
                    sendJson(exchange, findProfile(p.get("provider"), p.get("providerUserId")));
                } else if (path.equals("profile")) {
                    string(exchange, saveProfile(null, p));
                } else if (parts.length == 2 && parts[0].equals("profile") && get) {
                    sendJson(exchange, profile(parts[1]));
                } else if (parts.length == 2 && parts[0].equals("profile")) {
                    string(exchange, saveProfile(parts[1], p));
                } else {
                    send(exchange, 404, "text/plain", (byte[]) null);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Sends {"key": value}, or 404 when there is no value. */
    private static void json(HttpExchange exchange, String key, JsonElement value) throws IOException {
        JsonObject wrapper = null;
        if (value != null) {
            wrapper = new JsonObject();
            wrapper.add(key, value);
        }
        sendJson(exchange, wrapper);
    }

    /** Sends a JSON string (the answer the client parses as String), or 404 when null. */
    private static void string(HttpExchange exchange, String value) throws IOException {
        sendJson(exchange, value == null ? null : new JsonPrimitive(value));
    }

    /** Sends the JSON, or 404 when it is null. */
    private static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, json == null ? 404 : 200, "application/json; charset=utf-8",
                json == null ? null : GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (status == 204) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            byte[] bytes = body == null ? new byte[0] : body;
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }

    /** Registers an application and hands out its new applicationId. */
    private static synchronized JsonObject register(Params p) {
        JsonObject response = new JsonObject();
        response.addProperty("applicationId", "app-" + p.get("opco") + "-" + (++applications));
        return response;
    }

    /** Keeps and prints one line per event row of the parallel arrays. */
    private static void log(Params p) {
        Map<String, List<String>> all = p.map();
        List<String> actions = all.containsKey("actionIds") ? all.get("actionIds") : Collections.<String>emptyList();
        for (int i = 0; i < actions.size(); i++) {
            StringBuilder line = new StringBuilder("LOG app=" + p.get("applicationId") + " opco=" + p.get("opco"));
            for (String key : new String[] {"sessionIds", "actionIds", "times", "latitudes", "longitudes", "locales"}) {
                List<String> values = all.get(key);
                line.append(' ').append(key, 0, key.length() - 1).append('=')
                        .append(values != null && i < values.size() ? values.get(i) : "");
            }
            line.append(" extra=").append(all.containsKey("extraParameters" + i) ? all.get("extraParameters" + i) : "[]");
            System.out.println(line);
            synchronized (logLines) {
                logLines.add(line.toString());
            }
        }
    }

    /**
     * The lists of the locale(s) and types (or header ids) asked for that changed after
     * ifModifiedSince; 204 (nothing new) when there are none.
     */
    private static void suggestions(HttpExchange exchange, Params p, String key, String listsKey, String typesParam,
            String typeKey) throws IOException {
        long since = Math.max(0, toLong(p.get("ifModifiedSince")));
        JsonArray lists = new JsonArray();
        for (JsonElement list : data.suggestions.getAsJsonArray(listsKey)) {
            JsonObject l = list.getAsJsonObject();
            if (p.all("locales").contains(DirectorySearch.str(l, "locale"))
                    && p.all(typesParam).contains(DirectorySearch.str(l, typeKey))
                    && l.get("lastModified").getAsLong() > since) {
                lists.add(l);
            }
        }
        if (lists.size() == 0) {
            send(exchange, 204, "text/plain", (byte[]) null);
            return;
        }
        JsonObject response = new JsonObject();
        response.add(listsKey, lists);
        json(exchange, key, response);
    }

    /**
     * The refinement groups of the vertical headers asked for, when they changed after
     * ifModifiedSince; an empty list when they did not.
     */
    private static JsonObject refinements(Params p) {
        String modified = data.refinements.get("lastModifiedSince").getAsString();
        JsonArray list = new JsonArray();
        if (toLong(p.get("ifModifiedSince")) < Long.parseLong(modified)) {
            for (JsonElement element : data.refinements.getAsJsonArray("refinements")) {
                JsonObject refinement = element.getAsJsonObject().deepCopy();
                if (!p.all("verticalHeaderIds").contains(refinement.get("verticalHeaderId").getAsString())) {
                    continue;
                }
                refinement.addProperty("lastModifiedSince", modified);
                for (JsonElement group : refinement.getAsJsonArray("refineGroups")) {
                    for (JsonElement option : group.getAsJsonObject().getAsJsonArray("refineOptions")) {
                        JsonObject o = option.getAsJsonObject();
                        o.addProperty("iconUrl", BASE_URL + "images/" + o.remove("icon").getAsString());
                        o.remove("filter");
                    }
                }
                list.add(refinement);
            }
        }
        JsonObject response = new JsonObject();
        response.add("refinements", list);
        return response;
    }

    /** The suggestions of the locale and type that begin with (a word beginning with) the text. */
    private static JsonObject searchSuggestions(Params p) {
        String text = DirectoryData.normalise(p.get("searchString"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement list : data.suggestions.getAsJsonArray("suggestionLists")) {
            JsonObject l = list.getAsJsonObject();
            if (DirectorySearch.str(l, "locale").equals(p.get("locale"))
                    && DirectorySearch.str(l, "suggestionType").equals(p.get("suggestionType"))) {
                for (JsonElement suggestion : l.getAsJsonArray("suggestions")) {
                    String value = " " + DirectoryData.normalise(DirectorySearch.str(suggestion, "value"));
                    if (value.contains(" " + text)) {
                        found.add(suggestion.getAsJsonObject());
                    }
                }
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("priority").getAsInt() - a.get("priority").getAsInt();
            }
        });
        int max = DirectorySearch.toInt(p.get("numberOfSuggestions"), 10);
        JsonArray suggestions = new JsonArray();
        for (int i = 0; i < found.size() && (max <= 0 || i < max); i++) {
            suggestions.add(found.get(i));
        }
        JsonObject response = new JsonObject();
        response.add("suggestions", suggestions);
        return response;
    }

    /** The streets named in the free text (a house number kept), else the towns' centres. */
    private static JsonObject geocode(Params p) {
        String text = p.get("freeText");
        DirectoryData.Place place = data.place(text);
        Matcher number = Pattern.compile("\\b(\\d+[a-zA-Z]?)\\b").matcher(text);
        String streetNumber = number.find() ? number.group(1) : "";
        JsonArray addresses = new JsonArray();
        for (Street street : place.streets) {
            addresses.add(address(street.name, streetNumber, street.town, street.latitude, street.longitude));
        }
        if (place.streets.isEmpty()) {
            for (Town town : place.towns) {
                addresses.add(address("", "", town, town.latitude, town.longitude));
            }
        }
        return addresses(addresses, p, null);
    }

    /**
     * The streets nearest the point within radius metres (1 km when 0), nearest first; else the
     * nearest town within 10 km.
     */
    private static JsonObject reverseGeocode(Params p) {
        final double[] at = DirectorySearch.point(p.get("latitude"), p.get("longitude"));
        if (at == null) {
            return null;
        }
        double radius = DirectorySearch.toInt(p.get("radius"), 0);
        radius = radius > 0 ? radius : 1000;
        List<Street> near = new ArrayList<Street>();
        for (Street street : data.streets) {
            if (DirectoryData.distance(at[0], at[1], street.latitude, street.longitude) <= radius) {
                near.add(street);
            }
        }
        Collections.sort(near, new Comparator<Street>() {
            @Override
            public int compare(Street a, Street b) {
                return Double.compare(DirectoryData.distance(at[0], at[1], a.latitude, a.longitude),
                        DirectoryData.distance(at[0], at[1], b.latitude, b.longitude));
            }
        });
        JsonArray addresses = new JsonArray();
        for (Street street : near) {
            addresses.add(address(street.name, "", street.town, street.latitude, street.longitude));
        }
        if (near.isEmpty()) {
            Town nearest = null;
            for (Town town : data.towns) {
                double d = DirectoryData.distance(at[0], at[1], town.latitude, town.longitude);
                if (d <= 10000 && (nearest == null
                        || d < DirectoryData.distance(at[0], at[1], nearest.latitude, nearest.longitude))) {
                    nearest = town;
                }
            }
            if (nearest != null) {
                addresses.add(address("", "", nearest, nearest.latitude, nearest.longitude));
            }
        }
        return addresses(addresses, p, at);
    }

    private static JsonObject address(String street, String number, Town town, double latitude, double longitude) {
        JsonObject address = new JsonObject();
        address.addProperty("street", street);
        address.addProperty("streetNumber", number);
        address.addProperty("city", town.name);
        address.addProperty("latitude", String.valueOf(latitude));
        address.addProperty("longitude", String.valueOf(longitude));
        return address;
    }

    private static JsonObject addresses(JsonArray all, Params p, double[] at) {
        int max = DirectorySearch.toInt(p.get("maxNumberOfAddresses"), 0);
        JsonArray addresses = new JsonArray();
        for (int i = 0; i < all.size() && (max <= 0 || i < max); i++) {
            addresses.add(all.get(i));
        }
        JsonObject response = new JsonObject();
        response.add("addresses", addresses);
        if (at != null) {
            response.addProperty("myLat", String.valueOf(at[0]));
            response.addProperty("myLon", String.valueOf(at[1]));
        }
        return response;
    }

    /** A review's author: the nick name of a known profile id, else the id as given. */
    private static synchronized String author(String userId) {
        JsonObject profile = profiles.get(userId);
        return profile != null && DirectorySearch.str(profile, "nickName").length() > 0
                ? DirectorySearch.str(profile, "nickName") : userId;
    }

    /** Creates (id null) or updates a profile from the form; returns its id, or null if unknown. */
    private static synchronized String saveProfile(String id, Params p) {
        JsonObject profile;
        if (id == null) {
            id = "profile-" + (profiles.size() + 1);
            profile = new JsonObject();
            profile.addProperty("id", id);
            profiles.put(id, profile);
        } else {
            profile = profiles.get(id);
            if (profile == null) {
                return null;
            }
        }
        for (Map.Entry<String, List<String>> entry : p.map().entrySet()) {
            if (entry.getKey().equals("phoneNumbers")) {
                JsonArray numbers = new JsonArray();
                for (String number : p.all("phoneNumbers")) {
                    numbers.add(number);
                }
                profile.add("phoneNumbers", numbers);
            } else if (!entry.getKey().equals("id") && p.get(entry.getKey()).length() > 0) {
                profile.addProperty(entry.getKey(), p.get(entry.getKey()));
            }
        }
        return id;
    }

    private static synchronized JsonObject profile(String id) {
        return profiles.get(id);
    }

    private static synchronized JsonObject findProfile(String provider, String providerUserId) {
        for (JsonObject profile : profiles.values()) {
            if (provider.equals(DirectorySearch.str(profile, "providerId"))
                    && providerUserId.equals(DirectorySearch.str(profile, "providerUserId"))) {
                return profile;
            }
        }
        return null;
    }

    /** The listing's own web page (detailURL, website, banner), its coupon, or its reviews. */
    private static void page(HttpExchange exchange, String[] parts) throws IOException {
        JsonObject listing = parts.length >= 2 ? search.listing(parts[1]) : null;
        String what = parts.length == 3 ? parts[2] : "";
        if (listing == null || parts.length > 3 || !(what.equals("") || what.equals("reviews")
                || what.equals("coupon") && listing.has("coupon"))) {
            send(exchange, 404, "text/plain", (byte[]) null);
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h1>" + DirectorySearch.str(listing, "name") + "</h1>");
        if (what.equals("coupon")) {
            html.append("<p>").append(DirectorySearch.str(listing, "coupon")).append("</p>");
        } else if (what.equals("reviews")) {
            for (JsonObject review : search.reviews(parts[1])) {
                html.append(String.format(Locale.ROOT, "<p>%s (%s): %s</p>", DirectorySearch.str(review, "author"),
                        DirectorySearch.str(review, "rating"), DirectorySearch.str(review, "text")));
            }
        } else {
            html.append("<p>").append(DirectorySearch.str(listing, "street")).append(' ')
                    .append(DirectorySearch.str(listing, "number")).append(", ")
                    .append(data.town(DirectorySearch.str(listing, "town")).name).append("</p><p>")
                    .append(DirectorySearch.str(listing, "extraText")).append("</p>");
        }
        html.append("</body></html>");
        send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static long toLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
