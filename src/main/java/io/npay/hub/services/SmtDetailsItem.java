/*
 * Carries the smt_details block of one catalog entry, created by ServiceAsyncTask.RetrieveServices
 * only when that block is present. Unlike HubDetailsItem, it has no interval_expire,
 * reference_code or type. Setters are protected, so outside this package and its subclasses it can
 * only be read.
 */
package io.npay.hub.services;

public class SmtDetailsItem {
    /**
     * Both are read with getString, so numeric JSON values arrive here in their text form.
     */
    private String s_id;
    private String p_id;
    private String country;
    private String carrier;
    /**
     * Whole units after truncating division by 100 in RetrieveServices, so 999 becomes 9; subtotal
     * and tax are stored unscaled.
     */
    private int amount;
    private int subtotal;
    private int tax;
    private String interval;
    private int interval_count;
    private String currency;
    /**
     * Integer flag value as sent in the response.
     */
    private int double_opt_in;

    public String getSID() {
        return s_id;

    }

    protected void setSID(String s_id) {
        this.s_id = s_id;

    }

    public String getPID() {
        return p_id;

    }

    protected void setPID(String p_id) {
        this.p_id = p_id;

    }

    public String getCountry() {
        return country;

    }

    protected void setCountry(String country) {
        this.country = country;
    }

    public String getCarrier() {
        return carrier;

    }

    protected void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public int getAmount() {
        return amount;

    }

    protected void setAmount(int amount) {
        this.amount = amount;
    }

    public int getSubTotal() {
        return subtotal;

    }

    protected void setSubTotal(int subtotal) {
        this.subtotal = subtotal;
    }

    public int getTax() {
        return tax;

    }

    protected void setTax(int tax) {
        this.tax = tax;
    }

    public String getInterval() {
        return interval;

    }

    protected void setInterval(String interval) {
        this.interval = interval;
    }

    public int getIntervalCount() {
        return interval_count;

    }

    protected void setIntervalCount(int interval_count) {
        this.interval_count = interval_count;
    }

    public String getCurrency() {
        return currency;

    }

    protected void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getDoubleOptIn() {
        return double_opt_in;

    }

    protected void setDoubleOptIn(int double_opt_in) {
        this.double_opt_in = double_opt_in;
    }

}
