/*
 * Implements the V15 client on top of RequestAPIImpl. Each method collects request parameters into
 * a list of name-value pairs, usually through the RequestParameters helper that matches the
 * command. It sends them with the inherited httpClientWrapper to baseURL plus a path, then either
 * unwraps a typed wrapper or returns the raw Response. Credentials set once in the constructor are
 * shared by every call through that wrapper. Interface methods such as geocode and register are
 * met by the inherited RequestAPIImpl versions, while the older unversioned overloads here return
 * null.
 */
package com.veltenia.ed.client.v15;

import com.veltenia.ed.client.RequestAPIImpl;
import com.veltenia.ed.client.RequestParameters;
import com.veltenia.ed.domain.GeocodeResponse;
import com.veltenia.ed.domain.Profile;
import com.veltenia.ed.domain.SearchResponse;
import com.veltenia.ed.domain.command.GetDetailsCommand;
import com.veltenia.ed.domain.command.ReverseGeocodeCommand;
import com.veltenia.ed.domain.command.SearchCommand;
import com.veltenia.ed.domain.command.v15.GetDetailsV15Command;
import com.veltenia.ed.domain.command.v15.GetProfileV15Command;
import com.veltenia.ed.domain.command.v15.ProfileV15Command;
import com.veltenia.ed.domain.command.v15.ReverseGeocodeV15Command;
import com.veltenia.ed.domain.command.v15.RnRV15Command;
import com.veltenia.ed.domain.command.v15.SearchV15Command;
import com.veltenia.ed.domain.response.v15.GeocodeV15Response;
import com.veltenia.ed.domain.response.v15.GeocodeV15ResponseWrapper;
import com.veltenia.ed.domain.response.v15.GetDetailsV15ResponseWrapper;
import com.veltenia.ed.domain.response.v15.SearchV15Response;
import com.veltenia.ed.domain.response.v15.SearchV15ResponseWrapper;
import com.veltenia.network.Response;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestAPIV15Impl extends RequestAPIImpl implements RequestAPIV15 {
  @Deprecated
  public RequestAPIV15Impl(String baseURL) {
    // Chains to the three-argument constructor with a fixed user name and password string.
    this(baseURL, "apps", "YOUR_PASSWORD");
  }

  /**
   * Request API V15 client implementation
   *
   * @param baseURL
   */
  public RequestAPIV15Impl(String baseURL, String user, String pass) {
    super(baseURL);
    // Runs after super(baseURL); every request method below goes through this same inherited
    // wrapper, so these credentials are shared by all of them.
    httpClientWrapper.setAuthorization(user, pass);
  }

  @Override
  public GeocodeV15Response reverseGeoCode(ReverseGeocodeV15Command command) throws IOException {
    List<NameValuePair> params = new LinkedList<NameValuePair>();
    RequestParameters.reverseGeoCode(params, command);
    // Locale is added after the shared reverse-geocode parameters, so it follows them in the
    // list's order.
    params.add(new BasicNameValuePair("locale", command.getLocale()));

    Response<GeocodeV15ResponseWrapper> resp = httpClientWrapper.requestJson(baseURL + "reversegeocode", 2,
      params, populateUtf8Headers(command.getUserAgent()), GeocodeV15ResponseWrapper.class);

    // The service body arrives wrapped; only the inner GeocodeV15Response is handed back to the
    // caller.
    return resp.getResponseBody().getGeocodeResponse();
  }

  @Override
  public SearchV15Response search(SearchV15Command command) throws IOException {
    List<NameValuePair> params = new LinkedList<NameValuePair>();
    RequestParameters.search(params, command);

    // V15-only parameters are appended after the common search set; locationImproved is sent as
    // the text true or false.
    params.add(new BasicNameValuePair("locationImproved", Boolean.toString(command.getLocationImproved())));
    params.add(new BasicNameValuePair("headQuarterId", command.getHeadQuarterId()));

    // Suggestion selections are added through the inherited addParams helper under the what and
    // where keys.
    addParams(params, "whatSuggestionSelections", command.getWhatSuggestionSelections());
    addParams(params, "whereSuggestionSelections", command.getWhereSuggestionSelections());

    Response<SearchV15ResponseWrapper> res = httpClientWrapper.requestJson(baseURL + "search", 2, params,
      populateUtf8Headers(command.getUserAgent()), SearchV15ResponseWrapper.class);

    return res.getResponseBody().getSearchResponse();
  }

  @Override
  public SearchV15Response getDetails(GetDetailsV15Command command) throws IOException {
    List<NameValuePair> params = new LinkedList<NameValuePair>();
    RequestParameters.getDetails(params, command);

    Response<GetDetailsV15ResponseWrapper> resp = httpClientWrapper.requestJson(baseURL + "getdetails", 2,
      params, populateUtf8Headers(command.getUserAgent()), GetDetailsV15ResponseWrapper.class);

    // Details come back in a GetDetailsV15ResponseWrapper but are unwrapped to the same
    // SearchV15Response type that search returns.
    return resp.getResponseBody().getGetDetailsResponse();
  }

  /**
   * The unversioned overloads below return null instead of calling the service, so callers of this
   * class must use the V15 command variants.
   */
  @Override
  @Deprecated
  public GeocodeResponse reverseGeoCode(ReverseGeocodeCommand command) throws IOException {
    return null; // not implemented
  }

  @Override
  @Deprecated
  public SearchResponse search(SearchCommand searchCommand) throws IOException {
    // not implemented
    return null;
  }

  @Override
  @Deprecated
  public SearchResponse getDetails(GetDetailsCommand getDetailsCommand) throws IOException {
    // not implemented
    return null;
  }

  @Override
  public Response<?> createRnR(RnRV15Command command) throws IOException {
    List<NameValuePair> params = new LinkedList<NameValuePair>();
    RequestParameters.createRnR(params, command);

    // Returns the raw Response with a String body instead of unwrapping it, leaving interpretation
    // of the body to the caller.
    Response<String> resp = httpClientWrapper.requestJson(baseURL + "rnr", 2, params, populateUtf8Headers(command.getUserAgent()), String.class);

    return resp;
  }

  @Override
  public Response<?> getProfile(GetProfileV15Command command) throws IOException {
    List<NameValuePair> params = new LinkedList<NameValuePair>();
    RequestParameters.getProfile(params, command);

    // Passes 1 where the write calls pass 2, and passes null instead of the command's user agent
    // to populateUtf8Headers; the body is mapped to Profile.
    Response<Profile> resp = httpClientWrapper.requestJson(baseURL + "profile", 1, params, populateUtf8Headers(null),
      Profile.class);

    return resp;
  }

  @Override
  public Response<?> createProfile(ProfileV15Command command) throws IOException {
    List<NameValuePair> params = new LinkedList<NameValuePair>();
    RequestParameters.createProfile(params, command);

    Response<String> resp = httpClientWrapper.requestJson(baseURL + "profile", 2, params, populateUtf8Headers(command.getUserAgent()),
      String.class);

    return resp;
  }

  @Override
  public Response<?> markInappropriate(String opco, String rnrId) throws IOException {
    List<NameValuePair> params = new LinkedList<NameValuePair>();
    params.add(new BasicNameValuePair("opco", opco));

    // The rnr id becomes a path segment before the trailing inappropriate/ segment; only opco is
    // sent as a parameter.
    Response<String> resp = httpClientWrapper.requestJson(baseURL + "rnr/" + rnrId + "/inappropriate/", 2, params, populateUtf8Headers(null),
      String.class);

    return resp;
  }

  @Override
  public Response<?> getProfileById(String profileId, String opCo) throws IOException {
    List<NameValuePair> params = new LinkedList<NameValuePair>();
    params.add(new BasicNameValuePair("opCo", opCo));

    // Fetches one profile by placing profileId in the path, with opCo as the only parameter and a
    // null user agent.
    Response<Profile> resp = httpClientWrapper.requestJson(baseURL + "profile/" + profileId, 1, params, populateUtf8Headers(null),
      Profile.class);

    return resp;
  }

  @Override
  public Response<?> updateProfile(ProfileV15Command command, String profileId) throws IOException {
    List<NameValuePair> params = new LinkedList<NameValuePair>();
    // Reuses the createProfile parameter builder, so an update sends the same fields as a create;
    // only the URL differs, by the appended profileId.
    RequestParameters.createProfile(params, command);

    Response<String> resp = httpClientWrapper.requestJson(baseURL + "profile/" + profileId, 2, params, populateUtf8Headers(command.getUserAgent()),
      String.class);

    return resp;
  }

}
