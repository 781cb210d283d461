/*
 * Holds the detail of one service as filled by ServiceDetailAsyncTask.getDetails. Setters are
 * protected, so code outside this package and its subclasses cannot call them. The fields are
 * package-private, so classes in the same package can also set them directly.
 */
package io.npay.hub.service_detail;

public class ServiceDetailItem {

    String id_service;
    /**
     * name and description stay null when the system language matches none of the three handled by
     * getDetails.
     */
    String name;
    String description;
    String country;
    String carrier;
    /**
     * amount, subtotal and tax hold the integers from hub_details unchanged, with no division by
     * 100.
     */
    int amount;
    int subtotal;
    int tax;
    String interval;
    int interval_count;
    int interval_expire;
    String currency;
    String reference_code;
    /**
     * Kept as the raw integer from the response rather than as a boolean.
     */
    int double_opt_in;
    String type;







    public String getIdService() {
        return id_service;

    }

    protected void setIdService(String id_service) {
        this.id_service = id_service;

    }
    public String getName() {
        return name;

    }

    protected void setName(String name) {
        this.name = name;

    }

    public String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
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

    public int getAmount(){
        return amount;
    }

    protected void setAmount(int amount) {
        this.amount = amount;
    }

    public int getSubTotal(){
        return subtotal;
    }

    protected void setSubTotal(int subtotal) {
        this.subtotal = subtotal;
    }

    public int getTax(){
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

    public int getIntervalCount(){
        return interval_count;
    }

    protected void setIntervalCount(int interval_count) {
        this.interval_count = interval_count;
    }

    public int getIntervalExpire(){
        return interval_expire;
    }

    protected void setIntervalExpire(int interval_expire) {
        this.interval_expire = interval_expire;
    }

    public String getCurrency() {
        return currency;
    }

    protected void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getReferenceCode(){
        return reference_code;
    }

    /**
     * Stores the value read from "reference_code"; the matching getter is getReferenceCode.
     */
    protected void setRefenceCode(String reference_code) {
        this.reference_code = reference_code;
    }
    public int getDoubleOptIn(){
        return double_opt_in;
    }

    protected void setDoubleOptIn(int double_opt_in) {
        this.double_opt_in = double_opt_in;
    }

    public String getType() {
        return type;
    }

    protected void setType(String type) {
        this.type = type;
    }






}
