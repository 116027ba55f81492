package com.veltenia.network;

/**
 * The headers of a response; HttpClientWrapper hands none on, so no member of it is read.
 */
public class HttpHeaders {
}
