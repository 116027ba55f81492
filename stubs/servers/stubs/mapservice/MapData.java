package stubs.mapservice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the map service's data: the towns and streets of stubs/data/towns.txt and the
 * roads and points of interest of stubs/data/mapservice/map.txt, with the coordinate and text
 * helpers the services share. Coordinates on the wire are Mercator degrees (x = longitude,
 * y = spherical Mercator northing in degrees).
 */
public class MapData {

    /** A town (type 'C') or a street (type 'S') that geocoding finds. */
    public static class Place {
        public char type;
        public String name, street = "", postcode = "", city, province;
        public double lat, lon;
        public List<String> words;

        public String displayForm() {
            return type == 'C' ? city + " (" + province + ")" : street + ", " + postcode + " " + city;
        }

        public int bestZoom() {
            return type == 'C' ? 11 : 14;
        }
    }

    /** A point of interest with its attributes in file order. */
    public static class Poi {
        public String id;
        public double lat, lon;
        public int lastUpdate, start, end;
        public Map<String, String> attributes = new LinkedHashMap<String, String>();
    }

    /** A road: its name, speed and points (lat, lon pairs). */
    public static class Road {
        public String name;
        public int speed;
        public List<double[]> points = new ArrayList<double[]>();
    }

    public List<Place> places = new ArrayList<Place>();
    public List<Poi> pois = new ArrayList<Poi>();
    public List<Road> roads = new ArrayList<Road>();

    public static MapData load() throws IOException {
        MapData d = new MapData();
        Map<String, String[]> towns = new LinkedHashMap<String, String[]>();
        for (String[] f : read("towns.txt")) {
            if (f[0].equals("town")) {
                towns.put(f[1], f);
                d.places.add(d.place('C', f[2], "", "", f[2], f[3], f[4], f[5]));
            } else if (f[0].equals("street")) {
                String[] town = towns.get(f[1]);
                d.places.add(d.place('S', f[2], f[2], f[3], town[2], town[3], f[4], f[5]));
            }
        }
        for (String[] f : read("mapservice/map.txt")) {
            if (f[0].equals("road")) {
                Road r = new Road();
                r.name = f[1];
                r.speed = Integer.parseInt(f[2]);
                for (String p : f[3].split(" ")) {
                    String[] ll = p.split(",");
                    r.points.add(new double[] { Double.parseDouble(ll[0]), Double.parseDouble(ll[1]) });
                }
                d.roads.add(r);
            } else if (f[0].equals("poi")) {
                Poi p = new Poi();
                p.id = f[1];
                p.lat = Double.parseDouble(f[2]);
                p.lon = Double.parseDouble(f[3]);
                p.lastUpdate = Integer.parseInt(f[4]);
                p.start = Integer.parseInt(f[5]);
                p.end = Integer.parseInt(f[6]);
                for (int i = 7; i < f.length; i++) {
                    int eq = f[i].indexOf('=');
                    p.attributes.put(f[i].substring(0, eq), f[i].substring(eq + 1).replace("\\n", "\n"));
                }
                d.pois.add(p);
            }
        }
        return d;
    }

    private Place place(char type, String name, String street, String postcode, String city, String province, String lat, String lon) {
        Place p = new Place();
        p.type = type;
        p.name = name;
        p.street = street;
        p.postcode = postcode;
        p.city = city;
        p.province = province;
        p.lat = Double.parseDouble(lat);
        p.lon = Double.parseDouble(lon);
        p.words = words(street + " " + postcode + " " + city + " " + province);
        return p;
    }

    /** The '|' fields of the data lines of stubs/data/{name}, from the file system or else the class path. */
    private static List<String[]> read(String name) throws IOException {
        File file = new File("stubs/data/" + name);
        InputStream in = file.exists() ? new FileInputStream(file) : MapData.class.getResourceAsStream("/stubs/data/" + name);
        if (in == null) {
            throw new IOException("stubs/data/" + name + " not found");
        }
        List<String[]> lines = new ArrayList<String[]>();
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.trim().length() > 0 && !line.startsWith("#")) {
                    lines.add(line.split("\\|"));
                }
            }
        } finally {
            r.close();
        }
        return lines;
    }

    /** Lower case words without accents or punctuation: "Noord-Holland" gives [noord, holland]. */
    public static List<String> words(String text) {
        String s = Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        s = s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
        return s.length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(s.split(" ")));
    }

    public static double mercatorY(double lat) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
    }

    public static double latitude(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(mercatorY))) - Math.PI / 2);
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Compass bearing in degrees (0 north, 90 east) from the first point to the second. */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double dx = (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double b = Math.toDegrees(Math.atan2(dx, lat2 - lat1));
        return b < 0 ? b + 360 : b;
    }

    public static String format(double v) {
        return String.format(Locale.ROOT, "%.6f", v);
    }
}
