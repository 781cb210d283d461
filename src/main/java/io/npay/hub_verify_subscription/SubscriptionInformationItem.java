/*
 * Holds a single subscription record from the verification reply, filled field by field by
 * VerifyAsyncTask.getDetails and read by callers through the public getters. Fields that are unset
 * keep Java defaults: null for the strings and 0 for the ints.
 */
package io.npay.hub_verify_subscription;

public class SubscriptionInformationItem {
	private String object;
	private String id_subscription;
	private String id_service;
	private String id_customer;
	/**
	 * created and the three charge fields are read with JSONObject.getInt, so each value must fit
	 * a signed 32-bit int.
	 */
	private int created;
	private int first_charge;
	private int last_charge;
	private int next_charge;
	/**
	 * Kept as text; getDetails fills it from the reply key spelled "canceled".
	 */
	private String cancelled;
	private String status;

	// object
	public String getObject() {
		return this.object;
	}

	protected void setObject(String object) {
		this.object = object;
	}

	// id subscription
	public String getIdSubscription() {
		return this.id_subscription;
	}

	protected void setIdSubscription(String id_subscription) {
		this.id_subscription = id_subscription;
	}

	// id service
	public String getIDService() {
		return this.id_service;
	}

	protected void setIdService(String id_service) {
		this.id_service = id_service;
	}

	// id customer
	public String getIdCustomer() {
		return this.id_customer;
	}

	protected void setIdCustomer(String id_customer) {
		this.id_customer = id_customer;
	}

	// created
	public int getCreated() {
		return this.created;
	}

	protected void setCreated(int created) {
		this.created = created;
	}

	// first charge
	public int getFirstCharge() {
		return this.first_charge;
	}

	protected void setFirstCharge(int first_charge) {
		this.first_charge = first_charge;
	}

	// last charge
	public int getLastCharge() {
		return this.last_charge;
	}

	protected void setLastCharge(int last_charge) {
		this.last_charge = last_charge;
	}
	
	// next charge
	public int getNextCharge() {
		return this.next_charge;
	}

	protected void setNextCharge(int next_charge) {
		this.next_charge = next_charge;
	}
	
	// cancelled
	public String getCancelled() {
		return this.cancelled;
	}

	protected void setCancelled(String cancelled) {
		this.cancelled = cancelled;
	}
	
	// status
	public String getStatus() {
		return this.status;
	}

	protected void setStatus(String status) {
		this.status = status;
	}
}
