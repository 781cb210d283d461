/*
 * Holds one catalog entry with prices in hundredths, a consumable type flag, a purchased flag and
 * a list of translations. The display name and description are chosen from those translations by
 * comparing their language codes with the system locale, falling back to the default language.
 * Setters are protected, so only io.npay.catalog code or subclasses fill an item.
 */
package io.npay.catalog;

import io.npay.resources.NPayInfoHelper;

import java.util.List;

public class NPayCatalogItem {

    /**
     * Read once when the item is created, so a later system language change does not affect an
     * existing item.
     */
    public String locale = NPayInfoHelper.getSystemLanguage().toString().toLowerCase();

    public String default_lang = NPayInfoHelper.DEFAULT_LANGUAGE;

    private String id_item, sku, country_code, id_carrier, id_rate, currency_code, base_currency_code;

    private List<NPayTranslation> translations;

    private int base_price, amount, i_type;

    private int purchased = 0;

    public String getformattedBasePrice() {

        // A non-empty id_rate selects amount with currency_code; otherwise base_price with
        // base_currency_code is used. Prices are in hundredths: amount 499 gives "4.99" and 500
        // gives "5.0", followed by the currency code.
        if (this.id_rate.length() > 0)
            return String.valueOf((float) amount / 100) + " " + currency_code;
        else
            return String.valueOf((float) base_price / 100) + " "
                    + base_currency_code;

    }

    public String getformattedLocalPrice() {

        // Same selection and format as getformattedBasePrice, so both return identical strings.
        if (this.id_rate.length() > 0)
            return String.valueOf((float) amount / 100) + " " + currency_code;

        else
            return String.valueOf((float) base_price / 100) + " "
                    + base_currency_code;

    }

    public String getName() {

        String default_name = "";
        String locale_name = "";

        // Every translation is scanned. If a language code appears twice, the later entry
        // overwrites the earlier one.
        for (NPayTranslation translation : this.getTranslations()) {
            if (translation.getLanguage_code().equals(locale)) {
                locale_name = translation.getName();
            } else if (translation.getLanguage_code().equals(default_lang)) {
                default_name = translation.getName();
            }
        }

        // An empty locale name, or no locale match, falls back to the default-language name. It
        // returns "" when neither language has a translation.
        return locale_name.length() == 0 ? default_name : locale_name;
    }

    public String getDescription() {

        String default_description = "";
        String locale_description = "";

        // Uses the same locale-first, default-second rule as getName, applied to descriptions.
        for (NPayTranslation translation : this.getTranslations()) {
            if (translation.getLanguage_code().equals(locale)) {
                locale_description = translation.getDescription();
            } else if (translation.getLanguage_code().equals(default_lang)) {
                default_description = translation.getDescription();
            }
        }

        return locale_description.length() == 0 ? default_description
                : locale_description;
    }

    public boolean isPurchased() {
        // Only 1 counts as purchased; the field starts at 0.
        return purchased == 1;
    }

    public boolean isConsumable() {
        // i_type 0 means consumable; any other value is treated as non-consumable.
        if (i_type == 0)
            return true;
        else
            return false;

    }

    // Getters & setters
    public String getId_item() {
        return id_item;
    }

    protected void setId_item(String id_item) {
        this.id_item = id_item;
    }

    public String getSku() {
        return sku;
    }

    protected void setSku(String sku) {
        this.sku = sku;
    }

    protected List<NPayTranslation> getTranslations() {
        return translations;
    }

    protected void setTranslations(List<NPayTranslation> translations) {
        this.translations = translations;
    }

    protected String getCountry_code() {
        return country_code;
    }

    protected void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    protected int getBase_price() {
        return base_price;
    }

    protected void setBase_price(int base_price) {
        this.base_price = base_price;
    }

    protected String getId_carrier() {
        return id_carrier;
    }

    protected void setId_carrier(String id_carrier) {
        this.id_carrier = id_carrier;
    }

    public String getId_rate() {
        return id_rate;
    }

    protected void setId_rate(String id_rate) {
        this.id_rate = id_rate;
    }

    protected int getAmount() {
        return amount;
    }

    protected void setAmount(int amount) {
        this.amount = amount;
    }

    protected String getCurrency_code() {
        return currency_code;
    }

    protected void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    protected String getBase_currency_code() {
        return base_currency_code;
    }

    protected void setBase_currency_code(String base_currency_code) {
        this.base_currency_code = base_currency_code;
    }

    public int getI_type() {
        return i_type;
    }

    protected void setI_type(int i_type) {
        this.i_type = i_type;
    }

    protected int getPurchased() {
        return purchased;
    }

    protected void setPurchased(int purchased) {
        this.purchased = purchased;
    }

    @Override
    public String toString() {
        // base_currency_code and the locale fields are left out of this text.
        return "CatalogItem [id_item=" + id_item + ", sku=" + sku
                + ", translations=" + translations + ", country_code="
                + country_code + ", base_price=" + base_price
                + ", id_carrier=" + id_carrier + ", id_rate=" + id_rate
                + ", amount=" + amount + ", currency_code=" + currency_code
                + ", i_type=" + i_type + ", purchased=" + purchased + "]";
    }

}
