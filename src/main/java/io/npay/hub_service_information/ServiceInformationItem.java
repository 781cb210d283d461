package io.npay.hub_service_information;

/**
 * Subscription details, dates included, kept as strings. Setters are protected and fields
 * package-private, so only this package fills it. HubServiceInformationAsyncTask sets every field
 * with getString.
 */
public class ServiceInformationItem {
	String object;
	String id_subscription;
	String id_service;
	String id_customer;
	String created;
	String first_charge;
	String last_charge;
	String next_charge;
	/**
	 * Filled from the JSON key "canceled".
	 */
	String cancelled;
	String status;
	public ServiceInformationItem(){
		
	}
	/** Returns the objects **/
	public String getObject() {
		return object;
	}
	/** Sets the objects **/
	protected void setObject(String object) {
		this.object = object;
	}
	/** Returns the id_subscription **/
	public String getIdSubscription() {
		return id_subscription;
	}
	/** Sets the id_subscription **/	
	protected void setIdSubscription(String id_subscription) {
		this.id_subscription = id_subscription;
	}
	/** Returns the id_service **/
	public String getIDService() {
		return id_service;
	}
	/** Sets the id_service **/	
	protected void setIdService(String id_service) {
		this.id_service = id_service;
	}
	/** Returns the id_customer **/
	public String getIdCustomer() {
		return id_customer;
	}
	/** Sets the id_customer **/
	protected void setIdCustomer(String id_customer) {
		this.id_customer = id_customer;
	}
	/** Returns the created **/
	public String getCreated() {
		return created;
	}
	/** Sets the created **/
	protected void setCreated(String created) {
		this.created = created;
	}
	/** Returns the first_charge **/
	public String getFirstCharge() {
		return first_charge;
	}
	/** Sets the first_charge **/	

	protected void setFirstCharge(String first_charge) {
		this.first_charge = first_charge;
	}
	/** Returns the last_charge **/
	public String getLastCharge() {
		return last_charge;
	}
	/** Sets the last_charge **/	

	protected void setLastCharge(String last_charge) {
		this.last_charge = last_charge;
	}
	/** Returns the next_charge **/
	public String getNextCharge() {
		return next_charge;
	}
	/** Sets the next_charge **/	

	protected void setNextCharge(String next_charge) {
		this.next_charge = next_charge;
	}
	/** Returns the cancelled **/
	public String getCancelled() {
		return cancelled;
	}
		/** Sets the  cancelled **/	

	protected void setCancelled(String cancelled) {
		this.cancelled = cancelled;
	}
	/** Returns the status **/
	public String getStatus() {
		return status;
	}
	/** Sets the status **/
	protected void setStatus(String status) {
		this.status = status;
	}

}
