/*
 * Turns each command object into an ordered list of name/value parameters, sends it through one
 * shared HttpClientWrapper to the base URL plus a fixed path, and unwraps the typed result from
 * its wrapper object. Every request except geocode carries a header list built fresh by
 * populateUtf8Headers, holding the form-encoded UTF-8 Content-Type and, when the command has one,
 * its User-Agent. The search, details and both geocoding calls hand parameter building to
 * RequestParameters. The other calls add parameters inline and use addParams for array fields. The
 * log call reads only the HTTP status.
 */
package com.veltenia.ed.client;

import com.veltenia.ed.domain.GeocodeResponse;
import com.veltenia.ed.domain.GeocodeResponseWrapper;
import com.veltenia.ed.domain.GetDetailsResponseWrapper;
import com.veltenia.ed.domain.GetOpcoSettingsResponse;
import com.veltenia.ed.domain.OpcoSettingsResponseWrapper;
import com.veltenia.ed.domain.RefineSuggestionsResponse;
import com.veltenia.ed.domain.RefineSuggestionsResponseWrapper;
import com.veltenia.ed.domain.RefinementsResponse;
import com.veltenia.ed.domain.RefinementsResponseWrapper;
import com.veltenia.ed.domain.RegisterResponse;
import com.veltenia.ed.domain.RegisterResponseWrapper;
import com.veltenia.ed.domain.SearchResponse;
import com.veltenia.ed.domain.SearchResponseWrapper;
import com.veltenia.ed.domain.SearchSuggestionsResponse;
import com.veltenia.ed.domain.SearchSuggestionsResponseWrapper;
import com.veltenia.ed.domain.SuggestionsResponse;
import com.veltenia.ed.domain.SuggestionsResponseWrapper;
import com.veltenia.ed.domain.command.GeocodeCommand;
import com.veltenia.ed.domain.command.GetDetailsCommand;
import com.veltenia.ed.domain.command.GetOpcoSettingsCommand;
import com.veltenia.ed.domain.command.LogCommand;
import com.veltenia.ed.domain.command.RefineSuggestionsCommand;
import com.veltenia.ed.domain.command.RefinementsCommand;
import com.veltenia.ed.domain.command.RegisterCommand;
import com.veltenia.ed.domain.command.ReverseGeocodeCommand;
import com.veltenia.ed.domain.command.SearchCommand;
import com.veltenia.ed.domain.command.SearchSuggestionsCommand;
import com.veltenia.ed.domain.command.SuggestionsCommand;
import com.veltenia.network.HttpClientWrapper;
import com.veltenia.network.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The constructor sets all state once and every call shares it; setBaseURL changes the endpoint
 * for every later request on this instance.
 */
public class RequestAPIImpl implements RequestAPI {

    /**
     * The one HTTP helper behind every call, created in the constructor; it is protected, so a
     * subclass can replace it.
     */
    protected HttpClientWrapper httpClientWrapper;
    /**
     * Joined to each path with plain string concatenation and no separator, so it must carry its
     * own trailing slash: a base ending in "api/" gives "api/register", while one ending in "api"
     * gives "apiregister".
     */
    protected String baseURL;
    /**
     * A single Content-Type pair that is created in the constructor and put into every header list
     * that populateUtf8Headers builds.
     */
    protected NameValuePair utf8Header = null;

    /**
     * Constructs a client with the specified endpoint.
     *
     * @param baseUrl the endpoint for the client
     */
    public RequestAPIImpl(String baseUrl) {
        super();
        utf8Header = new BasicNameValuePair("Content-Type",
                "application/x-www-form-urlencoded; charset=utf-8");
        baseURL = baseUrl;
        // Each client instance creates its own wrapper, so two instances share no HTTP helper.
        httpClientWrapper = new HttpClientWrapper();
    }

    /**
     * Builds a new list on each call, so no caller can change another request's headers. The
     * shared Content-Type pair always comes first. A User-Agent pair is added only for a non-null,
     * non-empty value: null or "" gives a list of one entry, while "App/3" gives two.
     */
    protected List<NameValuePair> populateUtf8Headers(String userAgent) {
        List<NameValuePair> utf8Headers = new ArrayList<>();
        utf8Headers.add(utf8Header);
        if (userAgent != null && userAgent.length() > 0) {
            utf8Headers.add(new BasicNameValuePair("User-Agent", userAgent));
        }
        return utf8Headers;
    }

