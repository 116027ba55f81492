/*
 * Wraps one RegisterResponse as its only property; the setter and getter simply replace and return
 * it.
 */
package com.veltenia.ed.domain;

public class RegisterResponseWrapper {
	private RegisterResponse registerResponse;

	public void setRegisterResponse(RegisterResponse registerResponse) {
		this.registerResponse = registerResponse;
	}
	
	public RegisterResponse getRegisterResponse() {
		return registerResponse;
	}
}
