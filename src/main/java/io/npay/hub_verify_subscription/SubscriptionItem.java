/*
 * Top-level result of a subscription check, built once per successful reply by
 * VerifyAsyncTask.getDetails and handed to the listener. It holds the service and customer ids and
 * the overall and active counts. It also holds one SubscriptionDataItem per element of the reply's
 * inner data array, and an empty array yields an empty list rather than null.
 */
package io.npay.hub_verify_subscription;

import java.util.ArrayList;

public class SubscriptionItem {
	private String object;
	private String id_service;
	private String id_customer;
	private int count;
	private int active_subscriptions;
	private ArrayList<SubscriptionDataItem> data_item;

	// object
	public String getObject() {
		return this.object;
	}

	protected void setObject(String object) {
		this.object = object;
	}

	// id service
	public String getIdService() {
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

	// count
	public int getCount() {
		return this.count;
	}

	protected void setCount(int count) {
		this.count = count;
	}

	// active subscriptions
	public int getActiveSubscriptions() {
		return this.active_subscriptions;
	}

	protected void setActiveSubscriptions(int active_subscriptions) {
		this.active_subscriptions = active_subscriptions;
	}

	// SubscriptionDataItem
	public ArrayList<SubscriptionDataItem> getDataItem() {
		return this.data_item;
	}

	protected void setDataItem(ArrayList<SubscriptionDataItem> items) {
		this.data_item = items;
	}

}
