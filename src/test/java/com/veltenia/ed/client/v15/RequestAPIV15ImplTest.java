/*
 * Calls every operation of the V15 directory client against a local DirectoryServer and checks the
 * parsed responses field by field. The client is never built here: api() takes it from the
 * Robolectric application, so the tests go through the same object and configuration the app uses.
 * Small helpers build the common search and details commands and flatten result names into one
 * string. Several tests change server state (registration ids, reviews, profiles), and some tests
 * feed one call's result into the next call, so their order of steps matters within a test.
 */
package com.veltenia.ed.client.v15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veltenia.ed.domain.Address;
import com.veltenia.ed.domain.DisambiguationResult;
import com.veltenia.ed.domain.GetOpcoSettingsResponse;
import com.veltenia.ed.domain.Profile;
import com.veltenia.ed.domain.RefineGroups;
import com.veltenia.ed.domain.Refinement;
import com.veltenia.ed.domain.RefineSuggestionsResponse;
import com.veltenia.ed.domain.SuggestionList;
import com.veltenia.ed.domain.SuggestionsResponse;
import com.veltenia.ed.domain.command.GeocodeCommand;
import com.veltenia.ed.domain.command.GetOpcoSettingsCommand;
import com.veltenia.ed.domain.command.LogCommand;
import com.veltenia.ed.domain.command.RefineSuggestionsCommand;
import com.veltenia.ed.domain.command.RefinementsCommand;
import com.veltenia.ed.domain.command.RegisterCommand;
import com.veltenia.ed.domain.command.SearchSuggestionsCommand;
import com.veltenia.ed.domain.command.SuggestionsCommand;
import com.veltenia.ed.domain.command.v15.GetDetailsV15Command;
import com.veltenia.ed.domain.command.v15.GetProfileV15Command;
import com.veltenia.ed.domain.command.v15.ProfileV15Command;
import com.veltenia.ed.domain.command.v15.ReverseGeocodeV15Command;
import com.veltenia.ed.domain.command.v15.RnRV15Command;
import com.veltenia.ed.domain.command.v15.SearchV15Command;
import com.veltenia.ed.domain.response.v15.NormalResultV15;
import com.veltenia.ed.domain.response.v15.SearchResultV15List;
import com.veltenia.ed.domain.response.v15.SearchV15Response;
import com.veltenia.ed.verticals.application.VerticalApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.directory.DirectoryServer;