    @Override
    public RegisterResponse register(RegisterCommand registerCommand) throws IOException {

        // The list keeps parameters in the order they are added, and that order is what the
        // wrapper receives.
        List<NameValuePair> params = new LinkedList<>();
        // This call sends "channelID", while requestLog and RequestParameters send "channelId";
        // each key must match the server's name exactly.
        params.add(new BasicNameValuePair("applicationVersion", registerCommand.getApplicationVersion()));
        params.add(new BasicNameValuePair("applicationType", registerCommand.getApplicationType()));
        params.add(new BasicNameValuePair("channelID", registerCommand.getChannelId()));
        params.add(new BasicNameValuePair("opco", registerCommand.getOpco()));
        // Screen sizes are primitive ints and are always sent, for example 1920 becomes "1920".
        params.add(new BasicNameValuePair("screenHeight", Integer.toString(registerCommand.getScreenHeight())));
        params.add(new BasicNameValuePair("screenWidth", Integer.toString(registerCommand.getScreenWidth())));

        Response<RegisterResponseWrapper> resp = httpClientWrapper.requestJson(baseURL + "register",
                2, params,
                populateUtf8Headers(registerCommand.getUserAgent()),
                RegisterResponseWrapper.class);

        // Reads the body with no null check, unlike getSuggestionResources, so a reply with no
        // parsed body ends in a NullPointerException here.
        return resp.getResponseBody().getRegisterResponse();
    }

    @Override
    @Deprecated
    public GetOpcoSettingsResponse getOpcoSettings(GetOpcoSettingsCommand command) throws IOException {

        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("applicationId", command.getApplicationId()));
        params.add(new BasicNameValuePair("applicationType", command.getApplicationType()));
        params.add(new BasicNameValuePair("opco", command.getOpco()));

        Response<OpcoSettingsResponseWrapper> resp = httpClientWrapper.requestJson(baseURL + "getopcosettings",
                2, params,
                populateUtf8Headers(command.getUserAgent()),
                OpcoSettingsResponseWrapper.class);

