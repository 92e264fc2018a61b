/*
 * Mutable holder for four strings (action, client id, company id and username) with one getter and
 * one setter each and no other logic; with no constructor of its own, all fields are null until
 * set.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class ClientsByUser {
    private String action;
    private String clientId;
    private String companyId;
    private String username;

    public String getAction() {
        return action;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getUsername() {
        return username;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