/**
 * Each call of the directory client, as the app holds it (VerticalApplication.getRequestAPI, the
 * serverURL setting), against the directory stand-in, inside Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestAPIV15ImplTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DirectoryServer.start();
    }

    @AfterClass
    public static void stopServer() {
        DirectoryServer.stop();
    }

    /**
     * The client comes from the application Robolectric created, not from a constructor. A
     * ClassCastException here means the manifest's application is not a VerticalApplication.
     */
    private static RequestAPIV15 api() {
        return ((VerticalApplication) RuntimeEnvironment.getApplication()).getRequestAPI();
    }

    /**
     * Every search shares opco, locale, type "all", header 42 and the first page of ten results;
     * only keyword and location vary. With type "all", the response carries the yp list at index 0
     * and the wp list at index 1, which is how the first test reads it.
     */
    private static SearchV15Response search(String keyword, String location) throws Exception {
        SearchV15Command command = new SearchV15Command();
        command.setOpco("nl");
        command.setLocale("nl_nl");
        command.setSearchType("all");
        command.setVerticalHeaderIds(new int[] {42});
        command.setKeywords(new String[] {keyword});
        command.setLocations(new String[] {location});
        command.setPageNumber(1);
        command.setResultsPerPage(10);
        return api().search(command);
    }

    /**
     * Each name is followed by a ';', so one result gives its name plus ';' and an empty list
     * gives "". Comparing the whole string checks the names and also that no other result came
     * back.
     */
    private static String names(SearchResultV15List list) {
        StringBuilder names = new StringBuilder();
        for (NormalResultV15 result : list.getNormalResults()) {
            names.append(result.getDisplayName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void searchFindsTheTownsMatchingListingsOnly() throws Exception {
        // The province in the location names a single town, so this returns listings; the next
        // test shows that the bare town name returns a disambiguation instead.
        SearchV15Response response = search("bakker", "Hengelo, Overijssel");
        SearchResultV15List yp = response.getSearchResultLists().get(0);
        SearchResultV15List wp = response.getSearchResultLists().get(1);
        assertEquals("yp", yp.getSearchType());
        assertEquals("Bakkerij Twente;", names(yp));
        assertEquals(1, yp.getTotalNumberOfHits());
        // Doubles are compared within a delta of 1e-9, which allows for no real rounding drift in
        // the parsed coordinate.
        assertEquals(52.2661, yp.getBoundingBox().getNwLatitude(), 1e-9);
        assertEquals("wp", wp.getSearchType());
        assertEquals("A. Bakker;", names(wp));
        NormalResultV15 bakery = yp.getNormalResults().get(0);
        assertEquals("yp-hov-twente", bakery.getDetailsId());
        assertEquals("mainPhone", bakery.getMainCommOption().getType());
        // The average rating is a string such as "4.0", so it is compared as text and not as a
        // number.
        assertEquals("4.0", bakery.getReviewAndRating().getAverageRating());
    }

    @Test
    public void searchInASharedPlaceNameAsksWhichTown() throws Exception {
        SearchResultV15List list = search("bakker", "Hengelo").getSearchResultLists().get(0);
        DisambiguationResult disambiguation = list.getDisambiguationResult();
        assertEquals("where", disambiguation.getDisambiguationType());
        // Each choice carries a key and a useValue; the useValue is the full place text, including
        // the province.
        assertEquals("hengelo-ov", disambiguation.getDisambiguations().get(0).getKey());
        assertEquals("Hengelo, Gelderland", disambiguation.getDisambiguations().get(1).getUseValue());
    }

    /**
     * translateLocale may be null, as in the review test, to get the listing untranslated.
     * getDetails answers with one list holding the single listing, so the first normal result is
     * taken.
     */
    private static NormalResultV15 details(String detailsId, String translateLocale) throws Exception {
        GetDetailsV15Command command = new GetDetailsV15Command();
        command.setDetailsId(detailsId);
        command.setLocale("nl_nl");
        command.setTranslateLocale(translateLocale);
        return api().getDetails(command).getSearchResultLists().get(0).getNormalResults().get(0);
    }

    @Test
    public void getDetailsReturnsTheFullListing() throws Exception {
        NormalResultV15 details = details("yp-ams-korenaar", "en");
        assertEquals("Bakkerij De Gouden Korenaar", details.getDisplayName());
        assertEquals("Kalverstraat 12, 1012 NX Amsterdam", details.getDisplayLongAddress());
        assertEquals(3, details.getAdditionalCommOptions().size());
        assertEquals("http://127.0.0.1:8781/images/photo-bread.png", details.getPhotoURLs().get(0).getUrl());
        assertEquals(2, details.getReviewAndRating().getReviews().size());
        // The response reports the translate locale it was asked for, and its formatted text is in
        // that language.
        assertEquals("en", details.getCurrentTranslateLocale().getCode());
        assertTrue(details.getFormattedText().get(0).contains("Craft bakery"));
    }

    @Test
    public void reverseGeoCodeFindsTheNearestStreet() throws Exception {
        ReverseGeocodeV15Command command = new ReverseGeocodeV15Command();
        command.setLatitude("52.2662");
        command.setLongitude("6.7924");
        // Radius is a string too; "0" is sent as is.
        command.setRadius("0");
        command.setMaxNumberOfAddresses(1);
        Address address = api().reverseGeoCode(command).getAddresses().get(0);
        assertEquals("Marktstraat", address.getStreet());
        assertEquals("Hengelo", address.getCity());
    }

    @Test
    public void geocodeFindsTheStreet() throws Exception {
        GeocodeCommand command = new GeocodeCommand();
        command.setFreeText("Damrak 5, Amsterdam");
        command.setMaxNumberOfAddresses(1);
        Address address = api().geocode(command).getAddresses().get(0);
        assertEquals("Damrak", address.getStreet());
        assertEquals("5", address.getStreetNumber());
        // The latitude arrives as a string, so it is parsed to compare it numerically.
        assertEquals(52.3745, Double.parseDouble(address.getLatitude()), 1e-9);
    }

    @Test
    public void registerHandsOutAnApplicationId() throws Exception {
        RegisterCommand command = new RegisterCommand();
        command.setOpco("nl");
        // The setter name is spelled this way in the command class.
        command.setAppicationVersion("1.0");
        // The same command is sent twice. Each registration must yield a new id carrying the opco
        // prefix, so ids are not derived from the command alone.
        String first = api().register(command).getApplicationId();
        String second = api().register(command).getApplicationId();
        assertTrue(first.startsWith("app-nl-"));
        assertTrue(!first.equals(second));
    }

    @Test
    public void getOpcoSettings() throws Exception {
        GetOpcoSettingsCommand command = new GetOpcoSettingsCommand();
        command.setOpco("nl");
        GetOpcoSettingsResponse settings = api().getOpcoSettings(command);
        assertEquals("52.3731", settings.getDefaultLatitude());
        assertTrue(settings.getWpSupported());
    }

    @Test
    public void requestLogSendsOneEventPerRow() throws Exception {
        LogCommand command = new LogCommand();
        command.setApplicationId("app-log");
        // The four arrays are parallel, with index i describing one event. Here there are two
        // events in the same session.
        command.setActionIds(new String[] {"3", "7"});
        command.setSessionIds(new String[] {"s1", "s1"});
        command.setTimes(new String[] {"1000", "2000"});
        // The second event has an empty extras array, which checks that an event without extras is
        // still sent.
        command.setExtraParameters(new String[][] {{"yp", "bakker"}, {}});
        api().requestLog(command);
        String lines = DirectoryServer.logLines().toString();
        // "opco=" is empty because this command sets no opco. The whole log is the assertion
        // message, so a failure shows what the server recorded.
        assertTrue(lines, lines.contains("app=app-log opco= sessionId=s1 actionId=3 time=1000"));
        assertTrue(lines, lines.contains("actionId=7 time=2000"));
        assertTrue(lines, lines.contains("extra=[yp, bakker]"));
    }

    @Test
    public void getSuggestionResourcesHonoursIfModifiedSince() throws Exception {
        SuggestionsCommand command = new SuggestionsCommand();
        command.setLocales(new String[] {"nl_nl"});
        command.setSuggestionTypes(new String[] {"where"});
        // "0" asks for all resources. The second call passes the list's own lastModified, so
        // nothing is newer, and the client then returns null rather than an empty response;
        // callers must handle null.
        command.setIfModifiedSince("0");
        SuggestionList list = api().getSuggestionResources(command).getSuggestionLists().get(0);
        assertEquals("Amsterdam", list.getSuggestions().get(0).getValue());
        command.setIfModifiedSince(String.valueOf(list.lastModified()));
        SuggestionsResponse unchanged = api().getSuggestionResources(command);
        assertNull(unchanged);
    }

    @Test
    public void getRefinementSuggestionsPerHeader() throws Exception {
        RefineSuggestionsCommand command = new RefineSuggestionsCommand();
        command.setLocales(new String[] {"nl_nl"});
        command.setHeaderIds(new int[] {42, 43});
        command.setIfModifiedSince("0");
        RefineSuggestionsResponse response = api().getRefinementSuggestions(command);
        // Lists come back in the order of the requested header ids, so index 1 belongs to 43.
        // Integer.valueOf makes assertEquals pick its Object overload, since an int would clash
        // with the long one.
        assertEquals(Integer.valueOf(43), response.getRefineSuggestionLists().get(1).getHeaderId());
        assertEquals("terras", response.getRefineSuggestionLists().get(1).getSuggestions().get(0).getValue());
    }

    @Test
    public void getRefinementOptionsPerHeader() throws Exception {
        RefinementsCommand command = new RefinementsCommand();
        command.setOpco("nl");
        command.setVerticalHeaderIds(new int[] {42, 43});
        Refinement food = api().getRefinementOptions(command).getRefinements().get(1);
        assertEquals(43, food.getVerticalHeaderId());
        RefineGroups cuisine = food.getRefineGroups().get(0);
        // Integer.valueOf is needed for the same reason: the getter returns an Integer.
        assertEquals(Integer.valueOf(4301), cuisine.getDefaultOptionId());
        assertEquals("Italiaans", cuisine.getRefineOptions().get(1).getDisplayTextNative());
        assertEquals("http://127.0.0.1:8781/images/refine-food.png", cuisine.getRefineOptions().get(1).getIconUrl());
        // Passing back the refinement's own last-modified value makes the server answer with an
        // empty refinement list, unlike suggestions, which answer with null.
        command.setIfModifiedSince(food.getLastModifiedSince());
        assertEquals(0, api().getRefinementOptions(command).getRefinements().size());
    }

    @Test
    public void getSuggestionsCompletesTheText() throws Exception {
        SearchSuggestionsCommand command = new SearchSuggestionsCommand();
        command.setLocale("nl_nl");
        command.setSuggestionType("what");
        command.setSearchString("pi");
        command.setNumberOfSuggestions(5);
        assertEquals("pizza", api().getSuggestions(command).getSuggestions().get(0).getValue());
    }

    @Test
    public void createRnRAndMarkInappropriateChangeTheRatings() throws Exception {
        RnRV15Command command = new RnRV15Command();
        command.setListingId("yp-hov-marco");
        command.setText("Koud");
        command.setRating(1);
        command.setAuthorUserId("tester");
        // The raw response body of createRnR is the new review's id, so it is cast to String.
        String reviewId = (String) api().createRnR(command).getResponseBody();
        // The rating count drops to zero once this review is marked, so it is the listing's only
        // rating, and the average equals its rating of 1.
        assertEquals("1.0", details("yp-hov-marco", null).getReviewAndRating().getAverageRating());
        // markInappropriate takes an opco and a review id and exposes the HTTP status, not a
        // parsed body.
        assertEquals(200, api().markInappropriate("nl", reviewId).getHttpStatusCode());
        assertEquals(0, details("yp-hov-marco", null).getReviewAndRating().getNumberOfRatings());
    }

    @Test
    public void createProfileThenGetUpdateAndGetById() throws Exception {
        ProfileV15Command command = new ProfileV15Command();
        command.setNickName("Bakkerfan");
        command.setBirthDate(315532800000L);
        command.setProviderId("facebook");
        command.setProviderUserId("fb-77");
        command.setPhoneNumbers(new String[] {"0612345678"});
        // The body of createProfile is the new profile's id.
        String id = (String) api().createProfile(command).getResponseBody();
        GetProfileV15Command get = new GetProfileV15Command();
        get.setProvider("facebook");
        get.setProviderUserId("fb-77");
        // The lookup goes by provider and provider user id, not by the id just returned; the
        // equality check links the two.
        Profile profile = (Profile) api().getProfile(get).getResponseBody();
        assertEquals(id, profile.getId());
        assertEquals("0612345678", profile.getPhoneNumbers()[0]);
        command.setNickName("Broodfan");
        // The same command is reused with a new nickname. updateProfile answers with the profile
        // id it updated.
        assertEquals(id, api().updateProfile(command, id).getResponseBody());
        // Reading by id afterwards shows that the update was stored, not only acknowledged.
        assertEquals("Broodfan", ((Profile) api().getProfileById(id, "nl").getResponseBody()).getNickName());
    }
}
