/*
 * Declares the V15 client operations against the remote service. Search, reverse geocoding,
 * details, RnR creation and most profile calls take V15 command objects, while geocode,
 * refinements, opco settings, logging, registration and suggestions take unversioned commands.
 * Every method declares IOException. The profile, RnR and markInappropriate calls return an
 * untyped Response<?> rather than a domain object, so callers must read the body themselves.
 */
package com.veltenia.ed.client.v15;

import com.veltenia.ed.domain.GeocodeResponse;
import com.veltenia.ed.domain.GetOpcoSettingsResponse;
import com.veltenia.ed.domain.RefineSuggestionsResponse;
import com.veltenia.ed.domain.RefinementsResponse;
import com.veltenia.ed.domain.RegisterResponse;
import com.veltenia.ed.domain.SearchSuggestionsResponse;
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
import com.veltenia.ed.domain.response.v15.GeocodeV15Response;
import com.veltenia.ed.domain.response.v15.SearchV15Response;
import com.veltenia.network.Response;

import java.io.IOException;

public interface RequestAPIV15 {
  public SearchV15Response search(SearchV15Command command) throws IOException;

  public GeocodeV15Response reverseGeoCode(ReverseGeocodeV15Command command) throws IOException;

  /**
   * Returns the same type as search, so detail results are read with the same code as search
   * results.
   */
  public SearchV15Response getDetails(GetDetailsV15Command command) throws IOException;

  public Response<?> createRnR(RnRV15Command command) throws IOException;

  public Response<?> getProfile(GetProfileV15Command command) throws IOException;

  /**
   * Identifies the profile by id and opCo strings rather than by a command object.
   */
  public Response<?> getProfileById(String profileId, String opCo) throws IOException;

  public Response<?> createProfile(ProfileV15Command command) throws IOException;

  /**
   * Takes the full profile command plus the id of the profile being updated.
   */
  public Response<?> updateProfile(ProfileV15Command command , String profileId) throws IOException;

  public GeocodeResponse geocode(GeocodeCommand geocodeCommand) throws IOException;

  public RefinementsResponse getRefinementOptions(RefinementsCommand command) throws IOException;

  public GetOpcoSettingsResponse getOpcoSettings(GetOpcoSettingsCommand command) throws IOException;

  /**
   * Returns nothing, so a failure surfaces only as an IOException.
   */
  public void requestLog(LogCommand command) throws IOException;

  public RegisterResponse register(RegisterCommand command) throws IOException;

  public SuggestionsResponse getSuggestionResources(SuggestionsCommand command) throws IOException;

  public SearchSuggestionsResponse getSuggestions(SearchSuggestionsCommand command) throws IOException;

  public RefineSuggestionsResponse getRefinementSuggestions(RefineSuggestionsCommand command) throws IOException;

  /**
   * Flags the RnR entry with the given id for the given opco; no command object is involved.
   */
  public Response<?> markInappropriate(String opco, String rnrId) throws IOException;
}
