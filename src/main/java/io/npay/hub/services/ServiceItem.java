/*
 * One entry of the service catalog as built by ServiceAsyncTask: a type string, an id, the
 * localized name and description, and optional hub and smt detail blocks. Setters are protected,
 * so outside this package and its subclasses it is read-only.
 */
package io.npay.hub.services;

public class ServiceItem {

    private String object;
    private String idService;
    private String name;
    private String description;

    /**
     * Null when the response entry had no hub_details or smt_details object; check before use.
     */
    private HubDetailsItem hub_details;
    private SmtDetailsItem smt_details;

    public String getObject() {
        return object;
    }

    protected void setObject(String object) {
        this.object = object;

    }

    public String getIdService() {
        return idService;

    }

    protected void setIdService(String idService) {
        this.idService = idService;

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

    public HubDetailsItem getHubDetails() {
        return hub_details;
    }

    protected void setHubDetails(HubDetailsItem hub_details) {
        this.hub_details = hub_details;
    }

    public SmtDetailsItem getSmtDetails() {
        return smt_details;
    }

    protected void setSmtDetails(SmtDetailsItem smt_details) {
        this.smt_details = smt_details;
    }


}
