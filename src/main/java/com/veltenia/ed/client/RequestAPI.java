/*
 * Declares request operations that each take one object from the domain.command package and return
 * the matching type from the domain package. Every method declares IOException, so each caller
 * must handle a failed request. The interface holds no state and imposes no order between calls.
 */
package com.veltenia.ed.client;

import com.veltenia.ed.domain.GeocodeResponse;
import com.veltenia.ed.domain.GetOpcoSettingsResponse;
import com.veltenia.ed.domain.RefineSuggestionsResponse;
import com.veltenia.ed.domain.RefinementsResponse;
import com.veltenia.ed.domain.RegisterResponse;
import com.veltenia.ed.domain.SearchResponse;
import com.veltenia.ed.domain.SearchSuggestionsResponse;
import com.veltenia.ed.domain.SuggestionsResponse;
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

import java.io.IOException;

public interface RequestAPI {

    GeocodeResponse geocode(GeocodeCommand geocodeCommand) throws IOException;
    /**
     * Returns the same GeocodeResponse type as geocode, so both directions of lookup share one
     * result shape.
     */
    GeocodeResponse reverseGeoCode(ReverseGeocodeCommand reverseGeocodeCommand) throws IOException;

    GetOpcoSettingsResponse getOpcoSettings(GetOpcoSettingsCommand getOpcoSettingsCommand) throws IOException;

    SearchSuggestionsResponse getSuggestions(SearchSuggestionsCommand searchSuggestionsCommand) throws IOException;
    SuggestionsResponse getSuggestionResources(SuggestionsCommand suggestionsCommand) throws IOException;

    RefinementsResponse getRefinementOptions(RefinementsCommand refinementsCommand) throws IOException;

    SearchResponse search(SearchCommand searchCommand) throws IOException;

    /**
     * Reuses SearchResponse, the type that search also returns, rather than a details-specific
     * response.
     */
    SearchResponse getDetails(GetDetailsCommand getDetailsCommand) throws IOException;

    RegisterResponse register(RegisterCommand registerCommand) throws IOException;

    /**
     * The only operation with no result; the caller learns of a failure only through IOException.
     */
    void requestLog(LogCommand logCommand) throws IOException;

    RefineSuggestionsResponse getRefinementSuggestions(RefineSuggestionsCommand refineSuggestionsCommand) throws IOException;


}
