/*
 * Loads everything once, in the constructor: first the towns.txt lines
 * "town|key|name|province|lat|lon" and "street|townKey|name|postcode|lat|lon", skipping any other
 * kind of line or field count, then four JSON objects; a missing file, or JSON that is not an
 * object, stops construction with an exception. A street looks up its town by key as it is read,
 * so that town's line must come first. place() matches names only as whole words between spaces
 * after normalising, so "Hengelo" is not found in "Hengelosestraat 3". distance() is the haversine
 * formula on a sphere of radius 6371 km.
 */
package stubs.directory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the directory service's data store: the plain files under stubs/data (towns.txt
 * shared with the map-service stand-in, and directory/*.json, directory/images), read from the
 * test class path or, failing that, from stubs/data under the working directory. Also resolves
 * place names and coordinates against the towns and streets.
 */
class DirectoryData {

    /** A town of towns.txt. */
    static final class Town {
        String key;
        String name;
        String province;
        double latitude;
        double longitude;

        /** The name that tells this town from another of the same name, "Hengelo, Overijssel". */
        String fullName() {
            return name + ", " + province;
        }
    }

    /** A street of towns.txt, with the coordinates of its middle. */
    static final class Street {
        Town town;
        String name;
        String postcode;
        double latitude;
        double longitude;
    }

    /** The towns and streets that a place text names. */
    static final class Place {
        final List<Town> towns = new ArrayList<Town>();
        final List<Street> streets = new ArrayList<Street>();
    }

    final List<Town> towns = new ArrayList<Town>();
    final List<Street> streets = new ArrayList<Street>();
    final JsonObject listings;
    final JsonObject refinements;
    final JsonObject suggestions;
    final JsonObject settings;

    DirectoryData() throws IOException {
        for (String line : text("towns.txt").split("\n")) {
            String[] f = line.trim().split("\\|");
            if (f[0].equals("town") && f.length == 6) {
                Town town = new Town();
                town.key = f[1];
                town.name = f[2];
                town.province = f[3];
                town.latitude = Double.parseDouble(f[4]);
                town.longitude = Double.parseDouble(f[5]);
                towns.add(town);
            } else if (f[0].equals("street") && f.length == 6) {
                Street street = new Street();
                street.town = town(f[1]);
                street.name = f[2];
                street.postcode = f[3];
                street.latitude = Double.parseDouble(f[4]);
                street.longitude = Double.parseDouble(f[5]);
                streets.add(street);
            }
        }
        listings = json("directory/listings.json");
        refinements = json("directory/refinements.json");
        suggestions = json("directory/suggestions.json");
        settings = json("directory/settings.json");
    }

    Town town(String key) {
        for (Town town : towns) {
            if (town.key.equals(key)) {
                return town;
            }
        }
        return null;
    }

    Street street(Town town, String name) {
        for (Street street : streets) {
            if (street.town == town && street.name.equalsIgnoreCase(name)) {
                return street;
            }
        }
        return null;
    }

    /**
     * The towns and streets named in a free text such as "Hengelo", "Kerkstraat, Hengelo,
     * Gelderland" or "Damrak 5 Amsterdam". Of towns sharing a name, a province in the text keeps
     * only its own; streets are kept only in the towns named, if any.
     */
    Place place(String text) {
        Place place = new Place();
        String norm = " " + normalise(text) + " ";
        for (Town town : towns) {
            if (norm.contains(" " + normalise(town.name) + " ")) {
                place.towns.add(town);
            }
        }
        if (place.towns.size() > 1) {
            List<Town> inProvince = new ArrayList<Town>();
            for (Town town : place.towns) {
                if (norm.contains(" " + normalise(town.province) + " ")) {
                    inProvince.add(town);
                }
            }
            if (!inProvince.isEmpty()) {
                place.towns.retainAll(inProvince);
            }
        }
        for (Street street : streets) {
            if (norm.contains(" " + normalise(street.name) + " ")
                    && (place.towns.isEmpty() || place.towns.contains(street.town))) {
                place.streets.add(street);
            }
        }
        return place;
    }

    /** Lower case, with punctuation turned into single spaces. */
    static String normalise(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A file under stubs/data, or null if there is none. */
    static byte[] bytes(String path) throws IOException {
        InputStream in = DirectoryData.class.getClassLoader().getResourceAsStream("stubs/data/" + path);
        if (in == null) {
            File file = new File("stubs/data/" + path);
            if (!file.isFile()) {
                return null;
            }
            in = new FileInputStream(file);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String text(String path) throws IOException {
        byte[] bytes = bytes(path);
        if (bytes == null) {
            throw new IOException("stubs/data/" + path + " not found on the class path or on disk");
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static JsonObject json(String path) throws IOException {
        JsonElement element = JsonParser.parseString(text(path));
        return element.getAsJsonObject();
    }
}
