package stubs.mapservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the map service's geocode (f=g), reverse geocode (f=rv) and autocomplete (f=gac)
 * over the towns and streets of MapData.
 */
public class Geocoder {

    /** A place found, with its score (or distance in metres). */
    public static class Match {
        public MapData.Place place;
        public double score;

        Match(MapData.Place place, double score) {
            this.place = place;
            this.score = score;
        }
    }

    private static final String[] COUNTRY = { "nl", "nld", "netherlands", "nederland" };

    private MapData data;

    public Geocoder(MapData data) {
        this.data = data;
    }

    /**
     * Places that hold every word of free (scored by the share of the place's words that the
     * text names, so "Hengelo" ranks the towns before their streets) and match the given fields;
     * best first. Streets only when a street or postcode is asked, towns only when just a city.
     */
    public List<Match> find(String free, String city, String street, String postcode, String state) {
        List<String> query = MapData.words(free);
        List<Match> found = new ArrayList<Match>();
        for (MapData.Place p : data.places) {
            if ((street != null || postcode != null) && p.type != 'S' || free == null && street == null && postcode == null && p.type != 'C') {
                continue;
            }
            if (!same(city, p.city) || !same(street, p.street) || !same(state, p.province)
                    || postcode != null && !squash(p.postcode).startsWith(squash(postcode))) {
                continue;
            }
            if (!p.words.containsAll(query)) {
                continue;
            }
            found.add(new Match(p, free == null ? 1 : (double) query.size() / p.words.size()));
        }
        Collections.sort(found, new Comparator<Match>() {
            public int compare(Match a, Match b) {
                return Double.compare(b.score, a.score);
            }
        });
        return found;
    }

    private static boolean same(String asked, String value) {
        return asked == null || MapData.words(asked).equals(MapData.words(value));
    }

    private static String squash(String postcode) {
        return postcode.replace(" ", "").toLowerCase(Locale.ROOT);
    }

    static boolean knownCountry(String country) {
        if (country == null) {
            return true;
        }
        for (String c : COUNTRY) {
            if (c.equals(country.trim().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /** f=g: one line per place, type|score|x|y|country|state|county|city|citySub|street|streetNo|postcode|bestZoom. */
    public String geocode(Map<String, String> q) {
        if (!knownCountry(q.get("country"))) {
            return "";
        }
        List<Match> found = find(q.get("free"), q.get("city"), q.get("street"), q.get("pc"), q.get("state"));
        String number = q.get("streetnum");
        StringBuilder reply = new StringBuilder();
        for (Match m : limit(found, q.get("mx"))) {
            MapData.Place p = m.place;
            boolean withNumber = number != null && p.type == 'S';
            reply.append(line(p, String.format(Locale.ROOT, "%.2f", m.score), withNumber ? number : "", withNumber ? 15 : p.bestZoom()));
        }
        return reply.toString();
    }

    /** f=rv: the places within r metres of x1,y1 (or inside the box x1,y1 x2,y2), streets first, nearest first. */
    public String reverseGeocode(Map<String, String> q) {
        double lon = Double.parseDouble(q.get("x1")), lat = MapData.latitude(Double.parseDouble(q.get("y1")));
        double radius = q.containsKey("r") ? Double.parseDouble(q.get("r")) : -1;
        double lon2 = lon, lat2 = lat;
        if (q.containsKey("x2")) {
            lon2 = Double.parseDouble(q.get("x2"));
            lat2 = MapData.latitude(Double.parseDouble(q.get("y2")));
        }
        final List<Match> found = new ArrayList<Match>();
        for (char type : new char[] { 'S', 'C' }) {
            List<Match> ofType = new ArrayList<Match>();
            for (MapData.Place p : data.places) {
                double d = MapData.distance(lat, lon, p.lat, p.lon);
                boolean inBox = p.lat >= Math.min(lat, lat2) && p.lat <= Math.max(lat, lat2) && p.lon >= Math.min(lon, lon2)
                        && p.lon <= Math.max(lon, lon2);
                if (p.type == type && (radius >= 0 ? d <= radius : inBox)) {
                    ofType.add(new Match(p, d));
                }
            }
            Collections.sort(ofType, new Comparator<Match>() {
                public int compare(Match a, Match b) {
                    return Double.compare(a.score, b.score);
                }
            });
            found.addAll(ofType);
        }
        StringBuilder reply = new StringBuilder();
        for (Match m : limit(found, q.get("mx"))) {
            reply.append(line(m.place, String.format(Locale.ROOT, "%.1f", m.score), "", m.place.bestZoom()));
        }
        return reply.toString();
    }

    /** f=gac: places whose words start with the typed words (the last one a prefix), towns first: type|displayForm|x|y|country. */
    public String autoComplete(Map<String, String> q) {
        List<String> typed = MapData.words(q.get("comp"));
        StringBuilder reply = new StringBuilder();
        if (typed.isEmpty()) {
            return "";
        }
        int count = 0;
        for (char type : new char[] { 'C', 'S' }) {
            for (MapData.Place p : data.places) {
                if (p.type == type && count < 10 && completes(typed, p.words)) {
                    reply.append(type).append('|').append(p.displayForm()).append('|').append(MapData.format(p.lon)).append('|')
                            .append(MapData.format(MapData.mercatorY(p.lat))).append("|NL\n");
                    count++;
                }
            }
        }
        return reply.toString();
    }

    private static boolean completes(List<String> typed, List<String> words) {
        for (int i = 0; i < typed.size(); i++) {
            boolean found = false;
            for (String w : words) {
                found |= i == typed.size() - 1 ? w.startsWith(typed.get(i)) : w.equals(typed.get(i));
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    static <T> List<T> limit(List<T> list, String max) {
        int mx = max == null ? 10 : Integer.parseInt(max);
        return list.subList(0, Math.min(mx, list.size()));
    }

    private static String line(MapData.Place p, String scoreOrDistance, String number, int zoom) {
        return p.type + "|" + scoreOrDistance + "|" + MapData.format(p.lon) + "|" + MapData.format(MapData.mercatorY(p.lat)) + "|NL|"
                + p.province + "||" + p.city + "||" + p.street + "|" + number + "|" + p.postcode + "|" + zoom + "\n";
    }
}
