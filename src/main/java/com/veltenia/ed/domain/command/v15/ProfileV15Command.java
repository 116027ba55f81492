/*
 * Holds every field of a profile to create or update, with one getter and setter each and no
 * checks: personal data, contact details, the provider identity with its tokens, and opCo. Profile
 * extends it, so any field added here also appears on Profile.
 */
package com.veltenia.ed.domain.command.v15;

import com.veltenia.ed.domain.command.BaseCommand;

/**
 * Request holder for creating or updating a profile.
 */
public class ProfileV15Command extends BaseCommand {
	private String nickName;
	private String description;
	private String firstName;
	private String lastName;
	private String genderId;
	/**
	 * birthDate is a boxed Long, so an absent date stays null instead of becoming 0; this class
	 * does not fix its unit.
	 */
	private Long birthDate;
	private String email;
	private String websiteUrl;
	private String homeAddress;
	/**
	 * setPhoneNumbers stores the caller's array without copying, so later changes by the caller
	 * show through the getter.
	 */
	private String[] phoneNumbers;
	/**
	 * providerId and providerUserId are separate Strings; nothing here checks that both are set
	 * together.
	 */
	private String providerId;
	private String providerUserId;
	/**
	 * accessToken, refreshToken and secret are plain Strings kept exactly as given; the getters
	 * return them unchanged.
	 */
	private String accessToken;
	private String displayName;
	/**
	 * expireTime is a boxed Long like birthDate, so null means it was not given.
	 */
	private Long expireTime;
	private String imageUrl;
	private String profileUrl;
	private String refreshToken;
	private String secret;
	/**
	 * This field is opCo, while LogCommand and RnRV15Command use opco, so the accessor names
	 * differ as well: getOpCo here, getOpco there.
	 */
	private String opCo;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getGenderId() {
		return genderId;
	}

	public void setGenderId(String genderId) {
		this.genderId = genderId;
	}

	public Long getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Long birthDate) {
		this.birthDate = birthDate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public void setWebsiteUrl(String websiteUrl) {
		this.websiteUrl = websiteUrl;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	public String[] getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setPhoneNumbers(String[] phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getProviderUserId() {
		return providerUserId;
	}

	public void setProviderUserId(String providerUserId) {
		this.providerUserId = providerUserId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Long expireTime) {
		this.expireTime = expireTime;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getProfileUrl() {
		return profileUrl;
	}

	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getOpCo() {
		return opCo;
	}

	public void setOpCo(String opCo) {
		this.opCo = opCo;
	}
}
