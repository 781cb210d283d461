package io.npay.hub_send_pin;

/**
 * Holds one send-pin reply. Setters are protected, so only classes in this package, such as
 * SendPinAsyncTask, fill it in; other callers only read it.
 */
public class PinItem {
	private String object;
	private String id_service;
	private boolean sent;
	/**
	 * Every field is filled with an opt call, so a missing key leaves 0 for the ints, false for
	 * sent and an empty string for the text fields, never null.
	 */
	private int result_code;
	private String result_description;
	private String id_subscription;
	private String id_customer;
	/**
	 * created and updated are ints here, while ServiceInformationItem keeps its dates as strings.
	 */
	private int created;
	private int updated;
	private String status;
	public PinItem(){
		
	}
	/** Returns the object **/
	public String getObject() {
		return object;
	}
	/** Sets the object **/
	protected void setObject(String object) {
		this.object = object;
	}
	/** Returns the id_service **/
	public String getIdService() {
		return id_service;
	}
	/** Sets the id_service **/
	protected void setIdService(String id_service) {
		this.id_service = id_service;
	}
	/** Returns the Sent **/
	public boolean getSent() {
		return sent;
	}
	/** Sets the Sent **/
	protected void setSent(boolean sent) {
		this.sent = sent;
	}
	/** Returns the Result Code **/
	public int getResultCode() {
		return result_code;
	}
	/** Sets the Result code **/
	protected void setResultCode(int result_code) {
		this.result_code = result_code;
	}
	/** Returns the Result Description **/
	public String getResultDescription() {
		return result_description;
	}
	/** Sets the Result Description **/
	protected void setResultDescription(String result_description) {
		this.result_description = result_description;
	}
	/** Returns the Id Subscription **/
	public String getIdSubscription() {
		return id_subscription;
	}
	/** Sets the Id Subscription **/
	protected void setIdSubscription(String id_subscription) {
		this.id_subscription = id_subscription;
	}
	/** Returns the Id Customer **/
	public String getIdCustomer() {
		return id_customer;
	}
	/** Sets the Id Customer **/
	protected void setIdCustomer(String id_customer) {
		this.id_customer = id_customer;
	}
	/** Returns the Created **/
	public int getCreated() {
		return created;
	}
	/** Sets the Created **/
	protected void setCreated(int created) {
		this.created = created;
	}
	/** Returns the Updated **/
	public int getUpdated() {
		return updated;
	}
	/** Sets the Updated **/
	protected void setUpdated(int updated) {
		this.updated = updated;
	}
	/** Returns the Status **/
	public String getStatus() {
		return status;
	}
	/** Sets the Status **/
	protected void setStatus(String status) {
		this.status = status;
	}

}
