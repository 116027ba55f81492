/*
 * Holds the three Strings a profile lookup needs, provider, providerUserId and opCo, plus the user
 * agent from BaseCommand; all are null until set.
 */
package com.veltenia.ed.domain.command.v15;

import com.veltenia.ed.domain.command.BaseCommand;

/**
 * Request holder for reading a profile by provider and provider user id.
 */
public class GetProfileV15Command extends BaseCommand {
	private String provider;
	private String providerUserId;
	private String opCo;

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getProviderUserId() {
		return providerUserId;
	}

	public void setProviderUserId(String providerUserId) {
		this.providerUserId = providerUserId;
	}

	public String getOpCo() {
		return opCo;
	}

	public void setOpCo(String opCo) {
		this.opCo = opCo;
	}
}
