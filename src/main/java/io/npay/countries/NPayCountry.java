/*
 * A plain holder for one supported country, filled through setters. The numeric fields are boxed,
 * so an unset prefix or length is null, and unboxing it into an int throws NullPointerException.
 */
package io.npay.countries;

import java.util.ArrayList;

/**
 * A country the server supports: its dialing prefix, the length bounds of its phone numbers and
 * its carriers.
 */
public class NPayCountry {

	private String countryName;
	private String countryCode;
	private Integer prefix;
	/**
	 * Stored as given: the setters do not check that minLength stays at or below maxLength.
	 */
	private Integer minLength;
	private Integer maxLength;
	private String msisdnRegex;
	/**
	 * getCarriers returns this very list, not a copy, so a caller that changes the list changes
	 * the country.
	 */
	private ArrayList<NPayCarrier> carriers;

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public Integer getPrefix() {
		return prefix;
	}

	public void setPrefix(Integer prefix) {
		this.prefix = prefix;
	}

	public Integer getMinLength() {
		return minLength;
	}

	public void setMinLength(Integer minLength) {
		this.minLength = minLength;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}

	public void setMsisdnRegex(String msisdnRegex) {
		this.msisdnRegex = msisdnRegex;
	}

	public ArrayList<NPayCarrier> getCarriers() {
		return carriers;
	}

	public void setCarriers(ArrayList<NPayCarrier> carriers) {
		this.carriers = carriers;
	}
}
