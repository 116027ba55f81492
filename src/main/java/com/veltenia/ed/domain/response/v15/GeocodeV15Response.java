package com.veltenia.ed.domain.response.v15;

import com.veltenia.ed.domain.GeocodeResponse;

/**
 * Result of a v15 geocode or reverse geocode; the same data as GeocodeResponse.
 */
public class GeocodeV15Response extends GeocodeResponse {
}
