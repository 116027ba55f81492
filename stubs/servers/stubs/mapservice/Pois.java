package stubs.mapservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the map service's point-of-interest calls (f=a): search (m=s), partial data
 * (m=gh) and full data (m=g) over the POIs of MapData.
 */
public class Pois {

    /** Radius in metres around a place named in free text. */
    static final double FREE_RADIUS = 5000;

    private MapData data;
    private Geocoder geocoder;
    /** Search criteria by session key, for paging with sk. */
    private Map<String, Map<String, String>> sessions = new HashMap<String, Map<String, String>>();

    public Pois(MapData data, Geocoder geocoder) {
        this.data = data;
        this.geocoder = geocoder;
    }

    private static int serverTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * m=s: lines OK, STATUS|total|sessionKey|serverTime, CENTER, BBOX, ADDR (for free text) and
     * POI lines rs..re. Free text naming no place gives STATUS|-1, naming several equally well
     * STATUS|-2 and one RES line each.
     */
    public synchronized String search(Map<String, String> request) {
        Map<String, String> q = request;
        String key = request.get("sk");
        if (key != null) {
            q = sessions.get(key);
            if (q == null) {
                return "error code = 404|error msg = unknown session " + key;
            }
        } else {
            key = "s" + (sessions.size() + 1);
            sessions.put(key, request);
        }
        StringBuilder reply = new StringBuilder("OK\n");
        if (!Geocoder.knownCountry(q.get("country"))) {
            return reply.append("STATUS|-1\n").toString();
        }
        double lat = Double.NaN, lon = Double.NaN, lat2 = Double.NaN, lon2 = Double.NaN, radius = Double.NaN;
        String address = null;
        if (q.get("free") != null) {
            List<Geocoder.Match> places = geocoder.find(q.get("free"), null, null, null, null);
            if (places.isEmpty()) {
                return reply.append("STATUS|-1\n").toString();
            }
            if (places.size() > 1 && places.get(1).score == places.get(0).score) {
                reply.append("STATUS|-2\n");
                for (Geocoder.Match m : places) {
                    if (m.score == places.get(0).score) {
                        reply.append("RES|").append(String.format(Locale.ROOT, "%.2f", m.score)).append('|')
                                .append(MapData.format(m.place.lon)).append('|').append(MapData.format(MapData.mercatorY(m.place.lat)))
                                .append('|').append(m.place.displayForm()).append("|NL\n");
                    }
                }
                return reply.toString();
            }
            lat = places.get(0).place.lat;
            lon = places.get(0).place.lon;
            radius = FREE_RADIUS;
            address = places.get(0).place.displayForm();
        } else if (q.get("x1") != null) {
            lon = Double.parseDouble(q.get("x1"));
            lat = MapData.latitude(Double.parseDouble(q.get("y1")));
            if (q.get("r") != null) {
                radius = Double.parseDouble(q.get("r"));
            } else {
                lon2 = Double.parseDouble(q.get("x2"));
                lat2 = MapData.latitude(Double.parseDouble(q.get("y2")));
            }
        }
        List<String> expression = MapData.words(q.get("sxpr"));
        int from = intOr(q.get("ps"), 0), until = intOr(q.get("pe"), 0);
        final Map<MapData.Poi, Double> found = new HashMap<MapData.Poi, Double>();
        for (MapData.Poi p : data.pois) {
            double d = Double.isNaN(lat) ? 0 : MapData.distance(lat, lon, p.lat, p.lon);
            boolean inArea = Double.isNaN(lat) || (!Double.isNaN(radius) ? d <= radius
                    : p.lat >= Math.min(lat, lat2) && p.lat <= Math.max(lat, lat2) && p.lon >= Math.min(lon, lon2) && p.lon <= Math.max(lon, lon2));
            boolean inPeriod = (until == 0 || p.start == 0 || p.start <= until) && (from == 0 || p.end == 0 || p.end >= from);
            if (inArea && inPeriod && MapData.words(p.attributes.values().toString()).containsAll(expression)) {
                found.put(p, d);
            }
        }
        List<MapData.Poi> sorted = new ArrayList<MapData.Poi>(found.keySet());
        final boolean byName = "1".equals(q.get("so"));
        Collections.sort(sorted, new Comparator<MapData.Poi>() {
            public int compare(MapData.Poi a, MapData.Poi b) {
                return byName ? String.valueOf(a.attributes.get("name")).compareTo(String.valueOf(b.attributes.get("name")))
                        : Double.compare(found.get(a), found.get(b));
            }
        });
        reply.append("STATUS|").append(sorted.size()).append('|').append(key).append('|').append(serverTime()).append('\n');
        if (!Double.isNaN(lat)) {
            reply.append("CENTER|").append(MapData.format(lon)).append('|').append(MapData.format(MapData.mercatorY(lat))).append('\n');
        }
        if (sorted.isEmpty()) {
            reply.append("BBOX|?|?|-?|-?\n");
        } else {
            double minLat = 90, minLon = 180, maxLat = -90, maxLon = -180;
            for (MapData.Poi p : sorted) {
                minLat = Math.min(minLat, p.lat);
                minLon = Math.min(minLon, p.lon);
                maxLat = Math.max(maxLat, p.lat);
                maxLon = Math.max(maxLon, p.lon);
            }
            reply.append("BBOX|").append(MapData.format(minLon)).append('|').append(MapData.format(MapData.mercatorY(minLat))).append('|')
                    .append(MapData.format(maxLon)).append('|').append(MapData.format(MapData.mercatorY(maxLat))).append('\n');
        }
        if (address != null) {
            reply.append("ADDR|").append(address).append("|NL\n");
        }
        int start = Integer.parseInt(request.get("rs")), end = Integer.parseInt(request.get("re"));
        for (int i = Math.max(0, start); i <= end && i < sorted.size(); i++) {
            poiLine(reply, sorted.get(i), found.get(sorted.get(i)), request.get("attrs"));
        }
        return reply.toString();
    }

