/*
 * A plain holder filled through its setters, with no validation; both fields stay null until set,
 * and the getters return them as they are.
 */
package io.npay.countries;

/**
 * A carrier of a country: its identifier for the server and its name for the user.
 */
public class NPayCarrier {

	private String identifier;
	private String name;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
