/*
 * Holds one account entry from a subscription-verification reply: account id, alias, type, two
 * counters and the per-subscription records parsed beneath it. The setters are protected, so
 * within this package VerifyAsyncTask.getDetails fills each field from the JSON, while callers
 * elsewhere only read through the public getters.
 */
package io.npay.hub_verify_subscription;

import java.util.ArrayList;

public class SubscriptionDataItem {
	private String id_account;
	private String alias;
	private String type;
	private int count;
	private int active_subscriptions;
	private ArrayList<SubscriptionInformationItem> sub_item;

	// id account
	public String getIdAccount() {
		return this.id_account;
	}

	protected void setIdAccount(String id_account) {
		this.id_account = id_account;
	}

	// alias
	public String getAlias() {
		return this.alias;
	}

	protected void setAlias(String alias) {
		this.alias = alias;
	}

	// type
	public String getType() {
		return this.type;
	}

	protected void setType(String type) {
		this.type = type;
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
	
	// SubscriptionInformationItem
	public ArrayList<SubscriptionInformationItem> getSubDetailItem() {
		return this.sub_item;
	}

	protected void setSubDetailItem(ArrayList<SubscriptionInformationItem> item) {
		this.sub_item = item;
	}

}
