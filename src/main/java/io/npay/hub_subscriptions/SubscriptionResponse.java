package io.npay.hub_subscriptions;

/**
 * Holds one subscription record. Every value, including the charge times and status, is kept as
 * text and stays null until set.
 */
public class SubscriptionResponse {

	/**
	 * The fields are package-private, so classes in this package can assign them directly without
	 * the protected setters.
	 */
	String object;
	String id_subscription;
	String id_service;
	String id_customer;
	String created;
	String first_charge;
	String last_charge;
	String next_charge;
	String cancelled;
	String status;

	/**
	 * 
	 * @return The object
	 */
	public String getObject() {
		return object;
	}

	/**
	 * 
	 * @param object
	 *            The object
	 */
	protected void setObject(String object) {
		this.object = object;
	}

	/**
	 * 
	 * @return The id_subscription
	 */
	public String getIdSubscription() {
		return id_subscription;
	}

	/**
	 * 
	 * @param id_subscription
	 *            The id_subscription
	 */
	protected void setIdSubscription(String id_subscription) {
		this.id_subscription = id_subscription;
	}

	/**
	 * 
	 * @return The id_service
	 */
	public String getIDService() {
		return id_service;
	}

	/**
	 * 
	 * @param id_service
	 *            The id_service
	 */
	protected void setIdService(String id_service) {
		this.id_service = id_service;
	}

	/**
	 * 
	 * @return The id_customer
	 */
	public String getIdCustomer() {
		return id_customer;
	}

	/**
	 * 
	 * @param id_customer
	 *            The id_customer
	 */
	protected void setIdCustomer(String id_customer) {
		this.id_customer = id_customer;
	}

	/**
	 * 
	 * @return The created
	 */
	public String getCreated() {
		return created;
	}

	/**
	 * 
	 * @param created
	 *            The created
	 */
	protected void setCreated(String created) {
		this.created = created;
	}

	/**
	 * 
	 * @return The first_charge
	 */
	public String getFirstCharge() {
		return first_charge;
	}

	/**
	 * 
	 * @param first_charge
	 *            The first_charge
	 */
	protected void setFirstCharge(String first_charge) {
		this.first_charge = first_charge;
	}

	/**
	 * 
	 * @return The last_charge
	 */
	public String getLastCharge() {
		return last_charge;
	}

	/**
	 * 
	 * @param last_charge
	 *            The last_charge
	 */
	protected void setLastCharge(String last_charge) {
		this.last_charge = last_charge;
	}

	/**
	 * 
	 * @return The next_charge
	 */
	public String getNextCharge() {
		return next_charge;
	}

	/**
	 * 
	 * @param next_charge
	 *            The next_charge
	 */
	protected void setNextCharge(String next_charge) {
		this.next_charge = next_charge;
	}

	/**
	 * 
	 * @return The cancelled
	 */
	public String getCancelled() {
		return cancelled;
	}

	/**
	 * 
	 * @param cancelled
	 *            The cancelled
	 */
	protected void setCancelled(String cancelled) {
		this.cancelled = cancelled;
	}

	/**
	 * 
	 * @return The status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * 
	 * @param status
	 *            The status
	 */
	protected void setStatus(String status) {
		this.status = status;
	}

}
