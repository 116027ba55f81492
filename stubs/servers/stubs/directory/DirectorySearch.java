/*
 * search() narrows in stages: an Area from location keys, names or coordinates (everywhere when
 * headQuarterId is set), which may come back as a where or coordinate disambiguation; then type,
 * vertical and area; then, without categoryKeys, a keyword naming two or more categories yields a
 * what disambiguation; then keyword or category, refine text and filters. Hits sort by distance
 * from the centre, then name; each type's count and bounding box cover all its hits, but only
 * normal results are paged, and banners appear on page one alone. Reviews are changed and read
 * through synchronized methods.
 */
package stubs.directory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubs.directory.DirectoryData.Place;
import stubs.directory.DirectoryData.Street;
import stubs.directory.DirectoryData.Town;

/**
 * Stand-in for the directory service's search engine: search with its location, keyword,
 * category, refinement and paging rules, the listing details, and the reviews that are kept in
 * memory. Builds the JSON of the client's SearchV15Response / NormalResultV15 shapes.
 */
class DirectorySearch {

    private final DirectoryData data;
    private final String baseUrl;
    private final JsonObject styles;
    private final Map<String, JsonObject> categories = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> listings = new LinkedHashMap<String, JsonObject>();
    private final Map<Integer, String> refineFilters = new HashMap<Integer, String>();
    /** Reviews by detailsId, each with its "id" and an "inappropriate" flag. */
    private final Map<String, List<JsonObject>> reviews = new HashMap<String, List<JsonObject>>();
    private int reviewCount;

    DirectorySearch(DirectoryData data, String baseUrl) {
        this.data = data;
        this.baseUrl = baseUrl;
        styles = data.listings.getAsJsonObject("styles");
        for (JsonElement category : data.listings.getAsJsonArray("categories")) {
            categories.put(str(category, "key"), category.getAsJsonObject());
        }
        for (JsonElement element : data.listings.getAsJsonArray("listings")) {
            JsonObject listing = element.getAsJsonObject();
            listings.put(str(listing, "detailsId"), listing);
            List<JsonObject> list = new ArrayList<JsonObject>();
            if (listing.has("reviews")) {
                for (JsonElement review : listing.getAsJsonArray("reviews")) {
                    JsonObject copy = review.getAsJsonObject().deepCopy();
                    copy.addProperty("id", "rnr-" + (++reviewCount));
                    list.add(copy);
                }
            }
            reviews.put(str(listing, "detailsId"), list);
        }
        for (JsonElement refinement : data.refinements.getAsJsonArray("refinements")) {
            for (JsonElement group : refinement.getAsJsonObject().getAsJsonArray("refineGroups")) {
                for (JsonElement option : group.getAsJsonObject().getAsJsonArray("refineOptions")) {
                    refineFilters.put(option.getAsJsonObject().get("id").getAsInt(), str(option, "filter"));
                }
            }
        }
    }

    /** Where a search looks: all of some towns, a circle, or anywhere; sorted from centre. */
    private static final class Area {
        List<Town> towns;
        double[] centre;
        double radius = -1;
        JsonObject disambiguation;
    }