    /** m=gh: OK, the server time, then a POI line (distance 0) for each known id of ids. */
    public String partialData(Map<String, String> q) {
        StringBuilder reply = new StringBuilder("OK\n").append(serverTime()).append('\n');
        for (String id : q.get("ids").split("\\|")) {
            MapData.Poi p = byId(id);
            if (p != null) {
                poiLine(reply, p, 0, q.get("attrs"));
            }
        }
        return reply.toString();
    }

    /** m=g: OK, the server time, POI|id|lastUpd|start|end|x|y|0 and one ATTR|name|value line per attribute. */
    public String fullData(Map<String, String> q) {
        MapData.Poi p = byId(q.get("id"));
        if (p == null) {
            return "error code = 404|error msg = unknown POI " + q.get("id");
        }
        StringBuilder reply = new StringBuilder("OK\n").append(serverTime()).append('\n');
        poiLine(reply, p, 0, "");
        for (Map.Entry<String, String> a : p.attributes.entrySet()) {
            reply.append("ATTR|").append(a.getKey()).append('|').append(escape(a.getValue())).append('\n');
        }
        return reply.toString();
    }

    private MapData.Poi byId(String id) {
        for (MapData.Poi p : data.pois) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** POI|id|lastUpd|start|end|x|y|distance, then the values of the attributes named in attrs ('|'-separated). */
    private static void poiLine(StringBuilder reply, MapData.Poi p, double distance, String attrs) {
        reply.append("POI|").append(p.id).append('|').append(p.lastUpdate).append('|').append(p.start).append('|').append(p.end)
                .append('|').append(MapData.format(p.lon)).append('|').append(MapData.format(MapData.mercatorY(p.lat))).append('|')
                .append(String.format(Locale.ROOT, "%.1f", distance));
        if (attrs != null && attrs.length() > 0) {
            for (String name : attrs.split("\\|")) {
                String value = p.attributes.get(name);
                reply.append('|').append(escape(value == null ? "" : value));
            }
        }
        reply.append('\n');
    }

    private static String escape(String value) {
        return value.replace("\n", "__CR__").replace("|", "__PIPE__");
    }

    private static int intOr(String value, int otherwise) {
        return value == null ? otherwise : Integer.parseInt(value);
    }
}