        return resp.getResponseBody().getGetOpcoSettingsResponse();
    }

    @Override
    public SuggestionsResponse getSuggestionResources(SuggestionsCommand command) throws IOException {

        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("applicationId", command.getApplicationId()));
        params.add(new BasicNameValuePair("applicationType", command.getApplicationType()));
        // A single value; the locale and type arrays below become repeated keys through addParams.
        params.add(new BasicNameValuePair("ifModifiedSince", command.getIfModifiedSince()));
        // Each locale becomes its own pair: {"en","nl"} gives locales=en and then locales=nl, and
        // a null array adds nothing.
        addParams(params, "locales", command.getLocales());
        addParams(params, "suggestionTypes", command.getSuggestionTypes());

        Response<SuggestionsResponseWrapper> resp = httpClientWrapper.requestJson(baseURL + "resources/suggestions",
                2, params,
                populateUtf8Headers(command.getUserAgent()),
                SuggestionsResponseWrapper.class);

        // When the wrapper yields no body, this returns null rather than throwing, so callers must
        // handle a null result.
        return resp.getResponseBody() == null ? null : resp.getResponseBody().getSuggestionsResponse();
    }

    @Override
    public SearchSuggestionsResponse getSuggestions(SearchSuggestionsCommand command) throws IOException {
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("locale", command.getLocale()));
        params.add(new BasicNameValuePair("searchString", command.getSearchString()));
        params.add(new BasicNameValuePair("suggestionType", command.getSuggestionType()));
        // A primitive int, so the count is always sent, with 0 sent as "0".
        params.add(new BasicNameValuePair("numberOfSuggestions", Integer.toString(command.getNumberOfSuggestions())));

        Response<SearchSuggestionsResponseWrapper> resp = httpClientWrapper.requestJson(baseURL + "searchsuggestions",
                2, params,
                populateUtf8Headers(command.getUserAgent()),
                SearchSuggestionsResponseWrapper.class);

        return resp.getResponseBody().getSearchSuggestionsResponse();
    }

    @Override
    public SearchResponse search(SearchCommand command) throws IOException {
        List<NameValuePair> params = new LinkedList<>();
        // RequestParameters.search fills the list that was just created, in place.
        RequestParameters.search(params, command);

        Response<SearchResponseWrapper> resp = httpClientWrapper.requestJson(baseURL + "search",
                2, params,
                populateUtf8Headers(command.getUserAgent()),
                SearchResponseWrapper.class);

        return resp.getResponseBody().getSearchResponse();
    }

    @Override
    public SearchResponse getDetails(GetDetailsCommand command) throws IOException {
        List<NameValuePair> params = new LinkedList<>();
        RequestParameters.getDetails(params, command);

        Response<GetDetailsResponseWrapper> resp = httpClientWrapper.requestJson(baseURL + "getdetails",
                2, params,
                populateUtf8Headers(command.getUserAgent()),
                GetDetailsResponseWrapper.class);

        // The details reply is unwrapped into the same SearchResponse type that search returns.
        return resp.getResponseBody().getGetDetailsResponse();
    }

    @Override
    public void requestLog(LogCommand logCommand) throws IOException {

        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("applicationId", logCommand.getApplicationId()));
        params.add(new BasicNameValuePair("applicationVersion", logCommand.getApplicationVersion()));
        params.add(new BasicNameValuePair("applicationType", logCommand.getApplicationType()));
        params.add(new BasicNameValuePair("channelId", logCommand.getChannelId()));
        params.add(new BasicNameValuePair("opco", logCommand.getOpco()));
        addParams(params, "latitudes", logCommand.getLatitudes());
        addParams(params, "longitudes", logCommand.getLongitudes());
        addParams(params, "locales", logCommand.getLocales());
        addParams(params, "sessionIds", logCommand.getSessionIds());
        addParams(params, "actionIds", logCommand.getActionIds());
        addParams(params, "times", logCommand.getTimes());
        // Each inner array gets a name with its outer index added: two groups give the keys
        // extraParameters0 and extraParameters1, each repeated once per value.
        // getExtraParameters() must not be null, or reading its length throws.
        for (int i = 0; i < logCommand.getExtraParameters().length; i++) {
            addParams(params, "extraParameters" + i, logCommand.getExtraParameters()[i]);
        }
        // The body is ignored; a failed upload (no answer, or not 2xx) throws, so the rows are kept
        Response<String> resp = httpClientWrapper.request(baseURL + "log",
                2, params,
                populateUtf8Headers(logCommand.getUserAgent()));
        // Integer division keeps only the hundreds digit: 200 and 204 give 2 and pass, 199 gives 1
        // and 404 gives 4, and both of those throw.
        if (resp.getHttpStatusCode() / 100 != 2) {
            throw new IOException("log upload failed: " + resp.getHttpStatusCode());
        }
    }

    @Override
    public GeocodeResponse reverseGeoCode(ReverseGeocodeCommand command) throws IOException {

        List<NameValuePair> params = new LinkedList<>();
        RequestParameters.reverseGeoCode(params, command);

        Response<GeocodeResponseWrapper> resp = httpClientWrapper.requestJson(baseURL + "reversegeocode",
                2, params,
                populateUtf8Headers(command.getUserAgent()),
                GeocodeResponseWrapper.class);

        return resp.getResponseBody().getGeocodeResponse();
    }

    @Override
    public GeocodeResponse geocode(GeocodeCommand command) throws IOException {

        List<NameValuePair> params = new LinkedList<>();
        // RequestParameters.geocode fills the list, including the free-text query and the result
        // limit.
        RequestParameters.geocode(params, command);

        // Passes null where every other call passes populateUtf8Headers, so this class adds
        // neither the Content-Type nor a User-Agent to geocode requests.
        Response<GeocodeResponseWrapper> resp = httpClientWrapper.requestJson(baseURL + "geocode",
                2, params, null,
                GeocodeResponseWrapper.class);

        return resp.getResponseBody().getGeocodeResponse();
    }

    @Override
    public RefinementsResponse getRefinementOptions(RefinementsCommand command) throws IOException {

        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("applicationId", command.getApplicationId()));
        params.add(new BasicNameValuePair("applicationType", command.getApplicationType()));
        params.add(new BasicNameValuePair("iconSize", command.getIconSize()));
        params.add(new BasicNameValuePair("ifModifiedSince", command.getIfModifiedSince()));
        params.add(new BasicNameValuePair("opco", command.getOpco()));
        // Repeats the verticalHeaderIds key once for each id, in array order.
        addParams(params, "verticalHeaderIds", command.getVerticalHeaderIds());

        Response<RefinementsResponseWrapper> resp = httpClientWrapper.requestJson(baseURL + "resources/refinements",
                2, params,
                populateUtf8Headers(command.getUserAgent()),
                RefinementsResponseWrapper.class);

        return resp.getResponseBody().getRefinementsResponse();
    }

    @Override
    public RefineSuggestionsResponse getRefinementSuggestions(RefineSuggestionsCommand command) throws IOException {

        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("applicationId", command.getApplicationId()));
        params.add(new BasicNameValuePair("applicationType", command.getApplicationType()));
        params.add(new BasicNameValuePair("ifModifiedSince", command.getIfModifiedSince()));
        addParams(params, "locales", command.getLocales());
        addParams(params, "headerIds", command.getHeaderIds());

        Response<RefineSuggestionsResponseWrapper>
            resp = httpClientWrapper.requestJson(baseURL + "resources/suggestions/refine",
                2, params,
                populateUtf8Headers(command.getUserAgent()),
                RefineSuggestionsResponseWrapper.class);

        // As in getSuggestionResources, a missing body gives a null result instead of an
        // exception.
        return resp.getResponseBody() == null ? null : resp.getResponseBody().getRefineSuggestionsResponse();
    }

    public String getBaseURL() {
        return baseURL;
    }

    /**
     * The new value is used by the next call to build its URL and must end with the same trailing
     * separator as the constructor's value.
     */
    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    /**
     * Adds one pair per element under the same name, in array order. A null array and an empty
     * array both add nothing, so that parameter is left out of the request entirely.
     */
    protected void addParams(List<NameValuePair> params, String name, String[] values) {
        if (values != null) {
            for (String value : values) {
                params.add(new BasicNameValuePair(name, value));
            }
        }
    }

    /**
     * The int version of the helper above: each element is converted with Integer.toString, so {3,
     * 17} gives name=3 and then name=17.
     */
    protected void addParams(List<NameValuePair> params, String name, int[] values) {
        if (values != null) {
            for (int value : values) {
                params.add(new BasicNameValuePair(name, Integer.toString(value)));
            }
        }
    }
}
