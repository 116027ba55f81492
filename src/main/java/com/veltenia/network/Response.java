package com.veltenia.network;

/**
 * The Response class is a generic wrapper class around http responses.
 * We use this instead of the exception-based success/error flow.
 * 
 *
 * @param <X> the type that is used for the response data.
 */

public class Response<X> {
	/**
	 * 0 after the no-argument constructor; -1 when the request did not complete.
	 */
	private int httpStatusCode;
	private HttpHeaders httpHeaders;
	private X responseBody;
	private String errorMessage;
	private long millis;
	
	public Response(){
		this.httpStatusCode = 0;
		this.httpHeaders = null;
		this.responseBody = null;
		this.errorMessage = null;
	}
	
	public Response(int sc, HttpHeaders headers, X body, String errorMessage){
		this.httpStatusCode = sc;
		this.httpHeaders = headers;
		this.responseBody = body;
		this.errorMessage = errorMessage;
	}
	
	/*
	 * 
	 * Equality for response objects is only based on status code and the response body,
	 * ignoring headers, timing and error messages.

 	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o){
		boolean result = false;
		
		try{
			// A cast to a raw Response cannot check X, so bodies of different types are compared
			// by their own equals. Non-Response objects throw ClassCastException, which is caught
			// and gives false.
			Response<?> other = (Response<?>) o;
			if(other != null){
				if(this.httpStatusCode == other.getHttpStatusCode()){
					// If either body is defined, both must be equal
					if(this.responseBody != null || other.responseBody != null){
						if(this.responseBody == null || !this.responseBody.equals(other.responseBody)){
							return result;
						}
					}

					// Everything matches, so should return equal.
					result = true;
				}
			}
		} catch (ClassCastException e){}
		
		return result;
	}
	
	public int getHttpStatusCode() {
		return httpStatusCode;
	}
	
	public void setHttpStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}
	
	public HttpHeaders getHttpHeaders() {
		return httpHeaders;
	}
	
	public void setHttpHeaders(HttpHeaders httpHeaders) {
		this.httpHeaders = httpHeaders;
	}

	public X getResponseBody() {
		return responseBody;
	}
	
	public void setResponseBody(X responseBody) {
		this.responseBody = responseBody;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public long getMillis() {
		return millis;
	}

	public void setMillis(long millis) {
		this.millis = millis;
	}
}
