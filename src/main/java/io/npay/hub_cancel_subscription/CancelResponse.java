/*
 * Carries the fields of a subscription cancellation response, each one kept as text. Getters are
 * public, while setters are protected, so classes in the same package or subclasses can fill an
 * instance. HubCancelAsyncTask.getDetails is the code that fills it. Each field stays null until
 * its setter runs.
 */
package io.npay.hub_cancel_subscription;

public class CancelResponse {

    /**
     * Holds the response's "object" type text as read from the data block.
     */
    String object;
    String id_subscription;
    String id_service;
    String id_customer;
    String created;
    String first_charge;
    String last_charge;
    String next_charge;
    /**
     * Filled by getDetails from the JSON key "canceled".
     */
    String cancelled;
    String status;

    public String getObject(){
        return object;
    }
    public String getIdSubscription(){
        return id_subscription;
    }
    public String getIDService(){
        return id_service;
    }
    public String getIdCustomer(){
        return id_customer;
    }
    public String getCreated(){
        return created;
    }
    public String getFirstCharge(){
        return first_charge;
    }
    public String getLastCharge(){
        return last_charge;
    }
    public String getNextCharge(){
        return next_charge;
    }
    public String getCancelled(){
        return cancelled;
    }
    public String getStatus(){
        return status;
    }

    protected void setObject(String object){
        this.object = object;
    }
    protected void setIdSubscription(String id_subscription){
        this.id_subscription = id_subscription;
    }
    protected void setIdService(String id_service){
        this.id_service = id_service;
    }
    protected void setIdCustomer(String id_customer){
        this.id_customer = id_customer;
    }
    protected void setCreated(String created){
        this.created = created;
    }
    protected void setFirstCharge(String first_charge){
        this.first_charge = first_charge;
    }
    protected void setLastCharge(String last_charge){
        this.last_charge = last_charge;
    }
    protected void setNextCharge(String next_charge){
        this.next_charge = next_charge;
    }
    protected void setCancelled(String cancelled){
        this.cancelled = cancelled;
    }
    protected void setStatus(String status){
        this.status = status;
    }

}
