/*
 * An immutable holder for one language's texts of a catalog item: the constructor sets all three
 * fields once, and they are only read afterwards.
 */
package io.npay.catalog;

/**
 * The name and description of a catalog item in one language.
 */
public class NPayTranslation {

	private String language_code, name, description;

	public NPayTranslation(String language_code, String name, String description) {
		this.language_code = language_code;
		this.name = name;
		this.description = description;
	}

	public String getLanguage_code() {
		return language_code;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