    JsonObject search(DirectoryServer.Params p) {
        String lang = language(p.get("locale"));
        String searchType = p.get("searchType");
        List<String> types = new ArrayList<String>();
        if (searchType.equals("yp") || searchType.equals("wp")) {
            types.add(searchType);
        } else {
            types.add("yp");
            types.add("wp");
        }
        Set<String> verticals = new HashSet<String>(p.all("verticalHeaderIds"));
        String headQuarterId = p.get("headQuarterId");
        Area area = headQuarterId.length() > 0 ? new Area() : area(p);
        if (area.disambiguation != null) {
            return disambiguationList(area.disambiguation, searchType);
        }

        // every listing of the verticals and types asked for, in the area
        List<JsonObject> candidates = new ArrayList<JsonObject>();
        for (JsonObject listing : listings.values()) {
            if (types.contains(str(listing, "type")) && inVerticals(listing, verticals)
                    && inArea(listing, area)
                    && (headQuarterId.length() == 0 || headQuarterId.equals(str(listing, "headQuarterId")))) {
                candidates.add(listing);
            }
        }

        Set<String> categoryKeys = new HashSet<String>(p.all("categoryKeys"));
        String keyword = DirectoryData.normalise(String.join(" ", p.all("keywords")));
        if (categoryKeys.isEmpty() && keyword.length() > 0) {
            JsonObject disambiguation = whatDisambiguation(keyword, candidates, lang, area);
            if (disambiguation != null) {
                return disambiguationList(disambiguation, searchType);
            }
        }
        List<String> filters = new ArrayList<String>();
        for (String ids : p.all("refineOptionIds")) {
            for (String id : ids.split(",")) {
                String filter = id.trim().matches("\\d+") ? refineFilters.get(Integer.valueOf(id.trim())) : null;
                if (filter != null && filter.length() > 0 && !filter.equals("text")) {
                    filters.add(filter);
                }
            }
        }
        String refineText = DirectoryData.normalise(String.join(" ", p.all("refineTexts")));

        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject listing : candidates) {
            boolean what = categoryKeys.isEmpty() ? matches(listing, keyword, false)
                    : !Collections.disjoint(categoryKeys, strings(listing, "categories"));
            if (what && matches(listing, refineText, true) && passes(listing, filters)) {
                hits.add(listing);
            }
        }
        final double[] centre = area.centre;
        Collections.sort(hits, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = centre == null ? 0 : Double.compare(distance(a, centre), distance(b, centre));
                return c != 0 ? c : str(a, "name").compareTo(str(b, "name"));
            }
        });

        double[] from = point(p.get("deviceLatitude"), p.get("deviceLongitude"));
        from = from != null ? from : centre;
        int page = Math.max(1, toInt(p.get("pageNumber"), 1));
        int perPage = toInt(p.get("resultsPerPage"), 10);
        perPage = perPage > 0 ? perPage : 10;
        JsonArray lists = new JsonArray();
        for (String type : types) {
            JsonArray normal = new JsonArray();
            JsonArray golden = new JsonArray();
            JsonArray banners = new JsonArray();
            double[] box = null;
            int count = 0;
            List<JsonObject> normalHits = new ArrayList<JsonObject>();
            for (JsonObject listing : hits) {
                if (!str(listing, "type").equals(type)) {
                    continue;
                }
                count++;
                double lat = Double.parseDouble(str(listing, "latitude"));
                double lon = Double.parseDouble(str(listing, "longitude"));
                box = box == null ? new double[] {lat, lon, lat, lon}
                        : new double[] {Math.max(box[0], lat), Math.min(box[1], lon), Math.min(box[2], lat), Math.max(box[3], lon)};
                if (listing.has("goldenBanner")) {
                    if (page == 1) {
                        JsonObject banner = new JsonObject();
                        for (Map.Entry<String, JsonElement> colour : styles.getAsJsonObject("goldenBanner").entrySet()) {
                            banner.addProperty(colour.getKey(), colour(colour.getValue().getAsString()));
                        }
                        banner.add("normalResult", result(listing, false, lang, "", from));
                        golden.add(banner);
                    }
                } else if (listing.has("categoryBanner")) {
                    if (page == 1) {
                        JsonObject banner = new JsonObject();
                        banner.addProperty("externalURL", baseUrl + "pages/" + str(listing, "detailsId"));
                        banner.addProperty("bannerImangeURL", baseUrl + "images/" + str(listing, "categoryBanner"));
                        banner.add("normalResult", result(listing, false, lang, "", from));
                        banners.add(banner);
                    }
                } else {
                    normalHits.add(listing);
                }
            }
            for (int i = (page - 1) * perPage; i < Math.min(normalHits.size(), page * perPage); i++) {
                normal.add(result(normalHits.get(i), false, lang, "", from));
            }
            JsonObject list = new JsonObject();
            list.addProperty("totalNumberOfHits", count);
            list.addProperty("searchType", type);
            list.add("normalResults", normal);
            list.add("goldenBannerResults", golden);
            list.add("categoryBannerResults", banners);
            if (box != null) {
                JsonObject boundingBox = new JsonObject();
                boundingBox.addProperty("nwLatitude", box[0]);
                boundingBox.addProperty("nwLongitude", box[1]);
                boundingBox.addProperty("seLatitude", box[2]);
                boundingBox.addProperty("seLongitude", box[3]);
                list.add("boundingBox", boundingBox);
            }
            list.addProperty("locationImproved", false);
            if (centre != null) {
                list.addProperty("proximityLatitude", String.valueOf(centre[0]));
                list.addProperty("proximityLongitude", String.valueOf(centre[1]));
            }
            lists.add(list);
        }
        JsonObject response = new JsonObject();
        response.add("searchResultLists", lists);
        return response;
    }

    /** The full listing of a detailsId, in the search response shape, or null if unknown. */
    JsonObject details(DirectoryServer.Params p) {
        JsonObject listing = listings.get(p.get("detailsId"));
        if (listing == null) {
            return null;
        }
        JsonArray normal = new JsonArray();
        normal.add(result(listing, true, language(p.get("locale")), p.get("translateLocale"),
                point(p.get("deviceLatitude"), p.get("deviceLongitude"))));
        JsonObject list = new JsonObject();
        list.addProperty("totalNumberOfHits", 1);
        list.addProperty("searchType", str(listing, "type"));
        list.add("normalResults", normal);
        JsonArray lists = new JsonArray();
        lists.add(list);
        JsonObject response = new JsonObject();
        response.add("searchResultLists", lists);
        return response;
    }

    /** Adds a review to a listing (by detailsId or uId); returns its id, or null if unknown. */
    synchronized String addReview(String listingId, String author, String rating, String title, String text) {
        for (JsonObject listing : listings.values()) {
            if (listingId.equals(str(listing, "detailsId")) || listingId.equals(str(listing, "uId"))) {
                JsonObject review = new JsonObject();
                review.addProperty("id", "rnr-" + (++reviewCount));
                review.addProperty("author", author);
                review.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                review.addProperty("rating", rating);
                review.addProperty("title", title);
                review.addProperty("text", text);
                reviews.get(str(listing, "detailsId")).add(review);
                return str(review, "id");
            }
        }
        return null;
    }

    /** Takes a review out of what listings show; false if there is no such review. */
    synchronized boolean markInappropriate(String reviewId) {
        for (List<JsonObject> list : reviews.values()) {
            for (JsonObject review : list) {
                if (reviewId.equals(str(review, "id"))) {
                    review.addProperty("inappropriate", true);
                    return true;
                }
            }
        }
        return false;
    }

    /** The listing's reviews not marked inappropriate. */
    synchronized List<JsonObject> reviews(String detailsId) {
        List<JsonObject> shown = new ArrayList<JsonObject>();
        for (JsonObject review : reviews.get(detailsId)) {
            if (!review.has("inappropriate")) {
                shown.add(review);
            }
        }
        return shown;
    }

    JsonObject listing(String detailsId) {
        return listings.get(detailsId);
    }

    /** The area of a search: its location keys, else its location names, else its coordinates. */
    private Area area(DirectoryServer.Params p) {
        Area area = new Area();
        double[] coordinates = point(p.get("latitude"), p.get("longitude"));
        List<String> keys = p.all("locationKeys");
        List<String> names = p.all("locations");
        if (!keys.isEmpty()) {
            area.towns = new ArrayList<Town>();
            for (String key : keys) {
                Town town = data.town(key);
                if (town != null) {
                    area.towns.add(town);
                    area.centre = new double[] {town.latitude, town.longitude};
                }
            }
            Place place = names.isEmpty() ? null : data.place(names.get(0));
            if (place != null && place.streets.size() == 1 && area.towns.contains(place.streets.get(0).town)) {
                area.centre = new double[] {place.streets.get(0).latitude, place.streets.get(0).longitude};
            }
            return area;
        }
        Place place = names.isEmpty() ? new Place() : data.place(names.get(0));
        Set<Town> streetTowns = new HashSet<Town>();
        for (Street street : place.streets) {
            streetTowns.add(street.town);
        }
        if (streetTowns.size() > 1) {
            JsonArray entries = new JsonArray();
            for (Street street : place.streets) {
                JsonObject entry = entry(street.town.key, street.name + ", " + street.town.fullName());
                entry.addProperty("latitude", String.valueOf(street.latitude));
                entry.addProperty("longitude", String.valueOf(street.longitude));
                entries.add(entry);
            }
            area.disambiguation = disambiguation("coordinate", entries, null);
        } else if (!place.streets.isEmpty()) {
            Street street = place.streets.get(0);
            area.towns = Collections.singletonList(street.town);
            area.centre = new double[] {street.latitude, street.longitude};
        } else if (place.towns.size() > 1) {
            JsonArray entries = new JsonArray();
            for (Town town : place.towns) {
                entries.add(entry(town.key, town.fullName()));
            }
            area.disambiguation = disambiguation("where", entries, null);
        } else if (place.towns.size() == 1) {
            Town town = place.towns.get(0);
            area.towns = place.towns;
            area.centre = new double[] {town.latitude, town.longitude};
        } else if (coordinates != null) {
            area.centre = coordinates;
            long radius = toInt(p.get("searchRadius"), 0);
            area.radius = radius > 0 ? radius * 1000.0 : -1;
        } else if (!names.isEmpty()) {
            // a place that is not in the data: nothing is found there
            area.towns = new ArrayList<Town>();
        }
        return area;
    }

    /**
     * A keyword that is a word of two or more categories found among the candidates asks which
     * one is meant ("bank": banks or furniture). The chosen category comes back as categoryKeys.
     */
    private JsonObject whatDisambiguation(String keyword, List<JsonObject> candidates, String lang, Area area) {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (JsonObject listing : candidates) {
            for (String key : strings(listing, "categories")) {
                JsonObject category = categories.get(key);
                if (strings(category, "words").contains(keyword)
                        || DirectoryData.normalise(str(category, "nl")).equals(keyword)
                        || DirectoryData.normalise(str(category, "en")).equals(keyword)) {
                    counts.put(key, counts.containsKey(key) ? counts.get(key) + 1 : 1);
                }
            }
        }
        if (counts.size() < 2) {
            return null;
        }
        JsonArray entries = new JsonArray();
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            String text = str(categories.get(count.getKey()), lang);
            JsonObject entry = entry(count.getKey(), text);
            entry.addProperty("displayText", text + " (" + count.getValue() + ")");
            entries.add(entry);
        }
        String townKey = area.towns != null && area.towns.size() == 1 ? area.towns.get(0).key : null;
        return disambiguation("what", entries, townKey);
    }

    private static JsonObject entry(String key, String value) {
        JsonObject entry = new JsonObject();
        entry.addProperty("key", key);
        entry.addProperty("useValue", value);
        entry.addProperty("displayText", value);
        return entry;
    }

    private static JsonObject disambiguation(String type, JsonArray entries, String replaceKey) {
        JsonObject result = new JsonObject();
        result.addProperty("disambiguationType", type);
        result.add("disambiguations", entries);
        if (replaceKey != null) {
            result.addProperty("replaceCategoryLocationKey", replaceKey);
        }
        return result;
    }

    private static JsonObject disambiguationList(JsonObject disambiguation, String searchType) {
        JsonObject list = new JsonObject();
        list.addProperty("totalNumberOfHits", disambiguation.getAsJsonArray("disambiguations").size());
        list.addProperty("searchType", searchType.length() > 0 ? searchType : "all");
        list.add("disambiguationResult", disambiguation);
        JsonArray lists = new JsonArray();
        lists.add(list);
        JsonObject response = new JsonObject();
        response.add("searchResultLists", lists);
        return response;
    }

    private static boolean inVerticals(JsonObject listing, Set<String> verticals) {
        if (verticals.isEmpty()) {
            return true;
        }
        for (String vertical : strings(listing, "verticals")) {
            if (verticals.contains(vertical)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inArea(JsonObject listing, Area area) {
        if (area.towns != null) {
            for (Town town : area.towns) {
                if (town.key.equals(str(listing, "town"))) {
                    return true;
                }
            }
            return false;
        }
        return area.radius < 0 || distance(listing, area.centre) <= area.radius;
    }

    /**
     * Each word of the text is in the name, a category's name or one of its words (as a prefix);
     * wide also looks in the description, street and facilities. People match on names only.
     */
    private boolean matches(JsonObject listing, String text, boolean wide) {
        for (String word : text.split(" ")) {
            if (word.length() > 0 && !matchesWord(listing, word, wide)) {
                return false;
            }
        }
        return true;
    }

    private boolean matchesWord(JsonObject listing, String word, boolean wide) {
        if (DirectoryData.normalise(str(listing, "name")).contains(word)) {
            return true;
        }
        if (str(listing, "type").equals("wp")) {
            return false;
        }
        List<String> words = new ArrayList<String>();
        for (String key : strings(listing, "categories")) {
            JsonObject category = categories.get(key);
            words.addAll(strings(category, "words"));
            words.add(DirectoryData.normalise(str(category, "nl")));
            words.add(DirectoryData.normalise(str(category, "en")));
        }
        if (wide) {
            for (String feature : strings(listing, "features")) {
                words.addAll(strings(data.listings.getAsJsonObject("features"), feature));
            }
            StringBuilder text = new StringBuilder(str(listing, "extraText") + " " + str(listing, "street"));
            if (listing.has("text")) {
                for (Map.Entry<String, JsonElement> lines : listing.getAsJsonObject("text").entrySet()) {
                    text.append(' ').append(String.join(" ", strings(listing.getAsJsonObject("text"), lines.getKey())));
                }
            }
            words.add(DirectoryData.normalise(text.toString()));
        }
        for (String candidate : words) {
            for (String part : candidate.split(" ")) {
                if (part.startsWith(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Every refine filter holds for the listing. */
    private boolean passes(JsonObject listing, List<String> filters) {
        for (String filter : filters) {
            String value = filter.substring(filter.indexOf(':') + 1);
            boolean ok;
            if (filter.startsWith("minRating:")) {
                String average = averageRating(str(listing, "detailsId"));
                ok = average != null && Float.parseFloat(average) >= Float.parseFloat(value);
            } else if (filter.startsWith("feature:")) {
                ok = strings(listing, "features").contains(value);
            } else if (filter.startsWith("category:")) {
                ok = strings(listing, "categories").contains(value);
            } else if (filter.equals("photos")) {
                ok = !strings(listing, "photos").isEmpty();
            } else {
                ok = true;
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** The mean rating of the shown reviews, "4.5", or null if there are none. */
    private String averageRating(String detailsId) {
        List<JsonObject> shown = reviews(detailsId);
        if (shown.isEmpty()) {
            return null;
        }
        float sum = 0;
        for (JsonObject review : shown) {
            sum += Float.parseFloat(str(review, "rating"));
        }
        return String.format(Locale.ROOT, "%.1f", sum / shown.size());
    }

    /** A listing in the NormalResultV15 shape; full adds what only the details show. */
    private JsonObject result(JsonObject listing, boolean full, String lang, String translateLocale, double[] from) {
        String id = str(listing, "detailsId");
        Town town = data.town(str(listing, "town"));
        Street street = data.street(town, str(listing, "street"));
        String address = str(listing, "street") + " " + str(listing, "number");
        JsonObject r = new JsonObject();
        r.addProperty("detailsId", id);
        r.addProperty("uId", str(listing, "uId"));
        r.addProperty("displayName", str(listing, "name"));
        r.addProperty("displayShortAddress", address + ", " + town.name);
        r.addProperty("displayLongAddress", address + ", " + (street != null ? street.postcode + " " : "") + town.name);
        r.addProperty("latitude", str(listing, "latitude"));
        r.addProperty("longitude", str(listing, "longitude"));
        r.addProperty("detailURL", baseUrl + "pages/" + id);
        for (String key : new String[] {"extraText", "advertType", "contentBitmask", "headQuarterId"}) {
            if (listing.has(key)) {
                r.addProperty(key, str(listing, key));
            }
        }
        if (listing.has("logo")) {
            r.addProperty("logo", baseUrl + "images/" + str(listing, "logo"));
        }
        r.addProperty("selectedBgColor", colour(str(styles, "selectedBgColor")));
        r.addProperty("unselectedBgColor", colour(str(styles, "unselectedBgColor")));
        for (String format : new String[] {"displayNameFormat", "displayShortAddressFormat",
            "displayLongAddressFormat", "distanceFormat", "extraTextFormat"}) {
            JsonObject style = styles.getAsJsonObject(format);
            JsonObject f = new JsonObject();
            f.addProperty("selectedColor", colour(str(style, "selectedColor")));
            f.addProperty("unselectedColor", colour(str(style, "unselectedColor")));
            f.add("typeface", style.get("typeface"));
            r.add(format, f);
        }
        if (from != null) {
            double metres = distance(listing, from);
            r.addProperty("distance", (float) metres);
            r.addProperty("displayDistance", metres < 1000 ? Math.round(metres) + " m"
                    : String.format(lang.equals("nl") ? new Locale("nl") : Locale.ENGLISH, "%.1f km", metres / 1000));
        }
        JsonArray categoryList = new JsonArray();
        for (String key : strings(listing, "categories")) {
            JsonObject category = new JsonObject();
            category.addProperty("key", key);
            category.addProperty("text", str(categories.get(key), lang));
            categoryList.add(category);
        }
        r.add("categories", categoryList);
        JsonArray comm = new JsonArray();
        for (JsonElement option : listing.getAsJsonArray("comm")) {
            JsonObject copy = option.getAsJsonObject().deepCopy();
            if (str(copy, "type").equals("url") && !str(copy, "useValue").startsWith("http")) {
                copy.addProperty("useValue", baseUrl + str(copy, "useValue"));
            }
            comm.add(copy);
        }
        r.add("mainCommOption", comm.get(0));
        if (str(listing, "type").equals("yp")) {
            r.addProperty("shareOnFacebookURL", baseUrl + "pages/" + id);
            JsonObject rating = new JsonObject();
            String average = averageRating(id);
            if (average != null) {
                rating.addProperty("averageRating", average);
            }
            List<JsonObject> shown = reviews(id);
            rating.addProperty("numberOfRatings", shown.size());
            rating.addProperty("writeReviewURL", baseUrl + "pages/" + id + "/reviews");
            rating.addProperty("readReviewURL", baseUrl + "pages/" + id + "/reviews");
            if (full) {
                JsonArray list = new JsonArray();
                for (JsonObject review : shown) {
                    JsonObject copy = new JsonObject();
                    for (String key : new String[] {"author", "date", "rating", "text"}) {
                        copy.add(key, review.has(key) ? review.get(key) : JsonNull.INSTANCE);
                    }
                    list.add(copy);
                }
                rating.add("reviews", list);
            }
            r.add("reviewAndRating", rating);
        }
        // the description, in the language asked for (translateLocale, else the locale's)
        if (listing.has("text")) {
            JsonObject texts = listing.getAsJsonObject("text");
            String native_ = texts.keySet().iterator().next();
            String shown = texts.has(translateLocale) ? translateLocale : texts.has(lang) ? lang : native_;
            r.add("formattedText", texts.get(shown));
            if (full && texts.size() > 1) {
                JsonArray locales = new JsonArray();
                for (String code : texts.keySet()) {
                    locales.add(locale(code));
                }
                r.add("translateLocales", locales);
                r.add("currentTranslateLocale", locale(shown));
                if (!shown.equals(native_)) {
                    r.addProperty("translatedBy", str(styles, "translatedBy"));
                }
            }
        }
        if (full) {
            JsonArray additional = new JsonArray();
            for (int i = 1; i < comm.size(); i++) {
                additional.add(comm.get(i));
            }
            r.add("additionalCommOptions", additional);
            JsonArray photos = new JsonArray();
            for (String photo : strings(listing, "photos")) {
                JsonObject url = new JsonObject();
                url.addProperty("url", baseUrl + "images/" + photo);
                url.addProperty("imageFormat", "png");
                photos.add(url);
            }
            r.add("photoURLs", photos);
            r.add("videoURLs", new JsonArray());
            JsonArray cards = new JsonArray();
            for (String card : strings(listing, "creditCards")) {
                cards.add(card);
            }
            r.add("creditCardsAccepted", cards);
            if (listing.has("coupon")) {
                r.addProperty("couponTitle", str(listing, "coupon"));
                r.addProperty("couponURL", baseUrl + "pages/" + id + "/coupon");
            }
        }
        return r;
    }

    private JsonObject locale(String code) {
        JsonObject locale = new JsonObject();
        locale.addProperty("code", code);
        locale.addProperty("name", str(data.listings.getAsJsonObject("languages"), code));
        return locale;
    }

    /** "nl" of "nl_nl"; "nl" when no locale is given. */
    static String language(String locale) {
        String lang = locale.length() >= 2 ? locale.substring(0, 2).toLowerCase(Locale.ROOT) : "nl";
        return lang.equals("en") ? "en" : "nl";
    }

    private static double distance(JsonObject listing, double[] point) {
        return DirectoryData.distance(Double.parseDouble(str(listing, "latitude")),
                Double.parseDouble(str(listing, "longitude")), point[0], point[1]);
    }

    /** A point of two numeric strings, or null if either is empty or not a number. */
    static double[] point(String latitude, String longitude) {
        try {
            return new double[] {Double.parseDouble(latitude), Double.parseDouble(longitude)};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int toInt(String value, int otherwise) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** An ARGB colour "#AARRGGBB" as the signed int that Android uses. */
    private static int colour(String hex) {
        return (int) Long.parseLong(hex.substring(1), 16);
    }

    static String str(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static List<String> strings(JsonObject object, String key) {
        List<String> list = new ArrayList<String>();
        if (object.has(key)) {
            for (JsonElement element : object.getAsJsonArray(key)) {
                list.add(element.getAsString());
            }
        }
        return list;
    }
}
